/*
 * Checks, with Robolectric and real files in a test folder, where an MP3's tags are taken from and
 * what names and folders GestioneMP3.SpostaRinomina builds. A tag scan and the tag editing screen
 * look first in the database, then in the .smp sidecar, then in the MP3 itself. Each test sets the
 * MainActivity static options it needs and builds files with the helpers below. It then checks the
 * file system, the DBLocale records and MainActivity's statics. Two last tests check that writing
 * tags releases its MediaPlayer and that reading an .smp closes the file.
 */
package com.drameno.sistemamp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules the tag jobs rest on: where tags are looked up, and the names and folders SpostaRinomina builds. */
@RunWith(RobolectricTestRunner.class)
public class RegoleTagTest {
	Context c = RuntimeEnvironment.getApplication();
	DBLocale dbl = new DBLocale();
	File dir;

	@Before
	public void prepara() {
		// The folder every test writes into comes from ModificaTagTest.Prepara, which runs before
		// each test.
		dir = ModificaTagTest.Prepara();
	}

	/**
	 * Creates an MP3 named nome in the test folder with the given artist and fixed other tags, and
	 * returns its path; given no tag set, SpostaRinomina names such a file Innuendo.mp3.
	 */
	private String mp3(String nome, String autore) throws Exception {
		return MP3Prova.Crea(new File(dir, nome), autore, "Innuendo", "Innuendo", "1991").getPath();
	}

	private void smp(String mp3, String autore) throws Exception {
		// Writes the .smp sidecar beside the MP3 as one line of fields split by ^!^, the third
		// field being the artist that ControllaSeEsisteSMP reads back as Autore.
		new FileOutputStream(mp3.replace(".mp3", ".smp")).write(("T^!^A^!^" + autore + "^!^1^!^^!^^!^0^!^^!^^!^^!^").getBytes());
	}

	/**
	 * Builds the tag set given to SpostaRinomina or ScriveTag; the duration is always 0.
	 */
	private DatiMP3 dati(String autore, String album, String anno, String traccia, String titolo) {
		DatiMP3 d = new DatiMP3();
		d.Autore = autore;
		d.Album = album;
		d.Anno = anno;
		d.NumeroTraccia = traccia;
		d.Titolo = titolo;
		d.DurataInSeconds = 0;
		return d;
	}

	@Test
	public void scansioneDatabasePoiSmpPoiMP3() throws Exception {
		// zero and tre have only their own MP3 tags, uno also has a database record and an .smp,
		// and due has only an .smp.
		String zero = mp3("zero.mp3", "Mp3"), uno = mp3("uno.mp3", "Mp3"), due = mp3("due.mp3", "Mp3"), tre = mp3("tre.mp3", "Mp3");
		dbl.ScriveTAG(c, uno, "Innuendo", "Db", "", "", "", "Innuendo", "", "0", "", "");
		smp(uno, "Smp");
		smp(due, "Smp");
		// Scan progress is kept in the database: clearing it and saving 1 makes ScannaTAG start at
		// the second path, so zero is never read and has no record (Album ERRORE).
		dbl.EliminaDatiScanTag(c);
		dbl.SalvaDatiScanTag(c, 1);
		TextView tv = new TextView(c);
		// The scan must lower this flag when it ends, so it is raised first.
		MainActivity.StaLeggendoTag = true;
		new LeggeTAG().ScannaTAG(c, Arrays.asList(zero, uno, due, tre), tv);
		// Lets the main looper run for a second so the scan's queued UI updates take place before
		// the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("ERRORE", dbl.LeggeTAG(c, zero).Album);
		// uno keeps its database record, due, which has an .smp, gets no record (Album ERRORE),
		// and only tre gets a record from its MP3 tags.
		assertEquals("Db", dbl.LeggeTAG(c, uno).Autore);
		assertEquals("ERRORE", dbl.LeggeTAG(c, due).Album);
		assertEquals("Mp3", dbl.LeggeTAG(c, tre).Autore);
		// The saved progress ends at 4, the number of paths given.
		assertEquals(4, dbl.RitornaScanTag(c));
		assertFalse(MainActivity.StaLeggendoTag);
		assertEquals(View.GONE, tv.getVisibility());
	}

	@Test
	public void schermataDatabasePoiSmpPoiMP3() throws Exception {
		String uno = mp3("uno.mp3", "Mp3"), due = mp3("due.mp3", "Mp3"), tre = mp3("tre.mp3", "Mp3");
		dbl.ScriveTAG(c, uno, "Innuendo", "Db", "", "", "", "Innuendo", "", "0", "", "");
		smp(uno, "Smp");
		smp(due, "Smp");
		MainActivity.ListaMP3.addAll(Arrays.asList(uno, due, tre));
		ModificaTag a = Robolectric.buildActivity(ModificaTag.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lstMP3);
		// The rows follow due, tre, uno, so the expected artists show the order database, .smp,
		// MP3: due shows its .smp, tre its MP3 tags, and uno its record rather than its .smp.
		String[] attesi = {"Smp", "Mp3", "Db"};
		for (int i = 0; i < 3; i++) {
			lv.performItemClick(null, i, 0);
			assertEquals(attesi[i], ((TextView) a.findViewById(R.id.txtAutoreTag)).getText().toString());
		}
		// Showing due on the screen also stored its .smp tags in the database.
		assertEquals("Smp", dbl.LeggeTAG(c, due).Autore);
	}

	@Test
	public void smistaInArtistaAnnoAlbum() throws Exception {
		// With sorting and year folders on, the file goes to Artist/Year/Album under the
		// destination, each word capitalized and track 3 padded to 03.
		MainActivity.Smista = MainActivity.Anno = "S";
		String f = MP3Prova.Crea(new File(dir, "a.mp3")).getPath();
		smp(f, "x");
		// A cover.jpg beside the MP3 must follow it to the new folder.
		new FileOutputStream(new File(dir, "cover.jpg")).write(new byte[10]);
		new GestioneMP3().SpostaRinomina(c, MainActivity.Destinazione, f, dati("queen", "innuendo", "1991", "3", "the show must go on"));
		String cartella = MainActivity.Destinazione + "/Queen/1991/Innuendo/";
		assertEquals(cartella + "03-The Show Must Go On.mp3", MainActivity.NuovoNomePerEditTag);
		assertTrue(new File(cartella + "03-The Show Must Go On.mp3").exists());
		// The .smp at the new place carries the new tags, queen, not the x written before the
		// move.
		assertEquals("queen", new LeggeTAG().ControllaSeEsisteSMP(cartella + "03-The Show Must Go On.mp3").Autore);
		assertTrue(new File(cartella + "cover.jpg").exists());
		assertFalse(new File(f).exists());
		assertEquals(1, MainActivity.Spostati);
	}

	@Test
	public void sconosciutiSenzaEliminare() throws Exception {
		// With sorting on and Elimina N, the empty artist and album become the Italian placeholder
		// folders, the name gets no track prefix, and the source file stays.
		MainActivity.Smista = "S";
		MainActivity.Lingua = "ITALIANO";
		MainActivity.Elimina = "N";
		File f = MP3Prova.Crea(new File(dir, "a.mp3"));
		new GestioneMP3().SpostaRinomina(c, MainActivity.Destinazione, f.getPath(), dati("", "", "", "", "brano"));
		assertTrue(new File(MainActivity.Destinazione + "/Artista Sconosciuto/Album Sconosciuto/Brano.mp3").exists());
		assertTrue(f.exists());
	}

	@Test
	public void senzaSmistareRinominaSulPostoConContatore() throws Exception {
		String a = mp3("a.mp3", "Queen"), b = mp3("b.mp3", "Queen");
		// With no tag set given, each file is renamed in its own folder from the tags stored for
		// its path; the second file that would get the same name takes the prefix 1_.
		new GestioneMP3().SpostaRinomina(c, MainActivity.Destinazione, a, null);
		new GestioneMP3().SpostaRinomina(c, MainActivity.Destinazione, b, null);
		assertTrue(new File(dir, "Innuendo.mp3").exists());
		assertTrue(new File(dir, "1_Innuendo.mp3").exists());
		assertFalse(new File(a).exists());
		// The database record follows the file to its new name.
		assertEquals("Queen", dbl.LeggeTAG(c, dir + "/1_Innuendo.mp3").Autore);
		// A second run leaves both names as they are
		new GestioneMP3().SpostaRinomina(c, MainActivity.Destinazione, dir + "/Innuendo.mp3", null);
		new GestioneMP3().SpostaRinomina(c, MainActivity.Destinazione, dir + "/1_Innuendo.mp3", null);
		assertArrayEquals(new String[] { "1_Innuendo.mp3", "Innuendo.mp3" }, Arrays.stream(dir.list()).sorted().toArray());
	}

	@Test
	public void barraNeiTagNonFaCartelle() throws Exception {
		String f = mp3("a.mp3", "Queen");
		dbl.ScriveTAG(c, f, "Innuendo", "Queen", "3/12", "", "", "Love/Hate", "", "0", "", "");
		new GestioneMP3().SpostaRinomina(c, MainActivity.Destinazione, f, null);
		// The slashes become underscores, so no subfolder is made; the track is not padded and
		// only the first letter of the title stays upper case, giving 3_12-Love_hate.
		assertTrue(new File(dir, "3_12-Love_hate.mp3").exists());
	}

	@Test
	public void smistaSenzaTitoloNellaCartella() throws Exception {
		MainActivity.Smista = "S";
		String f = MP3Prova.Crea(new File(dir, "03-brano.mp3")).getPath();
		// With an empty title the name comes from the old file name, capitalized, and the track
		// prefix 03 is not added a second time.
		new GestioneMP3().SpostaRinomina(c, MainActivity.Destinazione, f, dati("queen", "innuendo", "", "3", ""));
		String nuovo = MainActivity.Destinazione + "/Queen/Innuendo/03-Brano.mp3";
		assertEquals(nuovo, MainActivity.NuovoNomePerEditTag);
		assertTrue(new File(nuovo).exists());
	}

	@Test
	public void scriveTagRilasciaIlPlayer() throws Exception {
		final List<ShadowMediaPlayer> creati = new ArrayList<ShadowMediaPlayer>();
		// Records the shadow of every MediaPlayer created from here on.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> creati.add(shadow));
		String f = mp3("a.mp3", "Queen");
		// Prepares f + "_" with MP3Prova.Suonabile before the write, for the one player the write
		// creates.
		MP3Prova.Suonabile(new File(f + "_"), 1000);
		// 0 is the success result, and the new artist is read back from the file.
		assertEquals(0, new GestioneMP3().ScriveTag(f, dati("Abba", "Arrival", "1976", "1", "Tiger")));
		assertEquals("Abba", new GestioneMP3().LeggeTagMetodo2(f).Autore);
		assertEquals(1, creati.size());
		// Exactly one player was made, and it reached END, that is, it was released.
		assertEquals(ShadowMediaPlayer.State.END, creati.get(0).getState());
	}

	@Test
	public void smpLettoChiudeIlFile() throws Exception {
		String f = mp3("a.mp3", "Queen");
		smp(f, "Smp");
		// The cast needs a Unix JVM; the count of open descriptors is taken before the reads.
		com.sun.management.UnixOperatingSystemMXBean os = (com.sun.management.UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long aperti = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 100; i++) assertEquals("Smp", new LeggeTAG().ControllaSeEsisteSMP(f).Autore);
		// 100 reads may add fewer than 10 open descriptors, so each read must close the .smp.
		assertTrue(os.getOpenFileDescriptorCount() - aperti < 10);
	}
}
