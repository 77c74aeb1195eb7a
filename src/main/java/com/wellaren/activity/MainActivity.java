/*
 * Hosts one configured module. It takes the module id from the launching intent, or else the first
 * module of the config, and tints the action bar with the theme's colour. refresh then swaps a
 * forum or web fragment into the container. refresh runs on first creation and again whenever an
 * activity started for a result returns RESULT_OK, so the screen reflects changes made elsewhere.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.best.of.youtube.app.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.statistics.ForumAccountFragment;
import com.wellaren.web.WebFragment;

/** Shows the module named by the "ModuleId" extra, else the config's first. */
public final class MainActivity extends AppCompatActivity {
    /**
     * Read once in onCreate; refresh looks the module up again by this id on every call.
     */
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ApplicationContext app = (ApplicationContext) getApplicationContext();
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(app.themeManager.themeConfig.ActionBarBgColor)));
        // The default is computed even when the extra is present, so the config must list at least
        // one module or get(0) throws.
        moduleId = getIntent().getLongExtra("ModuleId", app.dataManager.modules.get(0).getId());
        // After a recreation the fragment manager restores the earlier fragment, so replacing it
        // here would throw that restored one away.
        if (savedInstanceState == null) {
            refresh();
        }
    }

    /** Shows the module anew. */
    public void refresh() {
        Module module = ((ApplicationContext) getApplicationContext()).dataManager.getModule(moduleId);
        Fragment fragment;
        Bundle args = new Bundle();
        // Each fragment reads its own argument key: the forum fragment takes ARG_MODULE_ID and the
        // web fragment takes ModuleId. Any type other than Forum, a null one included, gets the
        // web fragment.
        if ("Forum".equals(module.getType())) {
            fragment = new ForumAccountFragment();
            args.putLong("ARG_MODULE_ID", moduleId);
        } else {
            fragment = new WebFragment();
            args.putLong("ModuleId", moduleId);
        }
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a success result rebuilds the fragment, so other results leave the current one in
        // place.
        if (resultCode == RESULT_OK) {
            refresh();
        }
    }
}
