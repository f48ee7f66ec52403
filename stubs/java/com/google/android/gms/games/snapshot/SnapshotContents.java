// Stand-in for Play Games' snapshot contents; SnapshotContentsEntity holds the bytes.
package com.google.android.gms.games.snapshot;

public interface SnapshotContents {
    /** Reads all the bytes. */
    byte[] readFully();

    /** Replaces all the bytes. */
    boolean writeBytes(byte[] content);
}
