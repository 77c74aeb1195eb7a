/*
 * Shared mutable state between the code that picks what to play and MediaPlayerActivity, which
 * reads the fields when it starts.
 */
package com.wellaren.manager;

/** What MediaPlayerActivity plays: a source URL, its title, and whether it is a video. */
public final class MediaPlayerManager {
    public String url;
    public String title;
    public boolean videoMode;

    public void setSource(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }
}
