package com.fennora.faridlatrach;

/**
 * Ad consent. No network that asks for it is served, so there is nothing to ask or to forget.
 */
final class ConsentHelper {

    static void reset() {
    }
}
