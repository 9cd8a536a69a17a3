/*
 * Stops the music when a call starts and restarts it when the call ends or is missed, but only if
 * music was playing when the call began. Each start handler copies PlayerOne.StaSuonando into
 * StaS, treating null as false. The end and missed handlers then read StaS and restart playback
 * with MainActivity.context.
 */
package com.drameno.sistemamp3;

import android.content.Context;

import java.util.Date;

public class CallReceiver extends GestioneChiamate {
	Boolean StaS;
	Context context;

	@Override
	protected void onIncomingCallStarted(String number, Date start) {
		// The value is saved before FermaMusica runs, because the end handlers decide from it
		// whether to resume.
		StaS = PlayerOne.StaSuonando;
		if (StaS == null)
			StaS = false;
		if (StaS) {
			GestioneMusica g = new GestioneMusica();
			g.FermaMusica();
		}
	}

	@Override
	protected void onOutgoingCallStarted(String number, Date start) {
		StaS = PlayerOne.StaSuonando;
		if (StaS == null)
			StaS = false;
		if (StaS) {
			GestioneMusica g = new GestioneMusica();
			g.FermaMusica();
		}
	}

	@Override
	protected void onIncomingCallEnded(String number, Date start, Date end) {
		// If no start handler has set StaS on this instance, it is null and counts as not playing,
		// so nothing resumes.
		if (StaS == null)
			StaS = false;
		if (StaS) {
			GestioneMusica g = new GestioneMusica();
			context = MainActivity.context;
			g.SuonaMusica(context);
		}
	}

	@Override
	protected void onOutgoingCallEnded(String number, Date start, Date end) {
		if (StaS == null)
			StaS = false;
		if (StaS) {
			GestioneMusica g = new GestioneMusica();
			context = MainActivity.context;
			g.SuonaMusica(context);
		}
	}

	@Override
	protected void onMissedCall(String number, Date start) {
		// A missed call restarts music only if onIncomingCallStarted saw it playing.
		if (StaS == null)
			StaS = false;
		if (StaS) {
			GestioneMusica g = new GestioneMusica();
			context = MainActivity.context;
			g.SuonaMusica(context);
		}
	}
}
