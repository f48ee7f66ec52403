// Stand-in for Play Games' saved games (snapshots): no network; each player's snapshots are kept
// in the app's storage, files/snapshots/<player id>/: <name>.dat holds the contents, <name>.properties
// the version, description, change time and cover (<name>.png). Committing a snapshot that was
// opened at an older version than the stored one (another device saved meanwhile) keeps it as the
// pending conflicting copy, <name>.conflict.dat; opening then returns the conflict until it is
// resolved.
package com.google.android.gms.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Keeps each account's saved games as files in this app's storage, under one lock shared by all
 * clients, whereas Play Games stores them on its servers and syncs them across devices.
 */
public class SnapshotsClient {
    /** An open result: the snapshot, or a conflict. */
    public static final class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        /** The conflict, or null. */
        public SnapshotConflict getConflict() { return conflict; }

        /** The snapshot, or null on a conflict. */
        public T getData() { return data; }

        public boolean isConflict() { return conflict != null; }
    }

    /** A conflict between the stored snapshot and a conflicting copy. */
    public static final class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot, conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() { return conflictId; }

        /** The conflicting copy. */
        public Snapshot getConflictingSnapshot() { return conflictingSnapshot; }

        /** The stored snapshot. */
        public Snapshot getSnapshot() { return snapshot; }
    }

    private static final Object LOCK = new Object();
    private final File dir;

    SnapshotsClient(Context context, GoogleSignInAccount account) {
        dir = new File(context.getFilesDir(), "snapshots/" + account.getId());
        dir.mkdirs();
    }

    /**
     * conflictPolicy is ignored, so a pending conflict is always handed back for manual
     * resolution, whereas Play Games resolves conflicts itself under any policy but the manual
     * one.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        synchronized (LOCK) {
            try {
                if (!file(name, ".dat").exists() && !createIfNotFound) {
                    return Tasks.forException(new ApiException(new Status(4004)));
                }
                Properties props = load(name);
                int version = Integer.parseInt(props.getProperty("version", "0"));
                Snapshot stored = new Snapshot(metadata(name, props, ""), read(file(name, ".dat")), version);
                File conflictFile = file(name, ".conflict.dat");
                if (!conflictFile.exists()) return Tasks.forResult(new DataOrConflict<>(stored, null));
                Snapshot conflicting = new Snapshot(metadata(name, props, "conflict."), read(conflictFile), version);
                return Tasks.forResult(new DataOrConflict<Snapshot>(null, new SnapshotConflict(name, stored, conflicting)));
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        synchronized (LOCK) {
            try {
                SnapshotContents contents = snapshot.getSnapshotContents();
                if (contents == null) throw new IOException("Snapshot is already closed");
                String name = snapshot.getMetadata().getUniqueName();
                Properties props = load(name);
                String description = change.getDescription() != null ? change.getDescription() : snapshot.getMetadata().getDescription();
                long now = System.currentTimeMillis();
                // A stale version is kept as the pending copy and never overwrites the stored
                // save, so only resolveConflict can replace the stored contents.
                if (Integer.parseInt(props.getProperty("version", "0")) != snapshot.getVersion()) {
                    write(file(name, ".conflict.dat"), contents.readFully());
                    props.setProperty("conflict.description", description);
                    props.setProperty("conflict.modified", Long.toString(now));
                    store(name, props);
                    snapshot.close();
                    return Tasks.forResult(metadata(name, props, "conflict."));
                }
                if (change.getCoverImage() != null) {
                    File cover = file(name, ".png");
                    try (OutputStream out = new FileOutputStream(cover)) {
                        change.getCoverImage().compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    props.setProperty("cover", Uri.fromFile(cover).toString());
                }
                put(name, props, contents.readFully(), description, now);
                snapshot.close();
                return Tasks.forResult(metadata(name, props, ""));
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
    }

    /** Stores the chosen snapshot's contents as the current ones, drops the conflicting copy and opens again. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        synchronized (LOCK) {
            try {
                SnapshotContents contents = snapshot.getSnapshotContents();
                if (contents == null) throw new IOException("Snapshot is already closed");
                Properties props = load(conflictId);
                put(conflictId, props, contents.readFully(), snapshot.getMetadata().getDescription(), System.currentTimeMillis());
                file(conflictId, ".conflict.dat").delete();
                props.remove("conflict.description");
                props.remove("conflict.modified");
                store(conflictId, props);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
            return open(conflictId, true, 0);
        }
    }

    public Task<String> delete(SnapshotMetadata metadata) {
        synchronized (LOCK) {
            String name = metadata.getUniqueName();
            for (String suffix : new String[] {".dat", ".properties", ".conflict.dat", ".png"}) file(name, suffix).delete();
            return Tasks.forResult(name);
        }
    }

    private File file(String name, String suffix) { return new File(dir, name + suffix); }

    private void put(String name, Properties props, byte[] bytes, String description, long modified) throws IOException {
        write(file(name, ".dat"), bytes);
        props.setProperty("version", Integer.toString(Integer.parseInt(props.getProperty("version", "0")) + 1));
        props.setProperty("description", description);
        props.setProperty("modified", Long.toString(modified));
        store(name, props);
    }

    private SnapshotMetadata metadata(String name, Properties props, String prefix) {
        String cover = props.getProperty("cover");
        return new SnapshotMetadata(name, props.getProperty(prefix + "description", ""),
                Long.parseLong(props.getProperty(prefix + "modified", "0")), cover == null ? null : Uri.parse(cover));
    }

    private Properties load(String name) throws IOException {
        Properties props = new Properties();
        File file = file(name, ".properties");
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                props.load(in);
            }
        }
        return props;
    }

    private void store(String name, Properties props) throws IOException {
        try (OutputStream out = new FileOutputStream(file(name, ".properties"))) {
            props.store(out, null);
        }
    }

    private static byte[] read(File file) throws IOException {
        return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
    }

    private static void write(File file, byte[] bytes) throws IOException {
        Files.write(file.toPath(), bytes);
    }
}
