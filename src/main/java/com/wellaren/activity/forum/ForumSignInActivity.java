/*
 * Reads the name and password when the button is tapped and runs a SignInTask. On the background
 * thread the task signs in through the shared ForumStore and, if the server accepts, loads the
 * member into the module's session. Back on the main thread it stores the credentials for that
 * module and finishes, which MainActivity receives as request 3.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.romantic.love.letter.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumStore;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

/**
 * Signs in to the forum module given as ARG_MODULE_ID and loads the member. On success the
 * credentials are stored and the result is RESULT_OK; a refusal shows the server's message.
 */
public class ForumSignInActivity extends AppCompatActivity {

	private ApplicationContext appContext;
	private long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		// Without the extra the module id is 0, so the session and the stored credentials then
		// belong to module 0.
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		// Each tap starts a new task, and BackgroundTask's single thread runs repeated taps one
		// after another.
		findViewById(R.id.sign_in_button).setOnClickListener(view -> new SignInTask(
				((EditText) findViewById(R.id.sign_in_user_name)).getText().toString(),
				((EditText) findViewById(R.id.sign_in_password)).getText().toString()).execute());
	}

	private final class SignInTask extends BackgroundTask {

		private final String userName;
		private final String password;

		SignInTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected Object doInBackground() {
			ForumStore.ServiceResult<Void> result = appContext.forumStore.signIn(userName, password);
			// signIn catches its own failures, so only loadUser can throw here; a failed member
			// load is logged and the sign-in still counts as successful.
			try {
				if (result.success) {
					appContext.forumStore.loadUser(moduleId);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			ForumStore.ServiceResult<?> signIn = (ForumStore.ServiceResult<?>) result;
			if (signIn.success) {
				ForumSession session = appContext.forumStore.getSession(moduleId);
				appContext.credentialStore.setUserName(session, userName);
				appContext.credentialStore.setPassword(session, password);
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(ForumSignInActivity.this, signIn.message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
		}
	}
}
