/*
 * Collects a user name and password, requires both to be non-empty, and then signs in on a
 * background task through the shared AccountStore. The store's in-memory credentials are set
 * before loadAccount and reset to null if the login fails or throws, so a failed attempt leaves
 * the store signing in as a guest. On success the pair is also saved per module in CredentialStore
 * and the activity finishes with RESULT_OK. Otherwise it toasts the server's message or a generic
 * failure text and stays open for another try.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.best.of.youtube.app.R;
import com.wellaren.api.ApiClient.LoadResult;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.util.AsyncLoadTask;

/** Signs in to the forum module ARG_MODULE_ID; on success the credentials are kept and the result is RESULT_OK. */
public final class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext app;
    private long moduleId;
    private EditText userName;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        setTitle(R.string.sign_in);
        app = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        userName = (EditText) findViewById(R.id.user_name);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        final String name = userName.getText().toString();
        final String secret = password.getText().toString();
        // Validation stops at the first empty field and marks only that one, checking the name
        // before the password.
        if (TextUtils.isEmpty(name)) {
            userName.setError(getString(R.string.field_required));
            return;
        }
        if (TextUtils.isEmpty(secret)) {
            password.setError(getString(R.string.field_required));
            return;
        }
        // loadAccount makes a blocking network call, so it runs here off the main thread. The task
        // hands back a LoadResult, or null when an exception was logged.
        new AsyncLoadTask() {
            @Override
            protected Object doInBackground() {
                try {
                    // loadAccount reads the credentials from the store, not from arguments, so
                    // they must be saved before the call.
                    app.accountStore.saveCredentials(name, secret);
                    LoadResult<?> result = app.accountStore.loadAccount(moduleId);
                    if (!result.success) {
                        app.accountStore.saveCredentials(null, null);
                    }
                    return result;
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    app.accountStore.saveCredentials(null, null);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object resultObject) {
                // A null result means an exception was caught in the background, which selects the
                // generic sign_in_failed text below.
                LoadResult<?> result = (LoadResult<?>) resultObject;
                if (result != null && result.success) {
                    // The module is only used to key the saved credentials by its id, e.g. module
                    // 7 stores user_name_7 and password_7.
                    ForumModule module = app.accountStore.getForumModule(moduleId);
                    app.credentialStore.writeUserName(module, name);
                    app.credentialStore.writePassword(module, secret);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ForumSignInActivity.this,
                            result != null ? result.message : getString(R.string.sign_in_failed), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
