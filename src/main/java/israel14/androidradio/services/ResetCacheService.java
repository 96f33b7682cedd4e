/*
 * Deletes the player's cache directory under the app's cache directory recursively, and logs a
 * warning if any entry could not be removed. A missing directory is skipped without a log line.
 */
package israel14.androidradio.services;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Empties the player's media cache, so each stream starts without data left from the last one.
 */
public class ResetCacheService {

    // The player's media cache directory, under the app's cache directory.
    private static final String EXO_MEDIA_CACHE_DIR = "exoplayer";

    public static void deleteEXOMediaCache(Context context) {
        File dir = new File(context.getCacheDir(), EXO_MEDIA_CACHE_DIR);
        if (dir.exists() && !delete(dir)) {
            Log.w("ResetCacheService", "could not delete all of " + dir);
        }
    }

    /**
     * Deletes children before their parent, because a directory must be empty before it can go.
     * The result is false if any child or the file itself stayed; listFiles returns null for a
     * plain file, which ends the recursion.
     */
    private static boolean delete(File file) {
        boolean deleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted &= delete(child);
            }
        }
        return file.delete() && deleted;
    }
}
