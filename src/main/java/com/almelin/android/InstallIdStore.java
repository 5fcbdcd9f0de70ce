/*
 * Provides a per-install UUID kept in the private "PersistencePrefs" preferences under the key
 * "prefsUuid". getInstance lazily builds the single store. On first use, getUuid loads the stored
 * string or, if there is none, makes a random UUID and writes it through PrefsWriteThread using
 * this store's editor. After that the value stays in cachedUuid, so later calls do not read
 * preferences.
 */
package com.almelin.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.almelin.android.listnote.Helper;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public final class InstallIdStore {

    private final AtomicReference cachedUuid;
    private final SharedPreferences prefs;
    /**
     * Package-private so that PrefsWriteThread can write and commit through it.
     */
    final SharedPreferences.Editor editor;
    private static final AtomicReference instance = new AtomicReference<>();

    private InstallIdStore() {
        cachedUuid = new AtomicReference<>();
        prefs = Helper.getInstance().getSharedPreferences("PersistencePrefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static InstallIdStore getInstance() {
        Object obj = instance.get();
        if (obj == null) {
            synchronized(instance) {
                obj = instance.get();
                if (obj == null) {
                    obj = new InstallIdStore();
                    instance.set(obj);
                }
            }
        }
        return obj == instance ? null : (InstallIdStore) obj;
    }

    public final UUID getUuid() {
        Object obj = cachedUuid.get();
        if (obj == null) {
            // Locking on cachedUuid makes concurrent first calls wait for one another, so only one
            // UUID is generated and stored.
            synchronized (cachedUuid) {
                obj = cachedUuid.get();
                if (obj == null) {
                    String storedUuid = prefs.getString("prefsUuid", null);
                    if (storedUuid == null) {
                        obj = UUID.randomUUID();
                        PrefsWriteThread pwt = new PrefsWriteThread(this, "prefsUuid", ((java.util.UUID) (obj)).toString());
                        // Calling run() rather than start() makes the commit happen on this
                        // thread, so the new UUID is saved before it is cached and returned.
                        pwt.run();
                    } else {
                        // A stored string that is not a valid UUID makes fromString throw
                        // IllegalArgumentException.
                        obj = UUID.fromString(storedUuid);
                    }
                    if (obj == null) {
                        obj = cachedUuid;
                    }
                    cachedUuid.set(obj);
                }
            }
        }
        return obj == cachedUuid ? null : (UUID) obj;
    }

}
