/*
 * Exercises the Uguali (same files) and Invalidi screens under Robolectric with real files in the
 * Music folder of external storage. Pairs and invalid entries are written with DBLocale, and rows
 * are clicked. Songs are played and stopped through the shadow MediaPlayer, and deletions are
 * confirmed in the popup. Backup is on unless a test turns it off, so a deleted file is expected
 * as a copy under MainActivity.Percorso. The database lists are checked after each deletion, and
 * two more tests cover playing again after a song ends and releasing the player on exit.
 */
package com.drameno.sistemamp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The Same files and Invalid screens list, play and delete (with backup). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBassBoostDefaults.class)
public class UgualiInvalidiTest {
	Context ctx = RuntimeEnvironment.getApplication();
	DBLocale dbl = new DBLocale();
	File a, b, c;

	@Before
	public void prepara() throws Exception {
		MP3Prova.Ambiente();
		// With backup on, deleting copies the file first, as backup() expects.
		MainActivity.Backup = "S";
		File dir = new File(Environment.getExternalStorageDirectory(), "Music");
		a = MP3Prova.Crea(new File(dir, "a.mp3"));
		b = MP3Prova.Crea(new File(dir, "b.mp3"));
		c = MP3Prova.Crea(new File(dir, "c.mp3"));
		// Only a and b are made playable; c is listed but never played.
		MP3Prova.Suonabile(a, 1000);
		MP3Prova.Suonabile(b, 1000);
	}

	private Object riga(Activity s, int lista, int i, String chiave) {
		// Each row is a map of columns, and chiave picks one, such as secondo or tipologia.
		return ((Map<?, ?>) ((ListView) s.findViewById(lista)).getAdapter().getItem(i)).get(chiave);
	}

	private void tocca(Activity s, int id) {
		s.findViewById(id).performClick();
	}

	/** Answers OK to the delete popup. */
	private void conferma() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message must match exactly, so any other popup fails here.
		assertEquals("Do you want to delete the selected song?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DataSource sorgente(File f) {
		return DataSource.toDataSource(f.getAbsolutePath());
	}

	private File backup(File f) {
		// The backup keeps the file's full path under Percorso: /m/Music/a.mp3 is expected at
		// Percorso + /m/Music/a.mp3.
		return new File(MainActivity.Percorso + f.getParent(), f.getName());
	}

	private DataSource suona(Activity s, int id, MediaPlayer mp) {
		tocca(s, id);
		assertTrue(mp.isPlaying());
		assertEquals(View.VISIBLE, s.findViewById(R.id.imgFerma).getVisibility());
		// The source is read while playing, so the caller can tell which file the button played.
		DataSource f = shadowOf(mp).getDataSource();
		tocca(s, R.id.imgFerma);
		assertFalse(mp.isPlaying());
		return f;
	}

	@Test
	public void uguali_suonaEdEliminaConBackup() {
		// The lists pair up by index: (a, b), (c, a) and (/x.mp3, /y.mp3), the last naming files
		// that do not exist.
		dbl.ScriveUguali(ctx, Arrays.asList(a.getPath(), c.getPath(), "/x.mp3"),
				Arrays.asList(b.getPath(), a.getPath(), "/y.mp3"));
		Uguali u = Robolectric.buildActivity(Uguali.class).setup().get();
		ListView l = u.findViewById(R.id.lstUguali);
		assertEquals(3, l.getAdapter().getCount());
		assertEquals(b.getPath(), riga(u, R.id.lstUguali, 0, "secondo"));

		l.performItemClick(null, 0, 0);
		// The upper file of the panel is the second one of the pair.
		assertEquals(b.getPath(), ((TextView) u.findViewById(R.id.txtMp3Primo)).getText().toString());
		assertTrue(suona(u, R.id.imgSuona1, u.mediaPlayer).equals(sorgente(b)));
		assertTrue(suona(u, R.id.imgSuona2, u.mediaPlayer).equals(sorgente(a)));

		// The lower delete button removes a, the first file of the pair.
		tocca(u, R.id.imgElimina2);
		conferma();
		assertFalse(a.exists());
		assertTrue(b.exists());
		assertTrue(backup(a).exists());
		// Every pair naming the deleted file is gone.
		assertEquals(1, l.getAdapter().getCount());
		// Pairs come back as first^second.
		assertEquals(Arrays.asList("/x.mp3^/y.mp3"), dbl.RitornaUguali(ctx));
		// With the shown pair gone, the media panel is hidden.
		assertEquals(View.GONE, u.findViewById(R.id.layOggettiMedia).getVisibility());
	}

	@Test
	public void invalidi_tipologiaSuonaEdEliminaConBackup() {
		dbl.AggiungeMP3NonValido(ctx, a.getPath(), "0");
		dbl.AggiungeMP3NonValido(ctx, b.getPath(), "1");
		dbl.AggiungeMP3NonValido(ctx, c.getPath(), "1");
		Invalidi v = Robolectric.buildActivity(Invalidi.class).setup().get();
		// Kind 0 is shown as Size 0 and kind 1 as Invalid MP3.
		assertEquals("Size 0", riga(v, R.id.lstInvalidi, 0, "tipologia"));
		assertEquals("Invalid MP3", riga(v, R.id.lstInvalidi, 1, "tipologia"));

		((ListView) v.findViewById(R.id.lstInvalidi)).performItemClick(null, 1, 1);
		// Row 1 is b, so the upper play button plays b.
		assertTrue(suona(v, R.id.imgSuona1, v.mediaPlayer).equals(sorgente(b)));
		tocca(v, R.id.imgElimina1);
		conferma();
		assertFalse(b.exists());
		assertTrue(backup(b).exists());
		// Only the deleted file's entry goes, not the others of the same kind.
		assertEquals(Arrays.asList(a.getPath() + "^0", c.getPath() + "^1"), dbl.RitornaInvalidi(ctx));
	}

	@Test
	public void invalidi_senzaBackupNonCopia() {
		dbl.AggiungeMP3NonValido(ctx, a.getPath(), "0");
		Invalidi v = Robolectric.buildActivity(Invalidi.class).setup().get();
		// The box starts checked because Backup is S, and this tap turns backup off.
		tocca(v, R.id.chkBackup);
		((ListView) v.findViewById(R.id.lstInvalidi)).performItemClick(null, 0, 0);
		tocca(v, R.id.imgElimina1);
		conferma();
		assertFalse(a.exists());
		assertFalse(backup(a).exists());
		assertEquals(0, ((ListView) v.findViewById(R.id.lstInvalidi)).getAdapter().getCount());
		// The choice is the app's option: the screen opened again keeps it.
		assertFalse(((CheckBox) Robolectric.buildActivity(Invalidi.class).setup().get().findViewById(R.id.chkBackup)).isChecked());
	}

	/** Plays the file shown first to its end, presses Stop, then plays it again. */
	private void finisceESuonaAncora(Activity s, MediaPlayer mp) {
		// As on a device, a call in the wrong state throws.
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		tocca(s, R.id.imgSuona1);
		// Two seconds are enough for the song to end on its own; Stop is then pressed after the
		// end, and a new play must still work without an exception.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(mp.isPlaying());
		tocca(s, R.id.imgFerma);
		suona(s, R.id.imgSuona1, mp);
	}

	@Test
	public void dopoLaFineDelBranoSuonaAncora() {
		// One pair (a, b) and one invalid entry a: the Uguali row shows b above and the Invalidi
		// row shows a, both playable.
		dbl.ScriveUguali(ctx, Arrays.asList(a.getPath()), Arrays.asList(b.getPath()));
		dbl.AggiungeMP3NonValido(ctx, a.getPath(), "1");
		Uguali u = Robolectric.buildActivity(Uguali.class).setup().get();
		((ListView) u.findViewById(R.id.lstUguali)).performItemClick(null, 0, 0);
		finisceESuonaAncora(u, u.mediaPlayer);
		Invalidi v = Robolectric.buildActivity(Invalidi.class).setup().get();
		((ListView) v.findViewById(R.id.lstInvalidi)).performItemClick(null, 0, 0);
		finisceESuonaAncora(v, v.mediaPlayer);
	}

	/** Left through its exit button while a song plays, the Same files screen lets the player go. */
	@Test
	public void uguali_uscitaRilasciaIlLettore() {
		dbl.ScriveUguali(ctx, Arrays.asList(a.getPath()), Arrays.asList(b.getPath()));
		ActivityController<Uguali> c = Robolectric.buildActivity(Uguali.class).setup();
		Uguali u = c.get();
		((ListView) u.findViewById(R.id.lstUguali)).performItemClick(null, 0, 0);
		tocca(u, R.id.imgSuona1);
		tocca(u, R.id.imgUscitaMain);
		// Exit is pressed while b plays, and after the lifecycle ends the player must be in END,
		// that is, released.
		c.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(u.mediaPlayer).getState());
	}
}
