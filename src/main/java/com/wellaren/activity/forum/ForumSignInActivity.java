/*
 * Takes a user name and password for the forum module named by the intent's ARG_MODULE_ID extra
 * and stores them for that module's account without contacting the forum, then returns RESULT_OK
 * so the caller can reload its cards.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.mynetworkplans.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;

/** Stores the user name and password entered for the intent's forum module, which signs in with them. */
public class ForumSignInActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationContext application = (ApplicationContext) getApplication();
                // A missing extra reads as module 0, and getAccount makes a new account for any id
                // it hasn't seen yet.
                ForumAccount account = application.forumService.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                application.credentialStore.setUserName(account, ((EditText) findViewById(R.id.user_name)).getText().toString());
                application.credentialStore.setPassword(account, ((EditText) findViewById(R.id.password)).getText().toString());
                // Setting RESULT_OK before finish is what lets MainActivity refresh when it gets
                // request code 3 back.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
