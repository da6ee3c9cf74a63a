/*
 * Sets the native library folder before the application's own start-up runs.
 */
package com.wellaren.context;

/**
 * The application Robolectric makes for the tests and the launch (its Test-prefixed convention).
 * Robolectric leaves the native library folder unset, and Fresco's library loader reads it at start.
 */
public class TestApplicationContext extends ApplicationContext {

	@Override
	public void onCreate() {
		// Must come before super.onCreate, where Fresco.initialize reads it.
		getApplicationInfo().nativeLibraryDir = getApplicationInfo().dataDir;
		super.onCreate();
	}
}
