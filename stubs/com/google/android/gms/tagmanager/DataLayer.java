// Stand-in for Google Play services (analytics tag manager), written for this build: a data layer
// that keeps every pushed map in memory, in order, and sends nothing anywhere.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataLayer {
    /** Every map pushed so far, oldest first. */
    public final List<Map<String, Object>> pushes =
            Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    DataLayer() {
    }

    /** Builds a map from alternating keys and values. */
    public static Map<String, Object> mapOf(Object... keyValuePairs) {
        final Map<String, Object> map = new HashMap<String, Object>();
        // A trailing unpaired argument is dropped here, where the library throws
        // IllegalArgumentException.
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            map.put((String) keyValuePairs[i], keyValuePairs[i + 1]);
        }
        return map;
    }

    /** Pushes the values with the event name under "event". */
    public void pushEvent(String event, Map<String, Object> values) {
        final Map<String, Object> map = new HashMap<String, Object>(values);
        map.put("event", event);
        push(map);
    }

    public void push(Map<String, Object> values) {
        pushes.add(values);
    }
}
