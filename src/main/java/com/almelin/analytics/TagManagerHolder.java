/*
 * Keeps one Tag Manager ContainerHolder in a static field shared by all instances; each
 * setContainerHolder call replaces the previous one.
 */
package com.almelin.analytics;

import com.google.android.gms.tagmanager.ContainerHolder;

public final class TagManagerHolder {

    private static ContainerHolder containerHolder;

    public TagManagerHolder() {
    }

    public static void setContainerHolder(ContainerHolder containerHolder) {
        TagManagerHolder.containerHolder = containerHolder;
    }

}
