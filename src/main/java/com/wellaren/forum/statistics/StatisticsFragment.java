/*
 * Shows a forum's statistics as one card list, loading them through a background task. When the
 * activity is created, the fragment reads the module id from its arguments, looks up the account,
 * hides the card and empty view, and starts a StatisticsLoadTask; the refresh item and a result
 * with request code 111 start further tasks. The task fetches statistics, loading the forum config
 * first when the account lacks one, and turns each non-null count into a labeled, formatted
 * StatisticsItem. A StatisticsCard then shows them, with header and rows themed by the same
 * PrimaryBgColor setting as the page layout. After each load either the card or the empty view is
 * visible, and the progress bar fades out.
 */
package com.wellaren.forum.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.model.StatisticsItem;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorReporter;
import com.wellaren.service.ForumDataService;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.mynetworkplans.R;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class StatisticsFragment extends Fragment {

    /**
     * Cast from the application context in onCreate; it supplies the config manager and forum
     * service that every later step reads.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the "ARG_MODULE_ID" argument in onActivityCreated; Bundle.getLong yields 0 when
     * that key is missing.
     */
    protected long moduleId;
    /**
     * Account for moduleId; it must be set before a load starts because loadStatistics reads its
     * forumConfig.
     */
    private ForumAccount moduleData;

    /**
     * Latest load task; the refresh item starts a new one only when this is null or finished.
     */
    private StatisticsLoadTask loadTask;

    /**
     * Both views start hidden, and a completed load on an added fragment makes exactly one of them
     * visible.
     */
    private CardViewNative statsCard;
    private TextView emptyView;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View root;
        // Only the exact string "DARK" picks the dark layout; any other value, including a
        // different case, gets the light one.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            root = inflater.inflate(R.layout.forum_statistics_dark, null);

        } else {
            root = inflater.inflate(R.layout.forum_statistics_light, null);
        }
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        moduleId = getArguments().getLong("ARG_MODULE_ID");
        moduleData = appContext.forumService.getAccount(moduleId);

        // Looked up through the activity's hierarchy rather than the fragment's own view.
        statsCard = getActivity().findViewById(R.id.card_statistics_stats);
        statsCard.setVisibility(View.GONE);

        emptyView = getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Started only after moduleId and moduleData are assigned, since the task reads both.
        loadTask = new StatisticsLoadTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem item = menu.findItem(R.id.menu_refresh);
            // parseColor throws on a malformed color string; the catch reports it and the item
            // keeps the icon given by the menu resource.
            int bgColor = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
            // pick the refresh icon that contrasts with the action bar
            if (ColorUtils.getColorIndex(bgColor) == -1) {
                item.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                item.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Prevents overlapping loads from repeated taps: while the current task runs, the
                // tap does nothing.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for this request code whatever resultCode is, so the figures refresh even when
        // that screen was cancelled.
        if (requestCode == 111) {
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    private final class StatisticsLoadTask extends BackgroundTask {

        @Override
        protected final void onPreExecute() {
            try {
                // If the view is gone, the lookup throws and the exception is reported instead of
                // propagating.
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return loadStatistics();
        }

        @Override
        protected final void onPostExecute(Object result) {
            final ForumDataService.Result<ForumStatistics> statistics = (ForumDataService.Result<ForumStatistics>) result;
            // getString and the views need an attached fragment; a result arriving after removal
            // is dropped, and the progress bar is left untouched.
            if (!isAdded()) {
                return;
            }
            if (statistics != null && statistics.success && statistics.data != null) {
                // A default DecimalFormat groups digits by locale: 1234567 becomes "1,234,567" in
                // an English locale.
                DecimalFormat df = new DecimalFormat();
                List<StatisticsItem> stats = new ArrayList<StatisticsItem>();
                // Each count is optional and skipped when null, so rows keep this fixed order of
                // threads, posts, members, active members, online and guests, minus any missing
                // ones.
                if (statistics.data.totalThreads != null) {
                    StatisticsItem stat = new StatisticsItem();
                    stat.label = getString(R.string.total_threads);
                    stat.value = df.format(statistics.data.totalThreads);
                    stats.add(stat);
                }
                if (statistics.data.totalPosts != null) {
                    StatisticsItem stat = new StatisticsItem();
                    stat.label = getString(R.string.total_posts);
                    stat.value = df.format(statistics.data.totalPosts);
                    stats.add(stat);
                }
                if (statistics.data.totalMembers != null) {
                    StatisticsItem stat = new StatisticsItem();
                    stat.label = getString(R.string.total_members);
                    stat.value = df.format(statistics.data.totalMembers);
                    stats.add(stat);
                }
                if (statistics.data.activeMembers != null) {
                    StatisticsItem stat = new StatisticsItem();
                    stat.label = getString(R.string.active_members);
                    stat.value = df.format(statistics.data.activeMembers);
                    stats.add(stat);
                }
                if (statistics.data.totalOnline != null) {
                    StatisticsItem stat = new StatisticsItem();
                    stat.label = getString(R.string.total_online);
                    stat.value = df.format(statistics.data.totalOnline);
                    stats.add(stat);
                }
                if (statistics.data.guestOnline != null) {
                    StatisticsItem stat = new StatisticsItem();
                    stat.label = getString(R.string.guest_online);
                    stat.value = df.format(statistics.data.guestOnline);
                    stats.add(stat);
                }

                // A successful result whose six counts are all null is shown like a failure, with
                // the empty view.
                if (stats.size() > 0) {
                    // stats must be assigned before the card builds its rows in c(), which
                    // iterates the list.
                    StatisticsCard statisticsListCard = new StatisticsCard(appContext);
                    statisticsListCard.stats = stats;
                    statisticsListCard.w();

                    // The first load attaches the card; later loads take the other branch.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(statisticsListCard);
                    } else {
                        statsCard.a(statisticsListCard);
                    }

                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // A null or unsuccessful result hides the card; a toast appears only for a
                // non-empty errorMessage, so a null result from loadStatistics shows just the
                // empty view.
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (statistics != null && statistics.errorMessage != null && statistics.errorMessage.length() > 0) {
                    Toast.makeText(getActivity(), statistics.errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            try {
                // fade out the progress bar
                if (getView() != null) {
                    ProgressBar progressBar = getView().findViewById(R.id.progress);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.fade_out_fast);
                    // The animation leaves the bar's visibility unchanged, so this listener sets
                    // it to GONE when the fade ends.
                    anim.setAnimationListener(new ProgressFadeListener(progressBar));
                    progressBar.startAnimation(anim);
                }
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Returns null instead of throwing when the config or statistics call fails; onPostExecute
         * treats null like an unsuccessful result.
         */
        private ForumDataService.Result<ForumStatistics> loadStatistics() {
            try {
                // When the stored account has no forumConfig, the config is loaded before
                // statistics are requested.
                if (moduleData.forumConfig == null) {
                    appContext.forumService.loadConfig(moduleId);
                }

                return appContext.forumService.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }

            return null;
        }
    }

    final class ProgressFadeListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    public final class StatisticsCard extends a_2 {

        /**
         * Assigned by onPostExecute before rows are built; a null list would make c() throw.
         */
        List<StatisticsItem> stats;
        /**
         * Replaced by a fresh list on every c() call, so rows are rebuilt from the current stats
         * each time.
         */
        private List<c_2> cardRows;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            StatisticsHeader header = new StatisticsHeader(v);
            // The title comes from the statistics string resource; a(View) copies it into the
            // header's title view.
            header.A = getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<c_2> c() {
            cardRows = new ArrayList<c_2>();

            for (StatisticsItem stat : stats) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = stat.label;
                row.value = stat.value;
                // Every row gets the same list icon; only label and value differ.
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                cardRows.add(row);
            }

            return cardRows;
        }

        @Override
        public final View a(c_2 row, View convertView) {
            // The three ids must exist in the item layout returned by d().
            TextView txtName = convertView.findViewById(R.id.row_label);
            TextView txtValue = convertView.findViewById(R.id.row_value);
            ImageView ico = convertView.findViewById(R.id.icon);
            StatisticsRow statsRow = (StatisticsRow) row;
            txtName.setText(statsRow.label);
            // Values longer than 20 characters are cut to their first 19 plus "...": a
            // 25-character value shows as 22 characters, while one of exactly 20 shows in full.
            if (statsRow.value.length() > 20)
                txtValue.setText(statsRow.value.substring(0, 19) + "...");
            else
                txtValue.setText(statsRow.value);
            ico.setImageResource(statsRow.iconRes);
            // Tints the icon with a partly transparent color (alpha 200 of 255) in both themes.
            ico.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int d() {
            // Uses the same exact "DARK" check as onCreateView, so the rows match the page layout.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_statistics_cardwithlist_item_dark;
            else
                return R.layout.forum_statistics_cardwithlist_item_light;
        }

        public final class StatisticsHeader extends it.gmariotti.cardslib.library.a.i {

            /**
             * When null or empty, a(View) hides the header icon.
             */
            public String iconUrl;

            public StatisticsHeader(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView icon = view.findViewById(R.id.card_header_ico);
                    if (null != icon) {
                        // An empty URL hides the icon view instead of leaving a blank slot.
                        if (TextUtils.isEmpty(iconUrl)) {
                            icon.setVisibility(View.GONE);
                        } else {
                            try {
                                // Builds an image controller for the parsed URL, passing in the
                                // icon's current controller; any failure, such as a bad URI, is
                                // reported and the icon is left as it was.
                                com.facebook.drawee.a.a.c_2 builder = com.facebook.drawee.a.a.a_2.a.b();
                                icon.setController(builder.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a())
                                        .a(false).a(icon.getController()).c());
                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                            }
                        }
                    }

                    TextView title = view.findViewById(R.id.card_header_title);
                    if (null != title) {
                        title.setText(this.A);

                        // Title color follows the same theme rule, read from the application's
                        // resources.
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        public final class StatisticsRow extends a_3 {

            public int iconRes;
            public String label;
            public String value;

            public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);
                // Tapping a row toasts its full value, which the list may show cut short.
                a(new d_2() {

                    @Override
                    public final void a(c_2 cardRow) {
                        StatisticsRow currentRow = (StatisticsRow) cardRow;
                        Toast.makeText(appContext, currentRow.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
