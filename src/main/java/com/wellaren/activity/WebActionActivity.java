/*
 * Builds an ACTION_VIEW intent for the URL extra, typed with what MimeUtils.getMimeType gives for
 * that URL. It starts whichever app handles that intent and then closes itself without showing a
 * screen.
 */
package com.wellaren.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.best.of.youtube.app.R;
import com.wellaren.util.MimeUtils;

/** Hands its media "URL" to the platform's viewer for its MIME type. */
public final class WebActionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse(url), MimeUtils.getMimeType(url));
        try {
            startActivity(view);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.no_viewer, Toast.LENGTH_LONG).show();
        }
        // finish runs on both paths, so this activity leaves no blank screen of its own behind.
        finish();
    }
}
