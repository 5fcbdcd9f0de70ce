/*
 * Wraps the Tag Manager data layer in one lazily created instance and turns app events into data
 * layer pushes. The private constructor takes its context from Helper.getInstance(), gets the
 * TagManager for it, turns on verbose logging and keeps its DataLayer. Each tracking method builds
 * a map with DataLayer.mapOf and calls pushEvent under an event name: "screen-view", "app-error",
 * "button-press" or "user-action". setClientId calls plain push, with no event name.
 */
package com.almelin.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.almelin.android.listnote.Helper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public final class Analytics {

    /**
     * Comes from Helper.getInstance(), so the data layer is tied to that context and not to any
     * Activity.
     */
    private final Context context;
    private final TagManager tagManager;
    private final DataLayer dataLayer;
    private static final AtomicReference instance = new AtomicReference<>();

    // before using any Tag Manager functionality call Analytics.getInstance() at the appropriate time
    // this will make sure that we have initialized everything for Tag Manager to use
    private Analytics() {
        context = Helper.getInstance();
        tagManager = TagManager.getInstance(context);
        tagManager.setVerboseLoggingEnabled(true);
        dataLayer = tagManager.getDataLayer();
    }

    /**
     * Double-checked creation: the first read skips the lock once the instance exists. The second
     * read inside the lock stops two racing threads from each building a TagManager.
     */
    public static Analytics getInstance() {
        Object obj = instance.get();
        if (obj == null) {
            synchronized(instance) {
                obj = instance.get();
                if (obj == null) {
                    obj = new Analytics();
                    instance.set(obj);
                }
            }
        }
        return obj == instance ? null : (Analytics) obj;
    }

    public final void trackScreen(Activity activity) {
        // Uses the Activity's simple class name as the screen name. For example, an Activity of
        // class ListNote is tracked as "ListNote".
        trackScreenName(activity.getClass().getSimpleName());
    }

    public final void trackScreenName(String name) {
        Map params = DataLayer.mapOf("screenName", name);
        dataLayer.pushEvent("screen-view", params);
    }

    public final void trackError(String exceptionName, String message) {
        Map params = DataLayer.mapOf("errorName", exceptionName, "errorMessage", message);
        dataLayer.pushEvent("app-error", params);
    }

    public final void setClientId(UUID clientIdUuid) {
        // push without an event name only stores clientId in the data layer, so later events can
        // carry it. A null UUID throws NullPointerException on toString().
        dataLayer.push(DataLayer.mapOf("clientId", clientIdUuid.toString()));
    }

    public final void trackButtonPress(String buttonName) {
        dataLayer.pushEvent("button-press", DataLayer.mapOf("buttonName", buttonName));
    }

    public final void trackUserAction(String actionName) {
        dataLayer.pushEvent("user-action", DataLayer.mapOf("actionName", actionName));
    }
}
