package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen of the larger app that the forum cards open. */
public class ForumSignUpActivity extends AppCompatActivity {
}
