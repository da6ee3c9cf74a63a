/*
 * One session per module is created by ForumStore.getSession and filled by the store's loads, and
 * the activities read it to decide what to show. Every feature check returns false until a config
 * has been loaded, and only the exact string "1" turns a flag on.
 */
package com.wellaren.model.forum;

/**
 * What the app knows of one forum module: the forum's config and info, and the signed-in user.
 */
public class ForumSession {

	/** The forum's settings; each flag is "1" when on. */
	public static class Config {
		public String signUpEnabled;
		public String memberListEnabled;
		public String guestSearchEnabled;
		public String messageEnabled;
		public String conversationEnabled;
		public String peopleHidden;
	}

	public static class User {
		public String userName;
		public String userId;
		public String avatarUrl;
	}

	public final long moduleId;
	public Config config;
	public User user;
	/** The forum's name. */
	public String forumInfo;

	public ForumSession(long moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * Signed in here means a member has been loaded, not only that the store holds a token.
	 */
	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchAllowed() {
		return config != null && "1".equals(config.guestSearchEnabled);
	}

	public boolean isMessageSupported() {
		return config != null && "1".equals(config.messageEnabled);
	}

	public boolean isConversationSupported() {
		return config != null && "1".equals(config.conversationEnabled);
	}

	public boolean isPeopleHidden() {
		return config != null && "1".equals(config.peopleHidden);
	}
}
