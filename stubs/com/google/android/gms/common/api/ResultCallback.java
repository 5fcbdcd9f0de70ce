// Stand-in for Google Play services (analytics tag manager), written for this build: the callback
// that receives a loaded result.
package com.google.android.gms.common.api;

public interface ResultCallback {
    void onResult(Result result);
}
