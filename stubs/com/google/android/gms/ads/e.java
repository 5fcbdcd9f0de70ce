// Stand-in for Google Play services (ads), written for this build: the ad request builder.
package com.google.android.gms.ads;

public final class e {
    public d a() {
        return new d();
    }
}
