/*
 * Writes one string key and value into the owning InstallIdStore's editor and commits it. run()
 * does the work on whichever thread calls it.
 */
package com.almelin.android;

final class PrefsWriteThread extends Thread {

    final InstallIdStore owner;
    final String key;
    final String value;

    PrefsWriteThread(InstallIdStore owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        owner.editor.putString(key, value);
        owner.editor.commit();
    }

}
