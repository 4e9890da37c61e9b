/*
 * Keeps each forum module's user name and password in a private SharedPreferences file keyed by
 * the account's module id, so all accounts of one module share one entry.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/** The user name and password stored for each forum module; null where none is stored. */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumAccount account) {
        // Keys are "userName." or "password." plus the module id, so module 1 reads "userName.1".
        return preferences.getString("userName." + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password." + account.moduleId, null);
    }

    public void setUserName(ForumAccount account, String value) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferences.edit().putString("userName." + account.moduleId, value).apply();
    }

    public void setPassword(ForumAccount account, String value) {
        preferences.edit().putString("password." + account.moduleId, value).apply();
    }
}
