/*
 * Tests the artist page PlayerOne builds for a song's artist. Each test starts a local HttpServer
 * that answers three paths and routes the wikipedia and upload hosts to it through a URL factory.
 * It then opens the player on a song tagged with the artist, waits until DatiArtistaCaricati is
 * set, and checks the Buttami.htm file the WebView loaded.
 */
package com.drameno.sistemamp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Artist data from a stand-in for Wikipedia, a local HttpServer that the wikipedia and
 * upload hosts are sent to (http and https) by a URLStreamHandlerFactory.
 */
@RunWith(RobolectricTestRunner.class)
public class DatiArtistaTest {
	/**
	 * The image src has no scheme, so the player has to add one, and its upload host is sent to
	 * the local server, which answers /pf.jpg.
	 */
	static final String PAGINA = "<html><body><table class=\"infobox vcard plainlist\"><tr><td>"
			+ "<img src=\"//upload.wikimedia.org/pf.jpg\"></td></tr></table><p>An English rock band</p></body></html>";
	/**
	 * Ends in a percent sign with no closing tags, to check that the page's last text is kept as
	 * it is.
	 */
	static final String PAGINA_PERCENTO = "<table class=\"infobox vcard plainlist\"><tr><td>Queen</td></tr></table><p>Share: 100%";
	HttpServer server;

	@Before
	public void avviaServer() throws Exception {
		// Port 0 lets the system choose a free port; it is published below through the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", s -> {
			String dove = s.getRequestURI().getPath();
			byte[] corpo = dove.equals("/wiki/Pink_Floyd") ? PAGINA.getBytes("UTF-8") : dove.equals("/wiki/Queen") ? PAGINA_PERCENTO.getBytes("UTF-8") : dove.equals("/pf.jpg") ? new byte[] { 1, 2, 3 } : null;
			// Any other path, such as the page of "Nobody Here", gets a 404; a length of -1 means
			// no body is sent.
			s.sendResponseHeaders(corpo == null ? 404 : 200, corpo == null ? -1 : corpo.length);
			try (OutputStream out = s.getResponseBody()) {
				if (corpo != null) out.write(corpo);
			}
		});
		server.start();
		// The factory is JVM-wide and can be set only once, while each test class runs in its own
		// Robolectric class loader: it reads the server's port from a system property.
		System.setProperty("wiki.porta", "" + server.getAddress().getPort());
		final URL http = new URL("http://127.0.0.1/"), https = new URL("https://127.0.0.1/");
		try {
			// Returning null for protocols other than http leaves them to the JDK's handlers.
			URL.setURLStreamHandlerFactory(protocollo -> !protocollo.startsWith("http") ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws java.io.IOException {
					// URLs made on http and https (made before the factory) keep the JDK's handlers.
					if (u.getHost().endsWith("wikipedia.org") || u.getHost().startsWith("upload."))
						return new URL(http, "http://127.0.0.1:" + System.getProperty("wiki.porta") + u.getFile()).openConnection();
					// When the spec has the same protocol as the context URL, the new URL takes
					// the context's JDK handler, so this does not loop back into the factory.
					return new URL(u.getProtocol().equals("http") ? http : https, u.toString()).openConnection();
				}
			});
		} catch (Error giaImpostata) {
		}
	}

	@After
	public void fermaServer() {
		server.stop(0);
	}

	/** Opens the player on a song by the artist and waits for the page and its images. */
	private PlayerOne apriEAttendi(String artista) throws Exception {
		// Tags in order: artist, album, title, year.
		File mp3 = MP3Prova.Crea(new File(Environment.getExternalStorageDirectory(), "Musica/a.mp3"), artista, "Album", "Titolo", "1977");
		PlayerOne p = CuffieTest.apri(mp3);
		assertTrue(((CheckBox) p.findViewById(R.id.chkScaricaDatiArtista)).isChecked());
		// Polls for up to about 5 s (200 × 25 ms), running the main looper each time so posted
		// work can finish.
		for (int i = 0; i < 200 && !PlayerOne.DatiArtistaCaricati; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Three more seconds of looper time let the image downloads and the page load complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("file:///" + MainActivity.Percorso + "/Buttami.htm", shadowOf(PlayerOne.vw).getLastLoadedUrl());
		return p;
	}

	private static String mostrato() throws Exception {
		return new String(Files.readAllBytes(new File(MainActivity.Percorso, "Buttami.htm").toPath()), "UTF-8");
	}

	@Test
	public void mostraPaginaEImmagineDellArtista() throws Exception {
		PlayerOne p = apriEAttendi("Pink Floyd");
		File immagine = new File(MainActivity.Percorso + "/ImmArtista/pf.jpg");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(immagine.toPath()));
		assertTrue(mostrato().contains("An English rock band"));
		assertTrue(mostrato().contains("src=\"" + immagine.getPath() + "\""));
		// The same HTML is stored in the database under the artist's name with an underscore for
		// the space, as in the page path.
		assertEquals(mostrato(), new DBLocalePlayer().RitornaDatiArtista(p, "Pink_Floyd"));
	}

	@Test
	public void percentualeInFondoAllaPagina() throws Exception {
		apriEAttendi("Queen");
		assertTrue(mostrato().endsWith("<p>Share: 100%"));
	}

	@Test
	public void paginaMancanteMostraNessunDato() throws Exception {
		apriEAttendi("Nobody Here");
		assertTrue(mostrato().contains("No data found"));
	}
}
