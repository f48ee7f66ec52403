// Stand-in for Play Games' snapshot metadata: the unique name, description, last change time and
// cover image.
package com.google.android.gms.games.snapshot;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A final class with four fields, whereas Play Games' SnapshotMetadata is an interface whose
 * entity also carries the game, owner, played time and progress.
 */
public final class SnapshotMetadata implements Parcelable {
    private final String name;
    private final String description;
    private final long modified;
    private final Uri cover;

    public SnapshotMetadata(String name, String description, long modified, Uri cover) {
        this.name = name;
        this.description = description;
        this.modified = modified;
        this.cover = cover;
    }

    public String getUniqueName() { return name; }

    public String getDescription() { return description; }

    /** The time of the last change, in milliseconds. */
    public long getLastModifiedTimestamp() { return modified; }

    /** The cover image, or null. */
    public Uri getCoverImageUri() { return cover; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(description);
        out.writeLong(modified);
        out.writeString(cover == null ? null : cover.toString());
    }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
        public SnapshotMetadata createFromParcel(Parcel in) {
            String name = in.readString(), description = in.readString();
            long modified = in.readLong();
            String cover = in.readString();
            return new SnapshotMetadata(name, description, modified, cover == null ? null : Uri.parse(cover));
        }
        public SnapshotMetadata[] newArray(int size) { return new SnapshotMetadata[size]; }
    };
}
