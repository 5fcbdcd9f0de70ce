// Stand-in for Google Play services (analytics tag manager), written for this build: the holder of
// a loaded container and its status.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.s;

public final class f implements s {
    private final a_2 container;
    private final r status;

    f(a_2 container, r status) {
        this.container = container;
        this.status = status;
    }

    public r b() {
        return status;
    }

    public a_2 c() {
        return container;
    }
}
