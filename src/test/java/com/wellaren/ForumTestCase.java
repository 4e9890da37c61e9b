/*
 * Before each test a new ForumServer starts on a free port, module 1's forum URL is pointed at it
 * and paused AsyncTasks get an inline executor; after each test the server stops. The helpers
 * start activities, drain the main looper, read a card's row texts, tap a row by its label and
 * check the target of an intent.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.mynetworkplans.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The app under Robolectric, its forum module pointed at the forum stand-in; background tasks run inline. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {
    protected ForumServer server;
    protected ApplicationContext app;

    @Before
    public void startForum() throws Exception {
        server = new ForumServer();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Each test has a new server on a new port, so this must happen before the test's first
        // forum request.
        app.configManager.config.forumUrls.put(1L, server.url());
        // With this executor an AsyncTask's background work runs on the calling thread instead of
        // a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void stopForum() {
        server.stop();
    }

    /**
     * The server signs in only a name and password pair that matches a member in stubs/forum.json.
     */
    protected void storeCredentials(String userName, String password) {
        ForumAccount account = app.forumService.getAccount(1);
        app.credentialStore.setUserName(account, userName);
        app.credentialStore.setPassword(account, password);
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() drives the activity through create, start and resume; idle() then runs what
        // those steps posted to the main looper.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    protected static MainActivity startMain() {
        return start(MainActivity.class, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The labels of the card's rows; the card's first child is its header. */
    protected static List<String> rows(Activity activity, int cardId) {
        return texts(activity, cardId, R.id.row_label);
    }

    protected static List<String> texts(Activity activity, int cardId, int textId) {
        ViewGroup card = activity.findViewById(cardId);
        List<String> texts = new ArrayList<>();
        // Starting at 1 skips the header; each later child must hold a TextView with textId, or
        // this throws.
        for (int i = 1; i < card.getChildCount(); i++) {
            texts.add(((TextView) card.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    protected static void tap(Activity activity, int cardId, String label) {
        ViewGroup card = activity.findViewById(cardId);
        List<String> labels = rows(activity, cardId);
        // Label index i is child i + 1, past the header: with labels [A, B], tapping B clicks
        // child 2.
        View row = card.getChildAt(labels.indexOf(label) + 1);
        // performClick returns false when the row has no click listener, and the message then
        // lists the labels found.
        Assert.assertTrue(label + " in " + labels, row.performClick());
        idle();
    }

    protected static void assertOpens(Class<? extends Activity> screen, Intent intent) {
        Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        // getLongExtra gives 0 when the extra is absent, so a missing module id fails here just as
        // a wrong one does.
        Assert.assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }
}
