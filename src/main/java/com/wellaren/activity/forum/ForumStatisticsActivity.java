/*
 * Places ForumStatisticsFragment in the main layout's container and passes it this activity's
 * extras unchanged as its arguments, so the fragment sees whatever the caller put in.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.best.of.youtube.app.R;
import com.wellaren.forum.statistics.ForumStatisticsFragment;

/** Hosts the statistics screen of the forum module ARG_MODULE_ID. */
public final class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.statistics);
        // Only the first creation adds the fragment; after a recreation the restored one stays and
        // no second copy is stacked on it.
        if (savedInstanceState == null) {
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
