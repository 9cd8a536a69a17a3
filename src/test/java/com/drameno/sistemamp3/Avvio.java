/*
 * Walks through the app's screens one after another, starting from the launcher activity. Each
 * screen is built with setup, which runs create, start and resume, and the visible texts of its
 * view tree are printed. The main looper then runs six seconds ahead, and the next activity that
 * screen started becomes the next step. The walk stops when no activity was started or after five
 * screens.
 */
package com.drameno.sistemamp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: Robolectric is the app's host. Resolves the manifest's launcher activity, starts it,
 * follows the activities it starts and prints each screen's name and the texts it shows.
 * Run with: mvn -B test -Dtest=Avvio
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio {
	@Test
	public void avvia() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first matching activity is used; get(0) throws if the manifest declares no launcher.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		// The limit of five ends the walk even if screens keep starting one another.
		for (int screens = 0; next != null && screens < 5; screens++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("== " + cls.getSimpleName());
			// A screen that finished during setup prints only its name.
			if (!a.isFinishing()) Stampa(a.getWindow().getDecorView());
			// Screens that go on by themselves (Splash) do so after their time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			next = shadowOf(a).getNextStartedActivity();
		}
	}

	private static void Stampa(View v) {
		// An invisible view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) Stampa(((ViewGroup) v).getChildAt(i));
		}
	}
}
