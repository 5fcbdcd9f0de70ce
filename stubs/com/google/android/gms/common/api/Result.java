// Stand-in for Google Play services (analytics tag manager), written for this build: a loaded result.
package com.google.android.gms.common.api;

/**
 * Declares no getStatus(), unlike the library's Result.
 */
public interface Result {
}
