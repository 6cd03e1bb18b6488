/*
 * Contract with one query that tells callers whether the implementer is active.
 */
package com.fennora.faridlatrach;

public interface ActiveCheck {
    boolean isActive();
}
