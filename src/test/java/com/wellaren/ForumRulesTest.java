/*
 * Checks the rules the screens rest on: the brightness cut-off that picks white or black, how the
 * forum's flags hide account and forum rows, how the service treats a missing user name, a wrong
 * password and an error reply, how the statistics screen behaves with no figures or an error, and
 * that BackgroundTask runs tasks one after another.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.google.mynetworkplans.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.service.ForumDataService;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/** The rules that the jobs rest on: the colour rule, the forum's flags, the service's error replies, task order. */
public class ForumRulesTest extends ForumTestCase {
    @Test
    public void darkColoursGetWhiteAndLightColoursBlackByOneBrightnessRule() {
        // #7F7F7F weighs 127 × 1000 = 127,000, just under the 128,000 cut-off, so it is dark;
        // #808080 at 128,000 is not below it and counts as light.
        for (String dark : asList("#000000", "#3F51B5", "#7F7F7F")) {
            assertEquals(dark, Color.WHITE, ColorUtils.getContrastColor(Color.parseColor(dark)));
            assertEquals(dark, -1, ColorUtils.getColorIndex(Color.parseColor(dark)));
        }
        for (String light : asList("#FFFFFF", "#FFEB3B", "#808080")) {
            assertEquals(light, Color.BLACK, ColorUtils.getContrastColor(Color.parseColor(light)));
            assertEquals(light, 1, ColorUtils.getColorIndex(Color.parseColor(light)));
        }
    }

    @Test
    public void forumFlagsAndRestrictionHideRows() throws Exception {
        // With sign-up, guest People and messages all off, a guest keeps only Sign in and
        // Statistics.
        server.flags.put("signUpEnabled", "0").put("guestPeopleEnabled", "0").put("messageEnabled", "0");
        MainActivity guest = startMain();
        assertEquals(asList("Sign in"), rows(guest, R.id.card_account));
        assertEquals(asList("Statistics"), rows(guest, R.id.card_forum));

        server.flags.put("guestPeopleEnabled", "1");
        storeCredentials("mallory", "trouble");
        guest.refresh();
        idle();
        // messageEnabled is still "0", so the member's rows lack Messages, and the forum card
        // still offers no People row.
        assertEquals(asList("Conversations", "Profile", "Sign out"), rows(guest, R.id.card_account));
        assertEquals(asList("Statistics"), rows(guest, R.id.card_forum));
    }

    @Test
    public void serviceSignsInOnlyWithTheRightPasswordAndPassesOnErrorReplies() throws Exception {
        ForumDataService service = app.forumService;
        ForumAccount account = service.getAccount(1);
        // logIn returns false for a null user name without calling the forum; a wrong password
        // gets no session back, so isLoggedIn stays false.
        assertFalse(service.logIn(null, null));
        assertFalse(service.logIn("alice", "rabbit"));
        assertFalse(service.isLoggedIn());
        // loadUser returns before calling the forum when nobody is signed in, leaving the
        // account's user null.
        service.loadUser(1);
        assertNull(account.user);

        // Turning off guest statistics makes the forum answer with an error, which getStatistics
        // hands back as errorMessage with success false instead of throwing.
        server.flags.put("guestStatisticsEnabled", "0");
        ForumDataService.Result<ForumStatistics> refused = service.getStatistics(1);
        assertFalse(refused.success);
        assertEquals("Statistics are for members only", refused.errorMessage);

        assertTrue(service.logIn("alice", "wonderland"));
        // Only totalPosts and guestOnline are published; count gives null for each absent key,
        // while a published 0 stays 0L.
        server.flags.put("statistics", "totalPosts,guestOnline");
        ForumStatistics statistics = service.getStatistics(1).data;
        assertEquals(asList(null, 4L, null, null, null, 0L), asList(statistics.totalThreads, statistics.totalPosts,
                statistics.totalMembers, statistics.activeMembers, statistics.totalOnline, statistics.guestOnline));
    }

    @Test
    public void statisticsScreenShowsTheEmptyViewWithoutFiguresAndToastsAnError() throws Exception {
        // An empty list of published figures must show the empty view with no toast; an error
        // reply shows it with a toast of the forum's message.
        server.flags.put("statistics", "");
        assertOnlyEmptyView(start(ForumStatisticsActivity.class, new Intent().putExtra("ARG_MODULE_ID", 1L)));
        assertNull(ShadowToast.getLatestToast());

        server.flags.put("guestStatisticsEnabled", "0");
        assertOnlyEmptyView(start(ForumStatisticsActivity.class, new Intent().putExtra("ARG_MODULE_ID", 1L)));
        assertEquals("Statistics are for members only", ShadowToast.getTextOfLatestToast());
    }

    private static void assertOnlyEmptyView(Activity statistics) {
        assertEquals(View.GONE, statistics.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void backgroundTasksRunOneAtATimeInTheOrderExecuted() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(null);
        List<String> steps = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch finished = new CountDownLatch(2);
        // Two tasks are executed back to back; the first parks for 100 ms between its steps, so a
        // second task running alongside would log its start in between.
        for (String name : asList("sign-out", "reload")) {
            new BackgroundTask() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Object doInBackground() {
                    steps.add(name + " starts");
                    LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(100));
                    steps.add(name + " ends");
                    finished.countDown();
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                }

                @Override
                protected void onCancelled() {
                }
            }.execute();
        }
        // The latch is counted down by both doInBackground calls, so the order is read only after
        // both have ended.
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(asList("sign-out starts", "sign-out ends", "reload starts", "reload ends"), steps);
    }
}
