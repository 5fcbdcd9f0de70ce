// Stand-in for Google Play services (analytics tag manager), written for this build: the tag
// manager, with an in-memory data layer and containers that hold no values.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class TagManager {
    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer();

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    /** The stand-in logs nothing, so there is nothing to switch. */
    public void setVerboseLoggingEnabled(boolean enabled) {
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /**
     * Loads the container with the given id, its default kept in the given resource; the stand-in
     * loads an empty container with a success status.
     */
    public PendingResult loadContainerPreferNonDefault(String containerId, int resourceId) {
        return new PendingResult(new ContainerHolder(new Container(), new Status(true)));
    }
}
