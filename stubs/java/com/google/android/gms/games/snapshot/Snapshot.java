// Stand-in for Play Games' snapshot: an opened save, with its metadata, its contents until it is
// committed, and the stored version it was opened at.
package com.google.android.gms.games.snapshot;

public final class Snapshot {
    private final SnapshotMetadata metadata;
    private SnapshotContentsEntity contents;
    private final int version;

    public Snapshot(SnapshotMetadata metadata, byte[] bytes, int version) {
        this.metadata = metadata;
        this.contents = new SnapshotContentsEntity(bytes);
        this.version = version;
    }

    /** The contents, or null once committed. */
    public SnapshotContents getSnapshotContents() { return contents; }

    public SnapshotMetadata getMetadata() { return metadata; }

    public int getVersion() { return version; }

    public void close() { contents = null; }
}
