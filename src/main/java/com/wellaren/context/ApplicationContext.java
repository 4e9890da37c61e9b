package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.service.ForumDataService;

/** The application: holds the config, the forum service and the stored credentials. */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumDataService forumService;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        configManager = new ConfigManager(this);
        forumService = new ForumDataService(configManager);
        credentialStore = new CredentialStore(this);
    }

    /** Activities started from the application context need a task of their own on Android 9 and later. */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
