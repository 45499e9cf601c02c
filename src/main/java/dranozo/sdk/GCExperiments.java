/*
 * Keeps experiment assignments, keyed by experiment ID, as a JSON array stored through GCState
 * plus an override array, parsed lazily into a shared static map. getExperiment reparses a source
 * only when its stored string differs from the last one it saw. Overrides are applied after the
 * base list, so they win on matching IDs. setExperiments stores a new set and releases the waitFor
 * calls queued before any set existed.
 */
package dranozo.sdk;

import dranozo.sdk.utilities.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCExperiments {
    private static Log log = new Log("GCExperiments");

    private static final Object callbacksLock = new Object();
    private static ArrayList<Runnable> callbacks = new ArrayList<Runnable>();

    /**
     * Shared and changed without locking: parseExperiments adds into this same map, and
     * setExperiments replaces it with the caller's map, which later override merges then modify.
     */
    public static HashMap<String, Experiment> experimentsCache = new HashMap<>();
    private static String experimentsCacheValue = "";
    private static String overridesCacheValue = "";

    static public String get(String key, String defaultValue) {
        Experiment experiment = getExperiment(key);
        // A missing experiment, or one on the "[control]" variation, yields defaultValue; a
        // variation "B" returns "B".
        if (experiment != null && !experiment.getVariationID().equals("[control]")) {
            return experiment.getVariationID();
        }
        return defaultValue;
    }

    public static Experiment getExperiment(String key) {
        String serialized = GCState.getExperiments();
        if (!serialized.equals(GCExperiments.experimentsCacheValue)) {
            experimentsCache = parseExperiments(serialized, experimentsCache);
            experimentsCacheValue = serialized;
        }

        serialized = GCState.getExperimentsOverride();
        // Overrides are parsed into the map that already holds the base entries, so an override
        // with the same experimentID replaces that entry and all other entries stay.
        if (!serialized.equals(GCExperiments.overridesCacheValue)) {
            experimentsCache = parseExperiments(serialized, experimentsCache);
            overridesCacheValue = serialized;
        }

        return experimentsCache.get(key);
    }

    public static HashMap<String, Experiment> parseExperiments(String string, HashMap<String, Experiment> to) {
        // When a map is given, the entries go into it and that same object is returned, so callers
        // see the merge in place.
        HashMap<String, Experiment> experiments = to != null ? to : new HashMap<>();

        try {
            JSONArray arr = new JSONArray(string);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject experimentJson = arr.getJSONObject(i);

                String experimentID = experimentJson.getString("experimentID");
                experiments.put(experimentID, new Experiment(
                        experimentID,
                        experimentJson.getString("variationID"),
                        experimentJson.getString("variationValue")
                ));
            }
        } catch (JSONException e) {
            // On bad JSON or a missing field the error is logged and the entries parsed before the
            // failure remain; the map is still returned.
            log.error("Error parsing json: " + string, e);
        }

        return experiments;
    }

    public interface IExperimentCallback {
        void onResolved(String variationID);
    }

    public static class Experiment {
        private String experimentID;
        private String variationID;
        private String variationValue;

        public Experiment(String experimentID, String variationID, String variationValue) {
            this.experimentID = experimentID;
            this.variationID = variationID;
            this.variationValue = variationValue;
        }

        public String getExperimentID() {
            return experimentID;
        }

        public String getVariationID() {
            return variationID;
        }

        public String getVariationValue() {
            return variationValue;
        }
    }

    public static String serializeExperiments(HashMap<String, Experiment> experiments) {
        try {
            JSONArray arr = new JSONArray();
            // The array order follows HashMap iteration, not the order entries were added.
            for (Experiment experiment : experiments.values()) {
                JSONObject experimentJson = new JSONObject();
                experimentJson.put("experimentID", experiment.getExperimentID());
                experimentJson.put("variationID", experiment.getVariationID());
                experimentJson.put("variationValue", experiment.getVariationValue());

                arr.put(experimentJson);

                log.info("Experiment " + experiment.getExperimentID() + " = " + experiment.getVariationID());
            }
            return arr.toString();
        } catch (Throwable ex) {
            // JSONException is checked, and sneakyThrow rethrows it unchanged without a throws
            // clause; the throw keyword only satisfies the compiler, since sneakyThrow never
            // returns.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Replaces the stored and cached experiments, so that the next lookup merges the overrides in
     * again, then fires queued waitFor callbacks once. A null callbacks list marks that
     * experiments have arrived.
     */
    public static void setExperiments(HashMap<String, Experiment> experiments) {
        String serialized = GCExperiments.serializeExperiments(experiments);

        GCState.setExperiments(serialized);
        experimentsCache = experiments;
        experimentsCacheValue = serialized;
        overridesCacheValue = "";

        synchronized (GCExperiments.callbacksLock) {
            if (GCExperiments.callbacks != null) {
                ArrayList<Runnable> savedCallbacks = GCExperiments.callbacks;
                GCExperiments.callbacks = null;

                // The callbacks run while the lock is held. Each one re-enters waitFor, which
                // takes the reentrant lock again, finds callbacks null and resolves at once
                // instead of queuing again.
                for (Runnable callback : savedCallbacks) {
                    callback.run();
                }
            }
        }
    }

    static public void waitFor(String key, String defaultValue, IExperimentCallback callback) {
        Experiment experiment = getExperiment(key);

        synchronized (GCExperiments.callbacksLock) {
            if (experiment != null) {
                // Unlike get, this passes a "[control]" variation through unchanged.
                callback.onResolved(experiment.getVariationID());
            }
            else {
                // A null list means setExperiments has already run, so a key that is still missing
                // falls back to defaultValue; before that, the call is queued to retry.
                if (callbacks == null) {
                    callback.onResolved(defaultValue);
                }
                else {
                    callbacks.add(() -> {
                        waitFor(key, defaultValue, callback);
                    });
                }
            }
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
