/*
 * Starts the app as the launcher would, with every permission the manifest requests granted and
 * DeviceProvider answering for contacts. It then draws the first screen into target/screen.png and
 * prints every visible text on it. NATIVE graphics mode makes the drawn bitmap hold real pixels.
 */
package com.tellanor.ringtonemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

/** The start, as the README says. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager packages = app.getPackageManager();
		shadowOf(app).grantPermissions(packages.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		AppTest.DeviceProvider.install("com.android.contacts");
		Intent launch = packages.getLaunchIntentForPackage(app.getPackageName());
		// The activity class is taken from the launch intent, so the run follows whichever
		// activity the manifest marks as the launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		View root = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
		// Idling before drawing lets posted work, such as the ad load, appear in the picture.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		screen.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
		print(root);
	}

	/**
	 * Walks the tree depth first. A shown TextView, buttons included, prints before its children,
	 * and only ViewGroups are descended into.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
