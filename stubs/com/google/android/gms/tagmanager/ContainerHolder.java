// Stand-in for Google Play services (analytics tag manager), written for this build: the holder of
// a loaded container and its status.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class ContainerHolder implements Result {
    private final Container container;
    private final Status status;

    ContainerHolder(Container container, Status status) {
        this.container = container;
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public Container getContainer() {
        return container;
    }
}
