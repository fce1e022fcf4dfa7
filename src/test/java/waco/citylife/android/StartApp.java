/*
 * Drives the app from its launcher screen to the main screen and saves a numbered PNG of every
 * screen on the way. start keeps one current activity and repeats the same steps: wait on it, save
 * it, stop if it is a CityLifeActivity, otherwise tap its enter_text view if it has one and take
 * the activity Host.next returns. save draws the window's decor view into a bitmap and writes it
 * to a file.
 */
package waco.citylife.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.LoadingActivity;

/**
 * Starts the app as a phone would: the server stand-in, then the launcher activity of the manifest, on to the main
 * screen. Prints each activity shown and saves a picture of it under target/screens/.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(CityLifeRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.start();
		Activity shown = Host.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		int n = 0;
		while (true) {
			// The condition never holds, so each screen gets the full 1500 limit to settle before
			// it is drawn.
			Host.until(() -> false, 1500);
			save(shown, ++n);
			if (shown instanceof CityLifeActivity) {
				break;
			}
			// A screen without an enter_text view gives null here and is left without a tap.
			View enter = shown.findViewById(R.id.enter_text);
			if (enter != null) {
				enter.performClick();
			}
			shown = Host.next(shown);
		}
	}

	private static void save(Activity activity, int n) throws Exception {
		System.out.println("Shown: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws on a width or
		// height of 0, so the view must have been laid out by now.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The counter orders the files as shown, for example 1-LoadingActivity.png for the first
		// screen.
		try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
