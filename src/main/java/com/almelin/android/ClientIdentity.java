/*
 * A lazily created instance that holds no state. The static getClientId returns the per-install
 * UUID from InstallIdStore, so callers need not call getInstance first.
 */
package com.almelin.android;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public final class ClientIdentity {

    private static final AtomicReference instance = new AtomicReference<>();

    private ClientIdentity() {
    }

    public static ClientIdentity getInstance() {
        Object obj = instance.get();
        if (obj == null) {
            synchronized (instance) {
                obj = instance.get();
                if (obj == null) {
                    obj = new ClientIdentity();
                    instance.set(obj);
                }
            }
        }
        return obj == instance ? null : (ClientIdentity) obj;
    }

    public static UUID getClientId() {
        return InstallIdStore.getInstance().getUuid();
    }

}
