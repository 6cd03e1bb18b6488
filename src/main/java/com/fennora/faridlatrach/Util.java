/*
 * Memberless class; only code in the package can construct it, through the byte overload.
 */
package com.fennora.faridlatrach;

public final class Util {
    private Util() {
    }

    Util(byte ignored) {
        this();
    }
}
