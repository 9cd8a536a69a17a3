/*
 * Keeps PlayerOne.CuffieInserite in step with headset plug broadcasts and may stop playback when
 * the headset is unplugged.
 */
package com.drameno.sistemamp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Headset plug receiver registered by PlayerOne: "state" 0 is unplugged, 1 plugged. Unplugging
 * stops the music when the headphones option (MainActivity.Cuffie) is "S".
 */
public class GestoreCuffie extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 comes back when the extra is missing; any value other than 0 or 1 leaves
		// CuffieInserite unchanged.
		int Stato = intent.getIntExtra("state", -1);
		if (Stato == 0) {
			PlayerOne.CuffieInserite = false;
			// Both checks are null-safe, so an unset Cuffie or StaSuonando simply skips the stop.
			if ("S".equals(MainActivity.Cuffie) && Boolean.TRUE.equals(PlayerOne.StaSuonando)) {
				GestioneMusica g = new GestioneMusica();
				g.FermaMusica();
			}
		} else if (Stato == 1) {
			PlayerOne.CuffieInserite = true;
		}
	}
}
