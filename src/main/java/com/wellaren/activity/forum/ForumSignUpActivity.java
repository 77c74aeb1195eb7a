/*
 * Shows an empty screen titled with the sign_up string; it sets no layout and reads no intent
 * extras.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.best.of.youtube.app.R;

/** Opens with its title; its content would need server calls that the app does not make yet. */
public final class ForumSignUpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sign_up);
    }
}
