// Stand-in for the YouTube Android Player API's YouTubePlayer: keeps the cued video and reports its
// state to the listener; play() starts the cued video.
package com.google.android.youtube.player;

public class YouTubePlayer {

    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /** The stand-in plays no real stream, so it reports no errors. */
    public enum ErrorReason {
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    private String videoId;
    private PlayerStateChangeListener listener;

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        this.listener = listener;
    }

    public void cueVideo(String videoId) {
        this.videoId = videoId;
        if (listener != null) {
            listener.onLoading();
            listener.onLoaded(videoId);
        }
    }

    public void play() {
        if (videoId != null && listener != null) {
            listener.onVideoStarted();
        }
    }
}
