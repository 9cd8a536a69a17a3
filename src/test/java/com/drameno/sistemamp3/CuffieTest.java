/*
 * Tests PlayerOne's reaction to unplugging the headphones and to the headset button, sent as
 * broadcasts. apri prepares one song file and sets MainActivity's static settings, which PlayerOne
 * reads when it is built. It also gives the microphone a slow fake source and builds the activity,
 * so its receivers are registered. invia sends a broadcast and runs the main looper, so onReceive
 * has run before the asserts. Other test classes reuse apri and invia.
 */
package com.drameno.sistemamp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** Headphones unplugged and the headset button, through the receivers PlayerOne registers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBassBoostDefaults.class)
public class CuffieTest {
	/** Opens the player on one playable song (untagged unless mp3 is given): the headphones option is on. */
	static PlayerOne apri(File mp3) throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		if (mp3 == null) mp3 = MP3Prova.Crea(new File(ext, "Musica/Canzone.mp3"));
		MP3Prova.Suonabile(mp3, 60000);
		MP3Prova.Ambiente();
		new File(MainActivity.Percorso).mkdirs();
		// Source and destination both point to the song's folder, and the list holds that one
		// song.
		MainActivity.Origine = MainActivity.Destinazione = mp3.getParent();
		// "S" turns the headphones option on, so unplugging stops playback.
		MainActivity.Cuffie = "S";
		MainActivity.VisuaSplash = "N";
		MainActivity.ListaMP3 = new ArrayList<String>(Arrays.asList(mp3.getPath()));
		// the spectrum analyser reads the microphone: samples come at a microphone's pace
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] a, int da, int quanti, boolean b) {
				try { Thread.sleep(40); } catch (InterruptedException e) { }
				// Every requested sample is reported as read and the array is left as it is; the
				// 40 ms sleep paces the reads.
				return quanti;
			}
		});
		return Robolectric.buildActivity(PlayerOne.class).setup().get();
	}

	@After
	public void ferma() {
		PlayerOne.started = false; // ends the analyser's background loop
	}

	static void invia(Intent i) {
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * State 0 of ACTION_HEADSET_PLUG means the headphones were unplugged.
	 */
	private static final Intent STACCATE = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);

	@Test
	public void staccareLeCuffieFermaLaMusica() throws Exception {
		apri(null).findViewById(R.id.imgPlay).performClick();
		assertTrue(PlayerOne.mediaPlayer.isPlaying());
		invia(STACCATE);
		assertFalse(PlayerOne.StaSuonando);
		assertFalse(PlayerOne.CuffieInserite);
		// Unplugging releases the player, leaving mediaPlayer null rather than paused.
		assertNull(PlayerOne.mediaPlayer);
	}

	@Test
	public void conOpzioneCuffieSpentaLaMusicaContinua() throws Exception {
		PlayerOne p = apri(null);
		// Clicking the checkbox turns the option to "N", so the same broadcast is then ignored.
		p.findViewById(R.id.chkCuffie).performClick();
		assertEquals("N", MainActivity.Cuffie);
		p.findViewById(R.id.imgPlay).performClick();
		invia(STACCATE);
		assertTrue(PlayerOne.StaSuonando);
		assertTrue(PlayerOne.mediaPlayer.isPlaying());
	}

	@Test
	public void tastoCuffieAvviaEFerma() throws Exception {
		apri(null);
		// The same ACTION_DOWN intent is sent twice: the first press starts playback and the
		// second stops it.
		Intent tasto = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		invia(tasto);
		assertTrue(PlayerOne.mediaPlayer.isPlaying());
		invia(tasto);
		assertFalse(PlayerOne.StaSuonando);
	}
}
