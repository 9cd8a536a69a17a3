/*
 * Offers two ways to fetch an http or https url. Scarica returns the body as bytes and is called
 * directly by DownloadArtistaAsincrono. The constructor writes the same bytes to Ritorno.Dat and
 * blocks its caller until the worker thread ends.
 */
package com.drameno.sistemamp3;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url into MainActivity.Percorso + "/Ritorno.Dat" before the constructor returns. The
 * download runs on a worker thread, which the constructor waits for.
 */
public class DownloadWEBService {
	public DownloadWEBService(Context context, final String Url, Boolean b, String s) {
		final File Ritorno = new File(MainActivity.Percorso, "Ritorno.Dat");
		// Because the old file is deleted first, a Scarica that throws leaves no Ritorno.Dat at
		// all, not one from an earlier call.
		Ritorno.delete();
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					byte[] Dati = Scarica(Url);
					FileOutputStream out = new FileOutputStream(Ritorno);
					out.write(Dati);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		try {
			// Scarica runs on another thread, so the network I/O is not on the calling thread, yet
			// join still makes the caller wait for it.
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the body of the url. Redirects between http and https, which HttpURLConnection does
	 * not follow by itself, are followed here.
	 */
	static byte[] Scarica(String Url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(Url).openConnection();
		// At most 5 hops are followed; if the sixth response is still 3xx, the loop ends and
		// getInputStream is called on it. Location is resolved against the current url, so
		// relative targets work too.
		for (int i = 0; i < 5 && c.getResponseCode() / 100 == 3; i++) {
			URL Nuovo = new URL(c.getURL(), c.getHeaderField("Location"));
			c.disconnect();
			c = (HttpURLConnection) Nuovo.openConnection();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream Dati = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int Letti;
		// The loop ends when read returns 0 or -1.
		while ((Letti = in.read(buffer)) > 0) {
			Dati.write(buffer, 0, Letti);
		}
		in.close();
		c.disconnect();
		return Dati.toByteArray();
	}
}
