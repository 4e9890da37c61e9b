/*
 * Hosts the statistics fragment for the module in the intent's ARG_MODULE_ID extra, with a missing
 * extra read as module 0, under the same coloured action bar that MainActivity.show gives the main
 * screen.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.statistics.StatisticsFragment;

/** The statistics of the intent's forum module. */
public class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.show(this, new StatisticsFragment(), getIntent().getLongExtra("ARG_MODULE_ID", 0));
    }
}
