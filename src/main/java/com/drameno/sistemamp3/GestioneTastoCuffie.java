/*
 * Handles media-button broadcasts. Only the key-down of the headset hook or the play/pause key
 * acts, and it toggles playback through GestioneMusica according to PlayerOne.StaSuonando.
 */
package com.drameno.sistemamp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media button receiver registered by PlayerOne: the headset button (or play/pause key) stops the
 * music when it is playing, else starts it.
 */
public class GestioneTastoCuffie extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent Evento = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Key-up is ignored, so one press toggles once instead of twice.
		if (Evento == null || Evento.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		int Tasto = Evento.getKeyCode();
		if (Tasto == KeyEvent.KEYCODE_HEADSETHOOK || Tasto == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			GestioneMusica g = new GestioneMusica();
			// Boolean.TRUE.equals treats a null StaSuonando as not playing.
			if (Boolean.TRUE.equals(PlayerOne.StaSuonando)) {
				g.FermaMusica();
			} else {
				g.SuonaMusica(context);
			}
		}
	}
}
