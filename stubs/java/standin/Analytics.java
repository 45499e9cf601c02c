/*
 * Stand-in for the analytics service: it keeps the events it is given, with their properties, in
 * memory, so that a run can show them. It sends nothing anywhere; GCEvents already logs each one.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Analytics {
    public static final class Event {
        public final String name;
        public final Map<String, String> properties;

        Event(String name, Map<String, String> properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    private static final List<Event> events = new ArrayList<>();

    public static void track(String name, Map<String, String> properties) {
        events.add(new Event(name, properties));
    }

    public static List<Event> events() {
        return events;
    }
}
