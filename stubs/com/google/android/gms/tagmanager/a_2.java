// Stand-in for Google Play services (analytics tag manager), written for this build: a container
// that holds no values.
package com.google.android.gms.tagmanager;

public final class a_2 {
    a_2() {
    }

    /** The value stored under key; this container holds none, so always "". */
    public String a(String key) {
        return "";
    }
}
