// Stand-in for Google Play services (ads), written for this build: an ad size.
package com.google.android.gms.ads;

public final class f {
    public static final f g = new f();

    private f() {
    }
}
