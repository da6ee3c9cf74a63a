package com.wellaren.activity.forum;

import android.app.Activity;

/** A screen of the larger app, declared so that the account screen can open it. */
public class ForumPeopleActivity extends Activity {
}
