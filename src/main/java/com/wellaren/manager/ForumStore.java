/*
 * Every request goes through call, which builds a form body, posts it and parses the whole reply
 * as one JSON object. The public methods copy fields from that object into a ServiceResult or into
 * the module's ForumSession. The token and member id that signIn sets are held once for the whole
 * store and shared by all modules, while config, info and user are kept per module. loadUser and
 * signOut send that token, so they reach the server only after a successful signIn.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.util.ErrorLogger;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The client of the forum server named by the metadata's ForumUrl: each call is a form POST to
 * ForumUrl + action, answered with a JSON object. Keeps one ForumSession per module and the
 * server's sign-in session.
 */
public class ForumStore {

	/**
	 * success is false, and message and data are null, unless the reply sets them; data is filled
	 * only on success.
	 */
	public static class ServiceResult<T> {
		public boolean success;
		public String message;
		public T data;
	}

	/** The server's session token while signed in. */
	public String sessionState;
	/** The signed-in member's id. */
	public String sessionData;

	private final MetadataManager metadataManager;
	/**
	 * Holds one session per module id for the life of the store; nothing is ever removed.
	 */
	private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();

	public ForumStore(MetadataManager metadataManager) {
		this.metadataManager = metadataManager;
	}

	/**
	 * Synchronized because background tasks and the main thread both ask for sessions. The first
	 * request for an id creates its session, and later requests return the same object.
	 */
	public synchronized ForumSession getSession(long moduleId) {
		ForumSession session = sessions.get(moduleId);
		if (session == null) {
			session = new ForumSession(moduleId);
			sessions.put(moduleId, session);
		}
		return session;
	}

	/**
	 * The store counts as signed in by its token and member id, while ForumSession.isSignedIn
	 * looks at the loaded user, so the two can differ until loadUser runs.
	 */
	public boolean isSignedIn() {
		return sessionState != null && sessionData != null;
	}

	public void loadConfig(long moduleId) throws Exception {
		JSONObject json = call("config");
		ForumSession.Config config = new ForumSession.Config();
		// A missing flag becomes null, which ForumSession's checks read as off.
		config.signUpEnabled = json.optString("signUpEnabled", null);
		config.memberListEnabled = json.optString("memberListEnabled", null);
		config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
		config.messageEnabled = json.optString("messageEnabled", null);
		config.conversationEnabled = json.optString("conversationEnabled", null);
		config.peopleHidden = json.optString("peopleHidden", null);
		getSession(moduleId).config = config;
	}

	/** A refused sign-in, or one the server could not be asked, leaves the store signed out. */
	public ServiceResult<Void> signIn(String userName, String password) {
		ServiceResult<Void> result = new ServiceResult<Void>();
		try {
			JSONObject json = call("login", "user", userName, "password", password);
			result.success = json.optBoolean("success");
			result.message = json.optString("message", null);
			if (result.success) {
				sessionState = json.getString("token");
				sessionData = json.getString("userId");
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
			result.message = e.getMessage();
		}
		return result;
	}

	/** Sets the session's user to the signed-in member, or to null. */
	public void loadUser(long moduleId) throws Exception {
		ForumSession session = getSession(moduleId);
		// Cleared first, so a refused lookup or a thrown error leaves the session with no user.
		session.user = null;
		if (isSignedIn()) {
			JSONObject json = call("user", "token", sessionState);
			if (json.optBoolean("success")) {
				ForumSession.User user = new ForumSession.User();
				user.userName = json.getString("userName");
				user.userId = json.getString("userId");
				user.avatarUrl = json.optString("avatarUrl", null);
				session.user = user;
			}
		}
	}

	/** Ends the session on the server; true when the server ended one. */
	public boolean signOut(long moduleId) {
		try {
			// The && skips the request and returns false when there is no token.
			return isSignedIn() && call("logout", "token", sessionState).optBoolean("success");
		} catch (Exception e) {
			ErrorLogger.log(e);
			return false;
		}
	}

	public void loadForumInfo(long moduleId) throws Exception {
		getSession(moduleId).forumInfo = call("info").getString("name");
	}

	public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws Exception {
		JSONObject json = call("statistics");
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		result.success = json.optBoolean("success");
		result.message = json.optString("message", null);
		if (result.success) {
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = number(json, "totalThreads");
			statistics.totalPosts = number(json, "totalPosts");
			statistics.totalMembers = number(json, "totalMembers");
			statistics.activeMembers = number(json, "activeMembers");
			statistics.totalOnline = number(json, "totalOnline");
			statistics.guestOnline = number(json, "guestOnline");
			result.data = statistics;
		}
		return result;
	}

	/**
	 * An absent key gives null, not 0: a reply with totalOnline 1 gives 1L, and one without it
	 * gives null. optLong returns 0 for a value that is not a number.
	 */
	private static Long number(JSONObject json, String key) {
		return json.has(key) ? json.optLong(key) : null;
	}

	/** Posts the non-null parameters (name, value, ...) to the action and reads the JSON answer. */
	private JSONObject call(String action, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		// Parameters come in name and value pairs. A trailing name without a value is ignored, and
		// a null value drops its pair, so call("login", "user", "anna", "password", null) posts
		// user=anna&.
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
			}
		}
		// ForumUrl ends in a slash, so the action is appended as the last path segment.
		HttpURLConnection connection = (HttpURLConnection) new URL(metadataManager.metadata.ForumUrl + action).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// getInputStream throws on an error status, and the \A delimiter reads the whole reply as
		// one token; an empty reply throws from next.
		try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}
}
