// Stand-in for Google Play services (analytics tag manager), written for this build: the status of
// a loaded result.
package com.google.android.gms.common.api;

public final class r {
    private final boolean success;

    public r(boolean success) {
        this.success = success;
    }

    /** Whether the load succeeded. */
    public boolean e() {
        return success;
    }
}
