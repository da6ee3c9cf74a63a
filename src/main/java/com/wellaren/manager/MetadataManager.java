/*
 * Loads metadata.json from the assets once, in the constructor, into the public Metadata fields. A
 * missing file, a malformed document or any missing key throws IllegalStateException, which stops
 * the application from starting.
 */
package com.wellaren.manager;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the app's settings from assets/metadata.json.
 */
public class MetadataManager {

	public static class Metadata {
		/** "DARK" selects the dark layouts. */
		public String PrimaryBgColor;
		public String ActionBarBgColor;
		/** The forum module that MainActivity shows. */
		public long ForumModuleId;
		/** The forum server's address, ending in "/". */
		public String ForumUrl;
	}

	/**
	 * The reference is final but the fields stay writable, and tests change them before starting
	 * an activity.
	 */
	public final Metadata metadata = new Metadata();

	public MetadataManager(Context context) {
		try (InputStream in = context.getAssets().open("metadata.json"); Scanner scanner = new Scanner(in, "UTF-8")) {
			JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
			metadata.PrimaryBgColor = json.getString("PrimaryBgColor");
			metadata.ActionBarBgColor = json.getString("ActionBarBgColor");
			metadata.ForumModuleId = json.getLong("ForumModuleId");
			metadata.ForumUrl = json.getString("ForumUrl");
		} catch (Exception e) {
			throw new IllegalStateException("assets/metadata.json cannot be read", e);
		}
	}
}
