/*
 * Holds a playlist as parallel arrays indexed by track, and moves it between memory and an
 * app-private file. PlaylistBuilder grows the arrays by appending batches and then creates the
 * Playlist. PlaylistFile loads and writes the same fields in one fixed order with DataInput and
 * DataOutput streams. Both nested types expose a volatile state that another thread may set to
 * CANCELLED, and their loops check it between elements, so a long append or load stops early.
 */
package com.ElbeRen.chantcanari;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A playlist: its id and name, and the file, title, description and track type of each track.
 */
public class Playlist {
    public final String id;
    public final String name;
    /**
     * Entry i of files, titles, descriptions and trackTypes all describe track i, and the
     * constructors keep the arrays they are given.
     */
    public final String[] files;
    public final String[] titles;
    public final String[] descriptions;
    public final String[] trackTypes;

    public Playlist(PlaylistFile playlistFile, Context context) {
        this(playlistFile.id, playlistFile.name, playlistFile.files, playlistFile.titles,
                playlistFile.descriptions, playlistFile.trackTypes);
    }

    private Playlist(String id, String name, String[] files, String[] titles, String[] descriptions,
                     String[] trackTypes) {
        this.id = id;
        this.name = name;
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
    }

    /** Builds a playlist by appending arrays of tracks; it stops once cancelled. */
    public static class PlaylistBuilder {
        public enum BuilderState {
            STARTED, RUNNING, FINISHED, CANCELLED
        }

        private final String id;
        private final String name;
        public String[] files = new String[0];
        public String[] titles = new String[0];
        public String[] descriptions = new String[0];
        public String[] trackTypes = new String[0];
        /**
         * Volatile so that a cancel from another thread is seen by the checks inside build and
         * append.
         */
        public volatile BuilderState state = BuilderState.STARTED;

        public PlaylistBuilder(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public void cancel() {
            state = BuilderState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == BuilderState.CANCELLED;
        }

        /**
         * Appends each batch to the matching array. A builder that is already cancelled returns
         * itself unchanged, and a cancel during the appends leaves the state CANCELLED rather than
         * FINISHED.
         */
        public PlaylistBuilder build(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            if (isCancelled()) {
                return this;
            }
            state = BuilderState.RUNNING;
            this.files = append(this.files, files);
            this.titles = append(this.titles, titles);
            this.descriptions = append(this.descriptions, descriptions);
            this.trackTypes = append(this.trackTypes, trackTypes);
            if (!isCancelled()) {
                state = BuilderState.FINISHED;
            }
            return this;
        }

        private String[] append(String[] head, String[] tail) {
            String[] all = Arrays.copyOf(head, head.length + tail.length);
            // The copy already has the full length, so a cancel mid-loop leaves the remaining
            // slots null; for example, a head of 2 and a tail of 3 cancelled after one element
            // gives [h0, h1, t0, null, null].
            for (int i = 0; i < tail.length && !isCancelled(); i++) {
                all[head.length + i] = tail[i];
            }
            return all;
        }

        public Playlist create() {
            return new Playlist(id, name, files, titles, descriptions, trackTypes);
        }
    }

    /** A playlist in an app-private file; a load stops once its state is set to CANCELLED. */
    public static class PlaylistFile {
        public enum PlaylistFileState {
            IDLE, LOADING, LOADED, SAVING, SAVED, CANCELLED, ERROR
        }

        /**
         * Volatile for the same reason as the builder's state: another thread may set CANCELLED
         * while load runs.
         */
        public volatile PlaylistFileState state = PlaylistFileState.IDLE;
        public long lastModified;
        private String id;
        private String name;
        private String[] files;
        private String[] titles;
        private String[] descriptions;
        private String[] trackTypes;

        public PlaylistFile() {
        }

        public PlaylistFile(Playlist playlist) {
            id = playlist.id;
            name = playlist.name;
            files = playlist.files;
            titles = playlist.titles;
            descriptions = playlist.descriptions;
            trackTypes = playlist.trackTypes;
        }

        /** Whether the operation was ended by cancelling it. */
        public boolean isFinished() {
            return state == PlaylistFileState.CANCELLED;
        }

        /**
         * Reads the fields in the order write emits them. On an I/O failure the state becomes
         * ERROR and the exception is rethrown; otherwise it becomes LOADED unless it was cancelled
         * meanwhile.
         */
        public void load(Context context, String filename) throws IOException {
            state = PlaylistFileState.LOADING;
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)))) {
                // A missing file makes openFileInput throw before this line, which ends in ERROR.
                lastModified = context.getFileStreamPath(filename).lastModified();
                id = in.readUTF();
                name = in.readUTF();
                files = readArray(in);
                titles = readArray(in);
                descriptions = readArray(in);
                trackTypes = readArray(in);
            } catch (IOException e) {
                state = PlaylistFileState.ERROR;
                throw e;
            }
            if (state != PlaylistFileState.CANCELLED) {
                state = PlaylistFileState.LOADED;
            }
        }

        private String[] readArray(DataInputStream in) throws IOException {
            // Once cancelled, the count is not read and an empty array is returned; a cancel
            // partway through leaves the later entries null.
            String[] values = new String[state != PlaylistFileState.CANCELLED ? in.readInt() : 0];
            for (int i = 0; i < values.length && state != PlaylistFileState.CANCELLED; i++) {
                values[i] = in.readUTF();
            }
            return values;
        }

        /**
         * Writes id and name, then each array as an int count followed by its strings, which is
         * the layout load expects; the stream is left open here.
         */
        public void write(DataOutputStream out) throws IOException {
            out.writeUTF(id);
            out.writeUTF(name);
            writeArray(out, files);
            writeArray(out, titles);
            writeArray(out, descriptions);
            writeArray(out, trackTypes);
        }

        private static void writeArray(DataOutputStream out, String[] values) throws IOException {
            out.writeInt(values.length);
            for (String value : values) {
                out.writeUTF(value);
            }
        }
    }
}
