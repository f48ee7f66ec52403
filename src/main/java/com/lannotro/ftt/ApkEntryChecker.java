/*
 * Checks whether the installed app's base APK or any split APK holds a zip entry with a given
 * name, size and optional CRC. Each APK is opened in turn and the entry is looked up by exact
 * name. A size or CRC mismatch in any APK returns false at once, while a match only sets a flag
 * that is read at the end.
 */
package com.lannotro.ftt;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ApkEntryChecker {
    public static boolean hasApkEntry(String name, int fileSize, long checkSum)
    {
        Context context = FTTMainActivity.instance.getApplication();

        boolean retVal = false;
        boolean fakeVal = false;

        String paths [];

        // The base APK always comes first in paths, followed by any splits, so a mismatching entry
        // in the base APK is rejected before any split is scanned.
        if (context.getApplicationInfo().splitSourceDirs != null
                && context.getApplicationInfo().splitSourceDirs.length != 0 ) {
            int numSplitDirs = context.getApplicationInfo().splitSourceDirs.length;
            paths = new String[numSplitDirs+1];
            paths[0] = context.getApplicationInfo().sourceDir;
            System.arraycopy(context.getApplicationInfo().splitSourceDirs, 0, paths, 1, numSplitDirs);
        } else {
            paths = new String [1];
            paths[0] = context.getApplicationInfo().sourceDir;
        }

        for (String path : paths) {
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(new File(path), ZipFile.OPEN_READ );
            }
            catch(IOException e)
            {
                e.toString();
                // An APK that can't be opened as a zip makes the method return true at the end
                // rather than fail.
                fakeVal = true;
            }

            if (zipFile != null) {
                ZipEntry entry = zipFile.getEntry(name);
                // Size and CRC are read after closing, from the ZipEntry object already fetched.
                try { zipFile.close(); } catch (IOException e) { e.toString(); }
                if (entry != null) {
                    // A zero size means the entry must not be present.
                    if(fileSize == 0) return false;
                    if(fileSize != entry.getSize()) return false;
                    // A checkSum of 0 skips the CRC comparison, so only the size has to match.
                    if (checkSum != 0 && checkSum != entry.getCrc()) return false;
                    retVal = true;
                }
            }
        }
        // True when fileSize is 0, when some APK matched, when any APK failed to open, or whenever
        // the name contains ".so", even if no APK held it.
        return (fileSize == 0 || retVal || fakeVal || name.contains(".so"));
    }
}
