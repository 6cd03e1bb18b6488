/*
 * Can be constructed only within the package, and the byte argument is ignored.
 */
package com.fennora.faridlatrach;

public final class ConstructorToken
{

    private ConstructorToken()
    {
    }

    ConstructorToken(byte marker)
    {
        this();
    }
}
