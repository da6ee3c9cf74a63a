/*
 * Colours the action bar from the metadata and places a ForumStatisticsFragment straight into the
 * window's content view. The fragment gets all of the intent's extras as its arguments, so
 * ARG_MODULE_ID reaches it.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.ui.forum.ForumStatisticsFragment;

/**
 * Hosts the statistics screen of the forum module given as ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String actionBarBgColor = ((ApplicationContext) getApplicationContext()).metadataManager.metadata.ActionBarBgColor;
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarBgColor)));
		// On recreation the fragment manager restores the fragment, so it is added only on first
		// creation.
		if (savedInstanceState == null) {
			ForumStatisticsFragment fragment = new ForumStatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
