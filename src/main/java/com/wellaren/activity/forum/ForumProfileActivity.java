/*
 * Shows an empty screen titled with the ARG_USER_NAME string extra; it sets no layout and reads
 * nothing else.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** Opens with its title; its content would need server calls that the app does not make yet. */
public final class ForumProfileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
    }
}
