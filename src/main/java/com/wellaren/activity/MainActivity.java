package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.statistics.ForumAccountFragment;
import com.wellaren.util.ColorUtils;

/** The launcher: the account and forum cards of the config's first forum module. */
public class MainActivity extends AppCompatActivity {
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleId = ((ApplicationContext) getApplication()).configManager.config.forumUrls.keySet().iterator().next();
        refresh();
    }

    /** Shows a fresh account fragment, which loads the account anew. */
    public void refresh() {
        show(this, new ForumAccountFragment(), moduleId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is sign-in's request, 7 sign-up's
        if (resultCode == RESULT_OK && (requestCode == 3 || requestCode == 7)) {
            refresh();
        }
    }

    /** Shows the fragment for the module under an action bar of the config's colour, titled in the colour that contrasts with it. */
    public static void show(AppCompatActivity activity, Fragment fragment, long moduleId) {
        int color = Color.parseColor(((ApplicationContext) activity.getApplication()).configManager.config.ActionBarBgColor);
        ActionBar bar = activity.getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(color));
        SpannableString title = new SpannableString(activity.getTitle());
        title.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(color)), 0, title.length(), 0);
        bar.setTitle(title);

        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", moduleId);
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
