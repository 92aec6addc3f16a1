/*
 * Gathers the player's callback interfaces and constant tables as nested members of one holder
 * class. PlaylistListener reports index changes and items added or removed. PlayerListener reports
 * start, progress, size, position, item, buffering, error and seek events. PlayerListenerAdapter
 * implements every PlayerListener method as a no-op, so a subclass overrides only what it needs.
 * Codes holds the numeric error values, error types and notify kinds. ControlActions and
 * StatusActions hold broadcast action strings.
 */
package com.melnodex.video.player.data;

import com.melnodex.video.model.MediaItem;

public class PlayerListeners {
    public interface PlaylistListener {
        /**
         * Both the previous and the new index come in one call, so a listener can update the old
         * row and the new row together.
         */
        void onIndexChanged(int oldIndex, int newIndex, MediaItem song);
        void onItemAdded(MediaItem song);
        void onItemRemoved(MediaItem song);
    }

    public interface ItemListener {

        void onItemStatus(boolean aIsLocal, MediaItem song);
    }

    public interface StateListener {
        void onStateChanged(boolean oldState);


    }

    /**
     * Error values and error types are separate number spaces that overlap: 1 is
     * ERROR_VALUE_UNKNOWN and also ERROR_TYPE_ASL, so a number means nothing until you know which
     * group it came from.
     */
    public static class Codes {
        public static final int ERROR_VALUE_UNKNOWN             = 1;
        public static final int ERROR_VALUE_ASL                 = 8;
        public static final int ERROR_VALUE_CANNOT_DECODE       = 3;
        public static final int ERROR_VALUE_FILE_DELETED        = 2;
        public static final int ERROR_VALUE_LOADER              = 9;
        public static final int ERROR_VALUE_NO_LOAD             = 6;
        public static final int ERROR_VALUE_NO_MUSIC            = 5;
        public static final int ERROR_VALUE_NO_RESOURCE         = 4;
        public static final int ERROR_VALUE_NO_SPACE            = 7;
        public static final int ERROR_TYPE_ASL                  = 1;
        public static final int ERROR_TYPE_EXIT_UNKNOWN         = 5;
        public static final int ERROR_TYPE_IO                   = 3;
        public static final int ERROR_TYPE_MUSIC                = 0;
        public static final int ERROR_TYPE_NETWORK              = 2;
        public static final int ERROR_TYPE_UNKNOWN              = 4;
        /**
         * Notify kinds are a third numbering, starting at 0, which again overlaps the other two
         * groups.
         */
        public static final int NOTIFY_PREPARING                = 0;
        public static final int NOTIFY_PREPARED                 = 1;
        public static final int NOTIFY_STATUS_CHANGED           = 2;
        public static final String EXIT_KILL                    = "kill_process";
    }

    /**
     * Broadcast actions for controlling playback
     */
    public static class ControlActions {
        /**
         * Every action shares one dotted prefix. FORCE_NEXT is a separate action from NEXT, so
         * each handler must match the exact string it expects.
         */
        public static final String EXIT = "melnodex.child.story.exit";
        public static final String FORCE_NEXT = "melnodex.child.story.forcenext";
        public static final String NEXT = "melnodex.child.story.next";
        public static final String PAUSE = "melnodex.child.story.pause";
        public static final String PLAY = "melnodex.child.story.play";
        public static final String PREV = "melnodex.child.story.prev";
        public static final String SEEK = "melnodex.child.story.seek";
        public static final String STOP = "melnodex.child.story.stop";
    }

    /**
     * These name reports rather than commands (buffering, error, notify and progress), unlike the
     * ControlActions strings.
     */
    public static class StatusActions {
        public static final String BUFFERRING = "melnodex.child.story.bufferring";
        public static final String ERROR = "melnodex.child.story.error";
        public static final String NOTIFY = "melnodex.child.story.notify";
        public static final String PROGRESS = "melnodex.child.story.progress";
    }

    /**
     * A player status listener for state changes, video size, play time and errors
     */
    public interface PlayerListener {

        void onStart();

        /**
         * Each call carries a full snapshot: total and played duration, buffered length and
         * duration, and the playing and buffering flags. A listener need not track earlier calls
         * to draw the current state.
         */
        void onProgress(MediaItem playingItem, long duration, long playedDur,
                        long bufLen, long bufDur, boolean isPlaying, boolean isBuffering);

        void onPlayStateChanged(boolean playWhenReady);

        void onSizeChanged(boolean ready, int width, int height, int renderRotation);

        void onPositionChanged(boolean prepared, long durationMs);

        void onItemChanged(boolean prepared, MediaItem song);

        void onBuffering(boolean prepared);

        void onBufferProgress(boolean prepared, long progress);

        void onItemError(boolean error, MediaItem song);

        /**
         * Seeking is reported as a pair: onSeekStart with the position left, and onSeekEnd with
         * the position reached.
         */
        void onSeekStart(boolean prepared, long fromMs);

        void onSeekEnd(boolean prepared, long toMs);
    }

    /**
     * This is a non-static inner class, so creating one needs an enclosing PlayerListeners
     * instance. Every method body is empty.
     */
    public class PlayerListenerAdapter implements PlayerListener {

        @Override
        public void onProgress(MediaItem playingItem, long duration,
                               long playedDur, long bufLen, long bufDur, boolean isPlaying, boolean isBuffering) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSizeChanged(boolean ready, int width, int height, int renderRotation) {

        }

        @Override
        public void onPositionChanged(boolean prepared, long durationMs) {

        }

        @Override
        public void onItemChanged(boolean prepared, MediaItem song) {

        }

        @Override
        public void onBuffering(boolean prepared) {

        }

        @Override
        public void onBufferProgress(boolean prepared, long progress) {

        }

        @Override
        public void onItemError(boolean error, MediaItem song) {

        }

        @Override
        public void onSeekStart(boolean prepared, long fromMs) {

        }

        @Override
        public void onSeekEnd(boolean prepared, long toMs) {

        }

        @Override
        public void onPlayStateChanged(boolean playWhenReady) {

        }
    }

    /**
     * Start and end arrive as separate calls, so a listener must hold its own buffering flag
     * between them.
     */
    public interface BufferListener {
        public void onBufferStart();

        public void onBufferEnd();
    }

    /**
     * Pairs a preparation callback with a matching release callback.
     */
    public interface PrepareListener {
        public void onPrepare();

        public void onRelease();
    }

}
