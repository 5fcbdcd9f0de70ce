// Stand-in for Google Play services (ads), written for this build: an ad request.
package com.google.android.gms.ads;

public final class d {
    d() {
    }
}
