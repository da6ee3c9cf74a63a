/*
 * The launch intent comes from the package manager, so the screen started is whatever the manifest
 * marks as launcher. Each screen is built through setup, polled until its progress view is hidden,
 * then drawn and dumped. The qualifiers fix the screen at 360 by 640 dp at xhdpi, which is 720 by
 * 1280 pixels, and native graphics mode makes the drawing produce real pixels.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.romantic.love.letter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a test: starts the app's launcher activity in Robolectric against the forum server of
 * metadata.json, waits for its loads, and writes what the screen shows to target/NAME.png and
 * target/NAME.txt, NAME being the activity's. With -Dtap=LABEL it then taps the row LABEL and shows
 * the screen that opens. Run: mvn -q test -Dtest=LaunchApp [-Dtap=Statistics]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		String tap = System.getProperty("tap");
		if (tap != null) {
			View row = find(activity.getWindow().getDecorView(), tap);
			// The label found is usually not the click target, so the walk goes up to the first
			// clickable ancestor; an unknown label leaves row null and fails here.
			while (!row.isClickable()) {
				row = (View) row.getParent();
			}
			row.performClick();
			// The next recorded intent is started and shown the same way as the first screen.
			show(shadowOf(app).getNextStartedActivity());
		}
	}

	/** Starts the activity, waits until its spinner is gone, and writes what it shows. */
	private static Activity show(Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Up to 500 rounds of 10 ms, about 5 seconds. Idling the main looper runs the posts that
		// background tasks leave for it. The layout must contain a view with id progress.
		for (int i = 0; i < 500 && activity.findViewById(R.id.progress).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String name = "target/" + activity.getClass().getSimpleName();
		try (OutputStream out = new FileOutputStream(name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder dump = new StringBuilder();
		dump(screen, "", dump);
		try (OutputStream out = new FileOutputStream(name + ".txt")) {
			out.write(dump.toString().getBytes("UTF-8"));
		}
		System.out.print(name + ".png:\n" + dump);
		return activity;
	}

	/**
	 * Searches depth-first and returns the first TextView whose text matches exactly, or null.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** One line a shown view: its class, and its text where it has one. */
	private static void dump(View view, String indent, StringBuilder out) {
		// Gone and invisible views are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		out.append(indent).append(view.getClass().getSimpleName());
		if (view instanceof TextView) {
			out.append(" \"").append(((TextView) view).getText()).append('"');
		}
		out.append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level indents by two more spaces.
				dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
			}
		}
	}
}
