/*
 * Drives each user-facing job end to end through the real activities and fragments: the guest and
 * member account cards, sign-in and its result back to MainActivity, the rows that open forum
 * screens, sign-out with its confirmation, the search and refresh menu items, icon colour from the
 * action bar, and the statistics screen. Screens started with startActivity are read from the
 * application's shadow, while those started for a result come from the host activity's shadow.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.mynetworkplans.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.forum.statistics.ForumAccountFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;

/** The module's jobs, each through the app as it joins itself, against the forum stand-in. */
public class ForumJobsTest extends ForumTestCase {
    /**
     * The account rows a member sees when the forum leaves every flag on, in display order.
     */
    private static final java.util.List<String> MEMBER_ROWS = asList("Messages", "Conversations", "Profile", "Sign out");

    @Test
    public void guestSeesAccountAndForumCardsInTheDarkLayouts() {
        // Set before startMain so the main screen is built with the dark setting.
        app.configManager.config.PrimaryBgColor = "DARK";
        MainActivity main = startMain();
        assertEquals(asList("Sign in", "Sign up"), rows(main, R.id.card_account));
        assertEquals(asList("People", "Statistics"), rows(main, R.id.card_forum));
        View layout = (View) main.findViewById(R.id.card_account).getParent();
        // The card's parent layout must carry the dark theme's background colour.
        assertEquals(main.getColor(R.color.theme_dark_background), ((ColorDrawable) layout.getBackground()).getColor());
    }

    @Test
    public void signInStoresTheCredentialsAndShowsTheMember() {
        MainActivity main = startMain();
        // Sign in is started for a result with request code 3, one of the two codes
        // MainActivity.onActivityResult refreshes on.
        Intent request = tapForResult(main, "Sign in", 3, ForumSignInActivity.class);
        // Reusing the request intent hands the sign-in screen the same ARG_MODULE_ID, so the
        // credentials land on the main screen's module.
        Activity signIn = start(ForumSignInActivity.class, request);
        ((EditText) signIn.findViewById(R.id.user_name)).setText("alice");
        ((EditText) signIn.findViewById(R.id.password)).setText("wonderland");
        signIn.findViewById(R.id.sign_in_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(signIn.isFinishing());

        // Returning RESULT_OK to MainActivity makes it replace the account fragment; idle lets
        // that fragment finish loading before its rows are read.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertEquals(MEMBER_ROWS, rows(main, R.id.card_account));
        View card = main.findViewById(R.id.card_account);
        assertEquals("alice", ((TextView) card.findViewById(R.id.card_header_title)).getText().toString());
        SimpleDraweeView avatar = card.findViewById(R.id.card_header_ico);
        // The avatar view must be asked to load the member's avatar URL as the forum gave it.
        assertEquals(Uri.parse("https://forum.example/avatars/alice.png"), avatar.getController().request);
    }

    /** Taps the account row that the host activity starts its screen from, for a result. */
    private static Intent tapForResult(MainActivity main, String label, int requestCode, Class<? extends Activity> screen) {
        tap(main, R.id.card_account, label);
        // The host records the intent and request code of each activity it started for a result;
        // the next one must be this row's screen.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertOpens(screen, request.intent);
        return request.intent;
    }

    @Test
    public void rowsOpenTheirScreensForTheModule() {
        MainActivity main = startMain();
        // Sign up must use request code 7, the other code that makes MainActivity refresh.
        tapForResult(main, "Sign up", 7, ForumSignUpActivity.class);

        // Credentials are written straight to the store and the cards reloaded, skipping the
        // sign-in screen.
        storeCredentials("alice", "wonderland");
        main.refresh();
        idle();
        Object[][] screens = {{"Messages", ForumMessageActivity.class}, {"Conversations", ForumConversationActivity.class},
                {"Profile", ForumProfileActivity.class}};
        for (Object[] screen : screens) {
            tap(main, R.id.card_account, (String) screen[0]);
            // These screens are started without a result through the application, whose
            // startActivity adds FLAG_ACTIVITY_NEW_TASK, so they are read from the application's
            // shadow.
            assertOpens((Class<? extends Activity>) screen[1], shadowOf(app).getNextStartedActivity());
        }
        // Profile is tapped again because the loop already took its intent; this one must carry
        // the member's name and id.
        tap(main, R.id.card_account, "Profile");
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(7L, profile.getLongExtra("ARG_USER_ID", 0));
        tap(main, R.id.card_forum, "People");
        assertOpens(ForumPeopleActivity.class, shadowOf(app).getNextStartedActivity());
        tap(main, R.id.card_forum, "Statistics");
        assertOpens(ForumStatisticsActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signOutForgetsTheMemberHereAndAtTheForum() {
        storeCredentials("alice", "wonderland");
        MainActivity main = startMain();
        signOut(main);

        ForumAccount account = app.forumService.getAccount(1);
        assertNull(account.user);
        assertNull(app.credentialStore.getUserName(account));
        assertNull(app.credentialStore.getPassword(account));
        // Sign-out must drop the service's cookies and session as well as the stored credentials,
        // and no session may stay open at the forum.
        assertNull(app.forumService.cookies);
        assertNull(app.forumService.session);
        assertFalse(server.sessions.values().stream().anyMatch(Objects::nonNull));
        assertEquals(asList("Sign in", "Sign up"), rows(main, R.id.card_account));

        // hosted by another screen, the account card reloads itself
        storeCredentials("alice", "wonderland");
        // Any AppCompatActivity can host the account card through MainActivity.show; a search
        // screen has no refresh method, so the card must reload itself.
        ForumSearchActivity other = start(ForumSearchActivity.class, null);
        MainActivity.show(other, new ForumAccountFragment(), 1);
        idle();
        signOut(other);
        assertEquals(asList("Sign in", "Sign up"), rows(other, R.id.card_account));
    }

    /** Taps Sign out on the host's account card and confirms it. */
    private static void signOut(Activity host) {
        tap(host, R.id.card_account, "Sign out");
        // Sign out asks for confirmation in a dialog; pressing its positive button carries it out,
        // and idle lets that work finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void searchIsOfferedToMembersAndOpensTheSearchScreen() {
        // A guest's main screen keeps the search item hidden.
        assertFalse(shadowOf(startMain()).getOptionsMenu().findItem(R.id.menu_search).isVisible());

        storeCredentials("alice", "wonderland");
        MenuItem search = shadowOf(startMain()).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        ((SearchView) search.getActionView()).setQuery("kittens", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertOpens(ForumSearchActivity.class, intent);
        assertEquals("kittens", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void refreshReloadsTheCards() {
        MainActivity main = startMain();
        // Credentials stored after the screen loaded as a guest show only once the refresh menu
        // item reloads the cards.
        storeCredentials("alice", "wonderland");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        idle();
        assertEquals(MEMBER_ROWS, rows(main, R.id.card_account));
    }

    @Test
    public void iconsAreWhiteOnADarkBarAndBlackOnALightOne() {
        // Stored credentials make the search item visible, so both icons can be checked.
        storeCredentials("alice", "wonderland");
        // The config's own action bar colour counts as dark, so both icons must be the white ones.
        Menu dark = shadowOf(startMain()).getOptionsMenu();
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(dark.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(dark.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());

        // #FFEB3B weighs 255·299 + 235·587 + 59·114 = 220,916, not below 128,000, so ColorUtils
        // counts it light and the icons must be black.
        app.configManager.config.ActionBarBgColor = "#FFEB3B";
        Menu light = shadowOf(startMain()).getOptionsMenu();
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(light.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(light.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }

    @Test
    public void statisticsScreenShowsTheForumsFiguresInOrder() throws Exception {
        JSONArray posts = new JSONArray();
        for (int i = 0; i < 1200; i++) {
            posts.put("bob");
        }
        // A thread of 1,200 posts pushes the Posts figure into the thousands, so the screen must
        // show it with a grouping comma.
        server.threads.put(new JSONObject().put("title", "Busy").put("posts", posts));
        Activity statistics = start(ForumStatisticsActivity.class, new Intent().putExtra("ARG_MODULE_ID", 1L));
        // The rows must keep this order, each with its figure in the row's value view.
        assertEquals(asList("Threads", "Posts", "Members", "Active members", "Online", "Guests online"),
                rows(statistics, R.id.card_statistics_stats));
        assertEquals(asList("3", "1,204", "3", "2", "1", "1"), texts(statistics, R.id.card_statistics_stats, R.id.row_value));
        tap(statistics, R.id.card_statistics_stats, "Posts");
        // Tapping a row toasts its value exactly as shown.
        assertEquals("1,204", ShadowToast.getTextOfLatestToast());
    }
}
