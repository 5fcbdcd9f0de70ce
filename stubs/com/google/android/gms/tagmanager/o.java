// Stand-in for Google Play services (analytics tag manager), written for this build: the tag
// manager, with an in-memory data layer and containers that hold no values.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.q;
import com.google.android.gms.common.api.r;

public final class o {
    private static o instance;

    private final g dataLayer = new g();

    private o() {
    }

    public static synchronized o a(Context context) {
        if (instance == null) {
            instance = new o();
        }
        return instance;
    }

    /** Nothing to set up in the stand-in. */
    public static void c() {
    }

    public g a() {
        return dataLayer;
    }

    /**
     * Loads the container with the given id, its default kept in the given resource; the stand-in
     * loads an empty container with a success status.
     */
    public q a(String containerId, int resourceId) {
        return new q(new f(new a_2(), new r(true)));
    }
}
