// Stand-in for Google Play services (analytics tag manager), written for this build: a container
// that holds no values.
package com.google.android.gms.tagmanager;

public final class Container {
    Container() {
    }

    /** The value stored under key; this container holds none, so always "". */
    public String getString(String key) {
        return "";
    }
}
