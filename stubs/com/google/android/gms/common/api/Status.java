// Stand-in for Google Play services (analytics tag manager), written for this build: the status of
// a loaded result.
package com.google.android.gms.common.api;

public final class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    /** Whether the load succeeded. */
    public boolean isSuccess() {
        return success;
    }
}
