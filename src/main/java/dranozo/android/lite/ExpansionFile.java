/*
 * Picks the expansion (.obb) file to use from the app's OBB directory. all keeps files ending in
 * .obb whose names start with main., reads the number after that prefix as a version, and sorts
 * them from highest to lowest. find returns the first path, or null when none qualify. canOpen
 * separately checks that a file can be opened for reading.
 */
package dranozo.android.lite;

import android.content.Context;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public final class ExpansionFile {

    private static final Logger LOG = new Logger("ExpansionFile");

    private File mPath;
    private int mVersion;

    private ExpansionFile(File path, int version) {
        mPath = path;
        mVersion = version;
    }

    public static File find(Context context) {
        final ArrayList<ExpansionFile> files = all(context);
        return files.size() == 0 ? null : files.get(0).mPath;
    }

    private static ArrayList<ExpansionFile> all(Context context) {
        final ArrayList<ExpansionFile> files = new ArrayList<>();
        if (context.getObbDir() == null) {
            LOG.warn("getObbDir returned null");
            return files;
        }
        //noinspection ConstantConditions
        final File[] listing = context.getObbDir().listFiles((dir, name) -> name.endsWith(".obb"));
        // listFiles returns null when the directory cannot be listed; the empty array keeps both
        // the loop and the count in the warning working.
        final File[] candidates = listing != null ? listing : new File[0];
        for (File candidate : candidates) {
            final String inputName = candidate.getName();
            if (inputName.startsWith("main.")) {
                // Example: "main.12.dranozo.android.lite.obb" gives name
                // "12.dranozo.android.lite.obb" and version "12".
                final String name = inputName.substring(5);
                final String version = name.substring(0, name.indexOf('.'));
                LOG.info("OBB: %s (unprefixed %s version %s)", candidate.getAbsolutePath(), name, version);
                try {
                    // A version that is not an integer, as in main.x.obb, throws
                    // NumberFormatException, which is caught so that file is skipped.
                    files.add(new ExpansionFile(candidate, Integer.parseInt(version)));
                } catch (Exception e) {
                    LOG.warn(e, "OBB: failed to parse version as integer");
                }
            }
        }

        if (files.isEmpty()) {
            LOG.warn("[!!!] No matching OBB files (%d total) at %s",
                    candidates.length, context.getObbDir().getAbsolutePath());
        }
        else {
            // Negating the comparison sorts in descending order, so versions 3, 12, 7 end up as
            // 12, 7, 3.
            Collections.sort(files, (o1, o2) -> -Integer.compare(o1.mVersion, o2.mVersion));
        }

        return files;
    }

    //
    // Runtime tests
    //

    public static boolean canOpen(File file) {
        try {
            // The FileReader constructor throws FileNotFoundException, an IOException, when the
            // file is absent or unreadable; closing at once releases the handle.
            new FileReader(file).close();
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }
}
