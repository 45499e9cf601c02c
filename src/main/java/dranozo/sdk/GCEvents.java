package dranozo.sdk;

import java.util.LinkedHashMap;

import dranozo.sdk.utilities.Log;
import standin.Analytics;

/**
 * Hands events to the analytics service; their properties come as name, value pairs.
 */
public class GCEvents {
    private static final Log log = new Log("GCEvents");

    public void track(String event, String... properties) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < properties.length; i += 2) {
            map.put(properties[i], properties[i + 1]);
        }
        log.info(event + " " + map);
        Analytics.track(event, map);
    }
}
