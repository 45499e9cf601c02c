/*
 * Holds the parsed config and builds it: parse reads a JSON string into a new GCConfig. Required
 * fields are read with get methods, which throw JSONException when a field is absent or of the
 * wrong type, so one bad field fails the whole parse and nothing partial is returned. Gate texts
 * are read with optString, which gives "" when absent. Gates are stored in a LinkedHashMap keyed
 * by placement, in the order the JSON object's keys() yields them.
 */
package dranozo.sdk;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's config, shipped with the app as assets/dranozo.json. C holds it once DranoZo.setup has
 * read it.
 */
public class GCConfig {
    /**
     * Null until a parse in DranoZo.setup succeeds.
     */
    public static GCConfig C;

    public App dranozo_2 = new App();
    public GateConfig gates = new GateConfig();
    public boolean cheatMode;
    public boolean screenshotMode;

    public static class App {
        public String name = "";
        public String backgroundVideo = "";
    }

    public static class GateConfig {
        /**
         * The gate of each placement, in the config's order.
         */
        public LinkedHashMap<String, GateType> gateTypes = new LinkedHashMap<>();

        public static class GateType {
            public String type;
            /**
             * Always set by parse; only a GateType built elsewhere leaves it null.
             */
            public Config config;

            /**
             * Absent texts are "", never null.
             */
            public static class Config {
                public String header = "";
                public String bullet1 = "";
                public String bullet2 = "";
                public String bullet3 = "";
                public String bullet4 = "";
            }
        }
    }

    static GCConfig parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        GCConfig config = new GCConfig();

        JSONObject app = root.getJSONObject("dranozo_2");
        config.dranozo_2.name = app.getString("name");
        config.dranozo_2.backgroundVideo = app.getString("backgroundVideo");
        config.cheatMode = root.getBoolean("cheatMode");
        config.screenshotMode = root.getBoolean("screenshotMode");

        JSONObject gateTypes = root.getJSONObject("gates").getJSONObject("gateTypes");
        // Keys of a JSON object are unique, so each placement gets one entry.
        for (Iterator<String> placements = gateTypes.keys(); placements.hasNext(); ) {
            String placement = placements.next();
            JSONObject gateJson = gateTypes.getJSONObject(placement);
            JSONObject texts = gateJson.getJSONObject("config");

            GateConfig.GateType gate = new GateConfig.GateType();
            // type is required, so a gate without it makes parse throw.
            gate.type = gateJson.getString("type");
            gate.config = new GateConfig.GateType.Config();
            gate.config.header = texts.optString("header");
            gate.config.bullet1 = texts.optString("bullet1");
            gate.config.bullet2 = texts.optString("bullet2");
            gate.config.bullet3 = texts.optString("bullet3");
            gate.config.bullet4 = texts.optString("bullet4");
            config.gates.gateTypes.put(placement, gate);
        }
        return config;
    }
}
