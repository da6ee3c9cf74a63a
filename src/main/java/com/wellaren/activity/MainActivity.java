/*
 * Starts the app on the forum account screen: onCreate colours the action bar from the metadata,
 * adds a ForumAccountFragment for the metadata's forum module to the content frame, and fills the
 * navigation drawer from that module's session. The drawer is refreshed at creation, every time it
 * opens and after a successful sign-in, because the member is loaded in the background and can
 * change while the drawer is closed. The activity and its fragment share the ForumSession that the
 * application's ForumStore keeps for the module.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.romantic.love.letter.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.ui.forum.ForumAccountFragment;

/**
 * The launcher: the account screen of the metadata's forum module, with a drawer that shows who
 * is signed in to it.
 */
public class MainActivity extends AppCompatActivity {

	private ApplicationContext appContext;
	private TextView drawerAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		appContext = (ApplicationContext) getApplicationContext();
		// Color.parseColor throws on a malformed colour string, so a bad ActionBarBgColor fails
		// the launch.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor)));
		drawerAccount = (TextView) findViewById(R.id.drawer_account);
		((DrawerLayout) findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				refreshDrawer();
			}
		});
		// After recreation the fragment manager restores the fragment itself, and adding it again
		// would stack a second account screen in the frame.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putLong("ARG_MODULE_ID", appContext.metadataManager.metadata.ForumModuleId);
			Fragment fragment = new ForumAccountFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		}
		refreshDrawer();
	}

	/** Shows the signed-in user's name, or "Account", and rebuilds the menu, whose search follows the sign-in. */
	public void refreshDrawer() {
		ForumSession session = appContext.forumStore.getSession(appContext.metadataManager.metadata.ForumModuleId);
		drawerAccount.setText(session.isSignedIn() ? session.user.userName : getString(R.string.account));
		invalidateOptionsMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A sign-in (request 3) refreshes the drawer and has the account fragment reload (its request 111).
		if (requestCode == 3 && resultCode == RESULT_OK) {
			refreshDrawer();
			getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(111, resultCode, data);
		}
	}
}
