/*
 * Builds the app-wide services once per process, before any activity starts. Fresco is initialised
 * first, and the MetadataManager is built before the ForumStore, which reads the forum address
 * from it on every call.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumStore;
import com.wellaren.manager.MetadataManager;

/**
 * The application: holds the app's metadata, the forum store and the stored credentials.
 */
public class ApplicationContext extends Application {

	public MetadataManager metadataManager;
	public ForumStore forumStore;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		metadataManager = new MetadataManager(this);
		forumStore = new ForumStore(metadataManager);
		credentialStore = new CredentialStore(this);
	}
}
