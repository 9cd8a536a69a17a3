/*
 * Tests that a phone call pauses PlayerOne's music and that the end of the call resumes it. Each
 * test opens the player through CuffieTest.apri and registers a CallReceiver for phone state
 * changes and outgoing calls. It then sends state broadcasts through CuffieTest.invia, which runs
 * the main looper, so the receiver has acted before each assert.
 */
package com.drameno.sistemamp3;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Phone state broadcasts reach one CallReceiver registered at run time, as MainActivity does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBassBoostDefaults.class)
public class ChiamateTest {
	PlayerOne p;

	@Before
	public void prepara() throws Exception {
		p = CuffieTest.apri(null);
		IntentFilter f = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		f.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		RuntimeEnvironment.getApplication().registerReceiver(new CallReceiver(), f);
	}

	@After
	public void ferma() {
		// Resets the static flag that ends the analyser loop started by the player.
		PlayerOne.started = false;
	}

	private static void stato(String s) {
		// Only the EXTRA_STATE value changes between calls; the number extra is the same each
		// time.
		CuffieTest.invia(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, s).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "3331234567"));
	}

	@Test
	public void chiamataRicevutaFermaLaMusicaELaFineLaRiprende() {
		p.findViewById(R.id.imgPlay).performClick();
		stato(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(PlayerOne.StaSuonando);
		stato(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertFalse(PlayerOne.StaSuonando);
		stato(TelephonyManager.EXTRA_STATE_IDLE);
		// Back to idle after an answered call, the same player is playing again.
		assertTrue(PlayerOne.mediaPlayer.isPlaying());
	}

	@Test
	public void chiamataPersaRiprendeLaMusica() {
		p.findViewById(R.id.imgPlay).performClick();
		stato(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(PlayerOne.StaSuonando);
		// A missed call goes from ringing straight to idle with no offhook state, and it still
		// resumes.
		stato(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(PlayerOne.mediaPlayer.isPlaying());
	}

	@Test
	public void chiamataSenzaMusicaNonFaPartireNulla() {
		// An outgoing call followed by idle must not start playback when nothing was playing
		// before.
		CuffieTest.invia(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "3331234567"));
		stato(TelephonyManager.EXTRA_STATE_OFFHOOK);
		stato(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(PlayerOne.StaSuonando);
	}
}
