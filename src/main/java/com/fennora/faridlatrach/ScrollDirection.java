/*
 * Lists three scroll states: no movement, downward and upward.
 */
package com.fennora.faridlatrach;

public enum ScrollDirection {
    
        NONE, DOWN, UP
}
