// Stand-in for Play Games' snapshot contents: the snapshot's bytes while it is open.
package com.google.android.gms.games.snapshot;

public final class SnapshotContentsEntity implements SnapshotContents {
    private byte[] bytes;

    public SnapshotContentsEntity(byte[] bytes) { this.bytes = bytes; }

    @Override
    public byte[] readFully() { return bytes.clone(); }

    @Override
    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }
}
