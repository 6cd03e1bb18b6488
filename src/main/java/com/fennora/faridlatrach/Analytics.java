package com.fennora.faridlatrach;

/**
 * Plain stand-in for the app's analytics, which is not rebuilt here. It records nothing: the about
 * dialog only asks for its one instance.
 */
final class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    private Analytics() {
    }

    static Analytics getInstance() {
        return INSTANCE;
    }
}
