package com.almelin.analytics;

import com.google.android.gms.tagmanager.f;

public final class TagManagerHolder {

    private static f containerHolder;

    public TagManagerHolder() {
    }

    /**
     * The stored holder is only written here; no getter reads it back.
     */
    public static void setContainerHolder(f containerHolder) {
        TagManagerHolder.containerHolder = containerHolder;
    }

}
