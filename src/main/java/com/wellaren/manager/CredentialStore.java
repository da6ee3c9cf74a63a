/*
 * Keeps one private preferences file whose keys are built from the session's module id, such as
 * user_name_1 and password_1 for module 1, so each module has its own pair.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumSession;

/**
 * The user name and password stored for each forum module. Setting null removes them.
 */
public class CredentialStore {

	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumSession session) {
		return preferences.getString("user_name_" + session.moduleId, null);
	}

	public void setUserName(ForumSession session, String userName) {
		// apply writes to disk asynchronously, but reads in the same process see the new value at
		// once.
		preferences.edit().putString("user_name_" + session.moduleId, userName).apply();
	}

	public String getPassword(ForumSession session) {
		return preferences.getString("password_" + session.moduleId, null);
	}

	public void setPassword(ForumSession session, String password) {
		preferences.edit().putString("password_" + session.moduleId, password).apply();
	}
}
