package com.almelin.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tagmanager.g;
import com.google.android.gms.tagmanager.o;
import com.almelin.android.listnote.Helper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public final class Analytics {

    private final Context context;
    private final o tagManager;
    private final g dataLayer;
    private static final AtomicReference instance = new AtomicReference<>();

    // before using any Tag Manager functionality call Analytics.getInstance() at the appropriate time
    // this will make sure that we have initialized everything for Tag Manager to use
    private Analytics() {
        // Helper.getInstance() supplies the Context that Tag Manager is bound to, so it must be
        // ready before the first getInstance() call.
        context = Helper.getInstance();
        tagManager = o.a(context);
        // This static call runs after the manager is obtained and before the data layer is fetched
        // from it.
        o.c();
        dataLayer = tagManager.a();
    }

    /**
     * Double-checked lazy creation: the lock makes sure only one Analytics is built even when
     * threads race on the first call.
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
        // The reference itself is never stored as a value, so this comparison always fails and the
        // cast result is returned.
        return obj == instance ? null : (Analytics) obj;
    }

    public final void trackScreen(Activity activity) {
        // Uses the activity's simple class name as the screen name, so renaming an activity
        // changes the reported name.
        trackScreenName(activity.getClass().getSimpleName());
    }

    public final void trackScreenName(String name) {
        // Pushed as a "screen-view" event carrying a single "screenName" key.
        Map params = g.a("screenName", name);
        dataLayer.a("screen-view", params);
        new StringBuilder("Screen View: ").append(name).append(", Params: ").append(params);
    }

    public final void trackError(String exceptionName, String message) {
        Map params = g.a("errorName", exceptionName, "errorMessage", message);
        dataLayer.a("app-error", params);
        new StringBuilder("App Error: ").append(params);
    }

    public final void setClientId(UUID clientIdUuid) {
        String s = clientIdUuid.toString();
        // Pushed with no event name, so later events can read "clientId" from the data layer.
        dataLayer.a(g.a("clientId", s));
    }

    public final void trackButtonPress(String s) {
        dataLayer.a("button-press", g.a("buttonName", s));
    }

    public final void trackUserAction(String s) {
        dataLayer.a("user-action", g.a("actionName", s));
    }
}
