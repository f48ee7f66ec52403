/*
 * Builds, once per process, a comma-separated list of every zip entry whose name starts with
 * "lib/" across the app's base APK and split APKs. The first call scans each APK in order and
 * stores the result in a static cache. Later calls return the cached string without opening the
 * files again.
 */
package com.lannotro.ftt;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ApkNativeLibraries {

    /**
     * Null until the first call; after that it holds the list, possibly empty, and is never
     * rebuilt.
     */
    private static String cachedNames = null;

    public static String getNativeLibraryNames() {
        if (cachedNames == null) {
            // Set before scanning, so the cache counts as filled even when no APK lists a lib/
            // entry.
            cachedNames = "";

            FTTMainActivity mainActivity = FTTMainActivity.instance;
            Context context = mainActivity.getApplication();

            String paths [];

            if (context.getApplicationInfo().splitSourceDirs != null
                    && context.getApplicationInfo().splitSourceDirs.length != 0 ) {
                int numSplitDirs = context.getApplicationInfo().splitSourceDirs.length;
                paths = new String[numSplitDirs + 1];
                paths[0] = context.getApplicationInfo().sourceDir;
                System.arraycopy(context.getApplicationInfo().splitSourceDirs, 0, paths, 1, numSplitDirs);
            } else {
                paths = new String[1];
                paths[0] = context.getApplicationInfo().sourceDir;
            }

            for (String path : paths) {
                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(new File(path), ZipFile.OPEN_READ);
                } catch (IOException e) {
                }

                // An APK that fails to open is skipped without notice.
                if (zipFile != null) {
                    for (Enumeration entries = zipFile.entries(); entries.hasMoreElements(); ) {
                        ZipEntry zipEntry = (ZipEntry) entries.nextElement();

                        String entryName = zipEntry.getName();
                        if (entryName.startsWith("lib/")) {
                            // A comma goes before every name but the first, so entries
                            // "lib/a/x.so" then "lib/b/y.so" give "lib/a/x.so,lib/b/y.so".
                            if (cachedNames.length() > 1) cachedNames = cachedNames + ",";
                            cachedNames += entryName;
                        }
                    }
                    try { zipFile.close(); } catch (IOException e) { e.toString(); }
                }
            }
        }

        return cachedNames;
    }
}
