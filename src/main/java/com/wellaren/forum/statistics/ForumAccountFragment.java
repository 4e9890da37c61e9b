/*
 * Shows a forum module's account screen as two card lists: one for account actions and one for
 * forum sections. onActivityCreated reads the module id, fetches the account from the forum
 * service, hides both cards and starts ForumLoadTask. That task loads the config and user in the
 * background, signing in with stored credentials when the service is not logged in, then builds
 * new ForumAccountCard and ForumInfoCard objects, shows them and fades out the progress bar. Each
 * row's key decides which activity a click opens, always passing the module id as ARG_MODULE_ID.
 * The application, moduleId and account fields are set in onCreate and onActivityCreated and read
 * by every inner class, so the cards and tasks depend on those calls having run first.
 */
package com.wellaren.forum.statistics;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorReporter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.mynetworkplans.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener: submitting a query opens the search screen, while
 * typing and closing return false and leave those events to the view's default handling.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit can only fire after that method
     * has attached this fragment as the listener, so the item is set by then.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;
    /**
     * The load that was started last; refresh reads its status so that a second load is not
     * started while one is running.
     */
    private ForumLoadTask loadTask;
    /**
     * Card host views found in onActivityCreated; every finished load puts freshly built cards
     * into them.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    protected ApplicationContext application;
    /**
     * Read from the fragment arguments and forwarded to every activity this screen opens, and to
     * the forum service calls.
     */
    protected long moduleId;
    /**
     * Fetched once in onActivityCreated; the cards read its sign-in state and config each time
     * they are rebuilt, so the rows shown follow whatever it holds at that moment.
     */
    private ForumAccount account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called, and neither refresh nor search
        // would appear.
        setHasOptionsMenu(true);
        // The application context must be an ApplicationContext, or the cast throws
        // ClassCastException; it supplies the config, the forum service, the credential store and
        // the context used to start activities.
        application = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string DARK selects the dark layout; any other value, including a
        // different case, gives the light one. The cards and headers repeat the same test so their
        // layouts match.
        if (application.configManager.config.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        else
            return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is missing, so a fragment created without
        // ARG_MODULE_ID works against module 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = application.forumService.getAccount(moduleId);

        // Both cards are looked up in the activity's view tree and stay hidden until the first
        // load finishes, so an empty card never shows.
        accountCard = getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // The first load; onPostExecute fills and reveals the two cards.
        loadTask = new ForumLoadTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            // Search is hidden when guests may not search and the user is signed out, or when the
            // host is not MainActivity. Example: guest search off, signed in, hosted by
            // MainActivity gives a visible search item; the same account in another host hides it.
            if ((!account.isGuestSearchEnabled() && !account.isSignedIn()) || !(getActivity() instanceof MainActivity)) {
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);
                // The search action view comes from the inflated menu item, so the cast depends on
                // that item declaring a SearchView.
                searchView = (SearchView) searchItem.getActionView();
                try {
                    // Assumes current activity is the searchable activity
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // When the system search service is available, the view takes its searchable
                    // settings from the current activity's component.
                    SearchManager searchManager = (SearchManager) application.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);

                } catch (Exception e) {
                    // A failure while setting up the search view is only reported; the item stays
                    // visible and the icon tinting below still runs.
                    ErrorReporter.report(e);
                }

                // Icons follow the contrast color of the action bar background: white contrast
                // gives white icons, anything else black. This is only done in the branch where
                // search is visible, so with search hidden the refresh icon keeps the menu's own
                // icon.
                if (ColorUtils.getContrastColor(Color.parseColor(application.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception e) {
            // Also catches a bad ActionBarBgColor, which makes Color.parseColor throw
            // IllegalArgumentException, so the menu still inflates with default icons.
            ErrorReporter.report(e);
        }
    }

    // Refresh reloads the cards unless a load is still running
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when none exists or the last one reports FINISHED; a tap
                // during a running load is ignored.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new ForumLoadTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }
        // Both branches fall through to the superclass, so the item is never reported as consumed
        // here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload; any other result is ignored by this fragment.
        if (requestCode == 111) {
            loadTask = new ForumLoadTask();
            loadTask.execute();
        }
    }

    // OnCloseListener for SearchView
    @Override
    public boolean onClose() {
        // Returning false lets the SearchView carry out its own close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The search screen gets the module id and the raw query text under separate extras.
        Intent intent = new Intent(application, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        application.startActivity(intent);

        // Collapse the action view
        searchItem.collapseActionView();

        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returning false leaves query text changes to the SearchView; nothing is filtered while
        // typing.
        return false;
    }

    /**
     * Forum section card: a header with the forum title and a row per section the user may open.
     */
    public class ForumInfoCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        /**
         * Rebuilt from scratch on every call of the row-building method, so rows never pile up
         * across reloads.
         */
        private List<c_2> rows;

        public ForumInfoCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            // No iconUrl is set on this header, so its image view is always hidden.
            ForumInfoHeader header = new ForumInfoHeader(v);
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected void b() {
            this.a(false);
        }

        @Override
        protected List<c_2> c() {
            // Rows are added in statement order, so People, when present, always comes before
            // Statistics.
            rows = new ArrayList<c_2>();
            // People are listed when guests may see them or the user is signed in
            if (account.forumConfig != null
                    && !account.isRestricted()
                    && ((account.forumConfig.guestPeopleEnabled != null
                    && account.forumConfig.guestPeopleEnabled.equals("1"))
                    || account.isSignedIn())) {
                ForumInfoRow row = new ForumInfoRow(this);
                row.label = getString(R.string.people);
                row.key = "PEOPLE";
                row.iconRes = R.drawable.ic_group_grey600_48dp;
                rows.add(row);
            }

            // Statistics is added unconditionally, so the list always has at least one row.
            ForumInfoRow row = new ForumInfoRow(this);
            row.label = getString(R.string.statistics);
            row.key = "STATISTICS";
            row.iconRes = R.drawable.ic_view_list_grey600_18dp;
            rows.add(row);

            return rows;
        }

        @Override
        public View a(c_2 item, View view) {
            // Binds one row to its view; the view must contain row_label, row_value and icon, or
            // the calls below throw NullPointerException.
            TextView textLabel = view.findViewById(R.id.row_label);
            TextView textValue = view.findViewById(R.id.row_value);
            ImageView image = view.findViewById(R.id.icon);

            //Set text
            ForumInfoRow row = (ForumInfoRow) item;
            textLabel.setText(row.label);
            // No row built here sets value, so the value text is set to null, which a TextView
            // shows as empty.
            textValue.setText(row.value);
            image.setImageResource(row.iconRes);
            // Every icon gets the same fixed tint, with alpha 200 out of 255.
            image.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public int d() {
            //Choose your layout
            if (application.configManager.config.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        public class ForumInfoHeader extends it.gmariotti.cardslib.library.a.i {
            /**
             * ForumInfoCard never sets this, so the header image is hidden.
             */
            public String iconUrl;

            public ForumInfoHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                //Retrieve TextView elements
                if (view == null) return;

                SimpleDraweeView image = view.findViewById(R.id.card_header_ico);
                if (image != null) {
                    // An empty or null URL hides the image instead of leaving a blank slot.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        try {
                            image.setController(com.facebook.drawee.a.a.a_2.a.b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl))
                                            .a())
                                    .a(false)
                                    .a(image.getController())
                                    .c());
                        } catch (Exception e) {
                            // A URL that cannot be parsed or loaded is reported, and the title
                            // below is still set.
                            ErrorReporter.report(e);
                        }
                    } else {
                        image.setVisibility(View.GONE);
                    }
                }
                TextView title = view.findViewById(R.id.card_header_title);
                if (title != null) {
                    // The title text is the value the card assigned to the header before returning
                    // it.
                    title.setText(A);
                    //Set Theme
                    if (application.configManager.config.PrimaryBgColor.equals("DARK"))
                        title.setTextColor(application.getResources().getColor(R.color.theme_dark_title));
                    else
                        title.setTextColor(application.getResources().getColor(R.color.theme_light_title));
                }
            }
        }

        public class ForumInfoRow extends a_3 {
            public String label;
            public String value;
            public int iconRes;
            /**
             * Decides what a click opens; it is compared with equals, so it must not be null, and
             * the card always sets it.
             */
            public String key;

            public ForumInfoRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                init();
            }

            private void init() {
                //OnClick Listener
                a(new d_2() {
                    @Override
                    public void a(c_2 cardRow) {
                        ForumInfoRow row = (ForumInfoRow) cardRow;
                        if (row.key.equals("STATISTICS")) {
                            Intent intent = new Intent(application, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            application.startActivity(intent);
                        } else if (row.key.equals("PEOPLE")) {
                            Intent intent = new Intent(application, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            application.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Account card: a header with the user's name or a generic title, and rows for the actions
     * that fit the current sign-in state.
     */
    public class ForumAccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<c_2> rows;

        public ForumAccountCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            ForumAccountHeader header = new ForumAccountHeader(v);
            // The user name and avatar appear only when signed in with a non-empty user name;
            // otherwise the generic title is used and no iconUrl is set, so the header shows a
            // default avatar.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.A = account.user.userName;
                header.iconUrl = account.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected void b() {
            this.a(false);
        }

        @Override
        protected List<c_2> c() {
            // Order is fixed by the statements below. Example: signed out with signUpEnabled "1"
            // gives Sign in then Sign up; signed in with both messages and conversations enabled
            // gives Messages, Conversations, Profile, Sign out.
            rows = new ArrayList<c_2>();

            if (!account.isSignedIn()) {
                ForumAccountRow row = new ForumAccountRow(this);
                row.label = getString(R.string.sign_in);
                row.key = "SIGNIN";
                row.iconRes = R.drawable.ic_person_grey600_18dp;
                rows.add(row);
            }

            // Sign-up also needs a loaded config whose signUpEnabled is exactly "1"; a missing
            // config hides it.
            if (!account.isSignedIn() && account.forumConfig != null && account.forumConfig.signUpEnabled != null
                    && account.forumConfig.signUpEnabled.equals("1")) {
                ForumAccountRow row = new ForumAccountRow(this);
                row.label = getString(R.string.sign_up);
                row.key = "SIGNUP";
                row.iconRes = R.drawable.ic_person_grey600_18dp;
                rows.add(row);
            }

            // Messages and Conversations each need sign-in plus their own account flag, so one can
            // show without the other.
            if (account.isSignedIn() && account.isMessageEnabled()) {
                ForumAccountRow row = new ForumAccountRow(this);
                row.label = getString(R.string.messages);
                row.key = "MESSAGE";
                row.iconRes = R.drawable.ic_message_grey600_18dp;
                rows.add(row);
            }

            if (account.isSignedIn() && account.isConversationEnabled()) {
                ForumAccountRow row = new ForumAccountRow(this);
                row.label = getString(R.string.conversations);
                row.key = "CONVERSATION";
                row.iconRes = R.drawable.ic_message_grey600_18dp;
                rows.add(row);
            }

            // Profile and Sign out are shown to every signed-in user.
            if (account.isSignedIn()) {
                ForumAccountRow row = new ForumAccountRow(this);
                row.label = getString(R.string.profile);
                row.key = "PROFILE";
                row.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                rows.add(row);
            }

            if (account.isSignedIn()) {
                ForumAccountRow row = new ForumAccountRow(this);
                row.label = getString(R.string.sign_out);
                row.key = "SIGNOUT";
                row.iconRes = R.drawable.ic_person_grey600_18dp;
                rows.add(row);
            }

            return rows;
        }

        @Override
        public View a(c_2 item, View view) {
            // Binds the row the same way as the forum card, with the same null value text and
            // fixed tint.
            TextView textLabel = view.findViewById(R.id.row_label);
            TextView textValue = view.findViewById(R.id.row_value);
            ImageView image = view.findViewById(R.id.icon);

            //Set text
            ForumAccountRow row = (ForumAccountRow) item;
            textLabel.setText(row.label);
            textValue.setText(row.value);
            image.setImageResource(row.iconRes);
            image.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public int d() {
            //Choose your layout
            if (application.configManager.config.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        public class ForumAccountHeader extends it.gmariotti.cardslib.library.a.i {
            public String iconUrl;

            public ForumAccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Unlike the forum header, this one never hides its image: without a URL it shows a
             * theme-specific default avatar.
             */
            @Override
            public void a(View view) {
                //Retrieve TextView elements
                if (view == null) return;

                SimpleDraweeView image = view.findViewById(R.id.card_header_ico);
                if (image != null) {

                    // The try covers both the remote avatar and the default one, so a failure in
                    // either is reported and the title is still set.
                    try {
                        if (!TextUtils.isEmpty(iconUrl)) {
                            image.setController(com.facebook.drawee.a.a.a_2.a.b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl))
                                            .a())
                                    .a(false)
                                    .a(image.getController())
                                    .c());
                        } else {
                            // The default avatar follows the same DARK test as the layouts.
                            if (application.configManager.config.PrimaryBgColor.equals("DARK")) {
                                image.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark)
                                                .a())
                                        .a(false)
                                        .a(image.getController())
                                        .c());
                            } else {
                                image.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light)
                                                .a())
                                        .a(false)
                                        .a(image.getController())
                                        .c());
                            }
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
                TextView title = view.findViewById(R.id.card_header_title);
                if (title != null) {
                    title.setText(A);
                    //Set Theme
                    if (application.configManager.config.PrimaryBgColor.equals("DARK"))
                        title.setTextColor(application.getResources().getColor(R.color.theme_dark_title));
                    else
                        title.setTextColor(application.getResources().getColor(R.color.theme_light_title));
                }
            }
        }

        public class ForumAccountRow extends a_3 {
            public String label;
            public String value;
            public int iconRes;
            /**
             * Compared with equals on click; the card always sets it.
             */
            public String key;

            public ForumAccountRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                init();
            }

            private void init() {
                //OnClick Listener
                a(new d_2() {
                    @Override
                    public void a(c_2 cardRow) {
                        ForumAccountRow row = (ForumAccountRow) cardRow;
                        if (row.key.equals("MESSAGE")) {
                            Intent intent = new Intent(application, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            application.startActivity(intent);
                        } else if (row.key.equals("CONVERSATION")) {
                            Intent intent = new Intent(application, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            application.startActivity(intent);
                        } else if (row.key.equals("SETTINGS")) {
                            Intent intent = new Intent(application, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            application.startActivity(intent);
                        } else if (row.key.equals("PEOPLE")) {
                            Intent intent = new Intent(application, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            application.startActivity(intent);
                        } else if (row.key.equals("PROFILE")) {
                            // Sign-in is checked again at click time because the account can
                            // change after the rows were built; the profile screen gets the user's
                            // name and id.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(application, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                application.startActivity(intent);
                            }
                        } else if (row.key.equals("SIGNIN")) {
                            // Sign-in and sign-up are started on the host activity rather than the
                            // fragment, so their results are delivered to the activity's
                            // onActivityResult with codes 3 and 7.
                            Intent intent = new Intent(application, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 3);
                        } else if (row.key.equals("SIGNUP")) {
                            Intent intent = new Intent(application, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (row.key.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; No closes the dialog and
                            // changes nothing.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The user and the stored credentials are cleared
                                            // before the reload, so the next loadAccount run finds
                                            // no user and reads empty credentials.
                                            account.user = null;
                                            application.credentialStore.setUserName(account, null);
                                            application.credentialStore.setPassword(account, null);

                                            // The server sign-out runs on its own task, started
                                            // just before the reload below, and nothing orders the
                                            // two against each other.
                                            new SignOutTask().execute();

                                            // Another host has no refresh: this fragment reloads itself.
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).refresh();
                                            } else {
                                                loadTask = new ForumLoadTask();
                                                loadTask.execute();
                                            }
                                        }

                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads the config and user off the main thread, then rebuilds both cards on it.
     */
    private class ForumLoadTask extends BackgroundTask {
        @Override
        protected void onPreExecute() {
            try {
                // Shows the progress bar; when the view is already gone the failure is only
                // reported.
                ProgressBar progress = getView().findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        @Override
        protected Object doInBackground() {
            // The Boolean result is not read by onPostExecute, so the cards are rebuilt whether or
            // not the load succeeded.
            return loadAccount();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Skipped when the fragment is no longer attached, since getString and the views would
            // not be usable then.
            if (isAdded()) {
                ForumAccountCard accountListCard = new ForumAccountCard(application);
                accountListCard.w();
                // setCard is called only while the view has no card; later loads take the other
                // branch with the new card.
                if (accountCard.getCard() == null)
                    accountCard.setCard(accountListCard);
                else
                    accountCard.a(accountListCard);
                accountCard.setVisibility(View.VISIBLE);

                ForumInfoCard infoListCard = new ForumInfoCard(application);
                infoListCard.w();
                if (forumCard.getCard() == null)
                    forumCard.setCard(infoListCard);
                else
                    forumCard.a(infoListCard);
                forumCard.setVisibility(View.VISIBLE);

                try {
                    if (getView() != null) {
                        ProgressBar progress = getView().findViewById(R.id.progress);
                        // The bar fades out and is hidden only when the animation ends, through
                        // HideProgressListener.
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        anim.setAnimationListener(new HideProgressListener(progress));
                        progress.startAnimation(anim);
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Each step runs only when needed: the config when it is missing, the user when it is
         * missing, and sign-in only when the service is not already logged in. Any exception is
         * reported and makes the method return false.
         */
        private Boolean loadAccount() {
            try {
                if (account.forumConfig == null)
                    application.forumService.loadConfig(moduleId);
                if (account.user == null) {
                    if (!application.forumService.isLoggedIn()) {
                        // Sign in
                        String userName = application.credentialStore.getUserName(account);
                        String password = application.credentialStore.getPassword(account);

                        // Sign-in uses whatever the credential store returns for this account,
                        // including the values cleared at sign-out.
                        application.forumService.logIn(userName, password);
                    }
                    application.forumService.loadUser(moduleId);
                }

            } catch (Exception ex) {
                ErrorReporter.report(ex);
                return false;
            }
            return true;
        }
    }

    /**
     * Hides the progress bar once its fade-out animation has finished.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // GONE is set at the end rather than the start, so the bar stays visible for the whole
            // fade.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Logs out on the server and drops the service's session data off the main thread.
     */
    private class SignOutTask extends BackgroundTask {
        private boolean result;

        @Override
        protected Object doInBackground() {
            // Cookies and session are cleared whatever logOut returns, so the service is left
            // signed out locally either way.
            result = application.forumService.logOut(moduleId);
            application.forumService.cookies = null;
            application.forumService.session = null;
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // The post-execute step only checks that the fragment is still attached and does
                // nothing else.
                if (!isAdded())
                    return;

            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
