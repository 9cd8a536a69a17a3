/*
 * Fetches a page off the UI thread through DownloadWEBService.Scarica and decodes it as UTF-8.
 * Then, on the UI thread, it passes the text to GestioneMP3.RiempieDatiArtista with PlayerOne.vw
 * and marks PlayerOne.DatiArtistaCaricati.
 */
package com.drameno.sistemamp3;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Downloads an artist's page in the background, started by the constructor, and hands its text
 * to GestioneMP3.RiempieDatiArtista for PlayerOne's WebView. A failure hands "***ERRORE: " and
 * the reason.
 */
public class DownloadArtistaAsincrono extends AsyncTask<Void, Void, String> {
	Context context;
	String Url;

	public DownloadArtistaAsincrono(Context context, String Url, Boolean b, String s) {
		this.context = context;
		this.Url = Url;
		// execute() runs inside the constructor, so each new instance downloads exactly once.
		execute();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return new String(DownloadWEBService.Scarica(Url), "UTF-8");
		} catch (Exception e) {
			return "***ERRORE: " + e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String Testo) {
		GestioneMP3 g = new GestioneMP3();
		g.RiempieDatiArtista(Testo, PlayerOne.vw, context);
		// The flag is set even when Testo holds the error text.
		PlayerOne.DatiArtistaCaricati = true;
	}
}
