// Stand-in for Google Play services (analytics tag manager), written for this build: a pending
// result. Nothing is fetched from a network, so the result is ready at once.
package com.google.android.gms.common.api;

public final class PendingResult {
    private final Result result;

    public PendingResult(Result result) {
        this.result = result;
    }

    /** Hands the result to the callback at once. */
    public void setResultCallback(ResultCallback callback) {
        callback.onResult(result);
    }
}
