/*
 * Plays whatever source was last stored in the app-wide MediaPlayerManager, so a caller sets the
 * source and video mode there before starting this activity. The stored title becomes the screen
 * title.
 */
package com.wellaren.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.MediaPlayerManager;

/** Plays the app's media player source under its title; the screen stays on for a video. */
public final class MediaPlayerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaPlayerManager player = ((ApplicationContext) getApplicationContext()).mediaPlayer;
        setTitle(player.title);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        // Keeping the screen on only in video mode lets the display sleep while audio plays.
        videoView.setKeepScreenOn(player.videoMode);
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(player.url));
        videoView.start();
    }
}
