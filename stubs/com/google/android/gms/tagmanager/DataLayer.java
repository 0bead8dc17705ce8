/* Stand-in for Tag Manager's data layer (see TagManager): it keeps the events pushed to it. */
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {
    private final List<Map<String, Object>> events = new ArrayList<>();

    public synchronized void pushEvent(String event, Map<String, Object> update) {
        Map<String, Object> pushed = new HashMap<>(update);
        pushed.put("event", event);
        events.add(pushed);
    }
}
