// Stand-in for Play Games' snapshot contents; SnapshotContentsEntity holds the bytes.
package com.google.android.gms.games.snapshot;

public interface SnapshotContents {
}
