/*
 * Opens the Help, About and Splash screens under Robolectric in each language set through
 * MainActivity.Lingua, and checks their texts, their back buttons and where each goes next. Splash
 * is timed on the main looper. The tests move the clock forward in steps to check the five-second
 * start and the tap that opens the player at once. They also check that leaving the screen holds
 * the start back until it is shown again.
 */
package com.drameno.sistemamp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Help, About and Splash show their texts in both languages and go on. */
@RunWith(RobolectricTestRunner.class)
public class SchermateTest {
	@Before
	public void prepara() {
		// MainActivity.audioManager is a static field; each test starts with it set to the app's
		// AudioManager.
		MainActivity.audioManager = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
	}

	/** Opens cls in language l, checks the text of view id, taps button and expects MainActivity. */
	private void mostraETorna(Class<? extends Activity> cls, String l, int id, String testo, int tasto, String indietro) {
		MainActivity.Lingua = l;
		Activity a = Robolectric.buildActivity(cls).setup().get();
		// Only the start of the text is compared, so the rest may change.
		assertTrue(((TextView) a.findViewById(id)).getText().toString().startsWith(testo));
		TextView b = a.findViewById(tasto);
		assertEquals(indietro, b.getText().toString());
		b.performClick();
		// Back both starts MainActivity and finishes this screen, so the screen does not stay open
		// behind it.
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void helpNelleDueLingue() {
		mostraETorna(Help.class, "INGLESE", R.id.txtHelp1, "The app allows", R.id.cmdIndietroH, "Back");
		mostraETorna(Help.class, "ITALIANO", R.id.txtHelp1, "L'app permette", R.id.cmdIndietroH, "Indietro");
	}

	@Test
	public void aboutNelleDueLingue() {
		mostraETorna(About.class, "INGLESE", R.id.txtTitoloAppl, "MP3 Organizer", R.id.cmdIndietroA, "Back");
		mostraETorna(About.class, "ITALIANO", R.id.txtTitoloAppl, "Sistema MP3", R.id.cmdIndietroA, "Indietro");
	}

	/** The empty ad banner takes no room: Help opened from the main screen shows its back button. */
	@Test
	public void helpDalMenuPrincipaleMostraIlTastoIndietro() {
		MainActivity m = MainActivityTest.avvia();
		m.findViewById(R.id.imgHelpM).performClick();
		Activity a = Robolectric.buildActivity(Help.class, shadowOf(m).getNextStartedActivity()).setup().get();
		// Layout runs when the main looper idles, and the location read below needs it.
		shadowOf(Looper.getMainLooper()).idle();
		View b = a.findViewById(R.id.cmdIndietroH);
		int[] p = new int[2];
		b.getLocationInWindow(p);
		// The button must have a height, start at or below the top of the window and end above its
		// bottom, so it is fully on screen.
		assertTrue(b.getHeight() > 0 && p[1] >= 0 && p[1] + b.getHeight() <= a.getWindow().getDecorView().getHeight());
	}

	private String dopoSplash(Activity a) {
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashProsegueDopoCinqueSecondi() {
		PlayerOne.AvvioDiretto = "N";
		Activity a = Robolectric.buildActivity(Splash.class).setup().get();
		// At 4.9 seconds nothing has started; 100 ms more reach 5 seconds, when MainActivity
		// starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(), dopoSplash(a));
	}

	@Test
	public void splashToccataApreIlPlayerConAvvioDiretto() {
		PlayerOne.AvvioDiretto = "S";
		Activity a = Robolectric.buildActivity(Splash.class).setup().get();
		// With AvvioDiretto S, a tap on the image opens PlayerOne at once.
		a.findViewById(R.id.imgSplash).performClick();
		assertEquals(PlayerOne.class.getName(), dopoSplash(a));
		// The tap cancelled the timed start: nothing else opens later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Left before its time, the splash opens nothing; back on it, it goes on after its time. */
	@Test
	public void splashLasciataNonProsegueFinoAlRitorno() {
		PlayerOne.AvvioDiretto = "N";
		ActivityController<Splash> c = Robolectric.buildActivity(Splash.class).setup();
		c.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		c.restart().resume();
		// Five seconds after coming back are enough for MainActivity to start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(MainActivity.class.getName(), dopoSplash(c.get()));
	}
}
