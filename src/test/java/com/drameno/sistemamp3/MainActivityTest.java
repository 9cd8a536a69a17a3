/*
 * Drives MainActivity through Robolectric. It covers routing through Splash on start, options
 * stored in the local database and read back by a fresh instance, folder scanning and refresh, and
 * the Execute run that sorts files and records duplicates and invalid ones. It also covers tag
 * clearing, the language switch and the buttons that open other screens. Most tests call avvia to
 * get past the first start, then conOrigine to point the app at a folder of files made by
 * MP3Prova. MainActivity statics such as ListaMP3 carry results between instances, and Execute
 * results appear only after the main looper has run its queued work.
 */
package com.drameno.sistemamp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Robolectric's external storage folder; every test file is created under it.
	 */
	File sd = Environment.getExternalStorageDirectory();

	/** The first start of a process goes to Splash (on by default); the next one shows the main screen. */
	static MainActivity avvia() {
		Robolectric.buildActivity(MainActivity.class).setup();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Stores the source folder and starts the main screen again, which reads its MP3s. */
	MainActivity conOrigine(File cartella) {
		// The stored MP3 list is dropped as well, so the count the new instance shows reflects the
		// folder just stored.
		new DBLocale().CambiaPercorsoOrigine(RuntimeEnvironment.getApplication(), cartella.getPath());
		new DBLocale().EliminaListaMP3(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void clic(MainActivity a, int id) {
		a.findViewById(id).performClick();
	}

	static String testo(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void avvioPassaPerSplashPoiSchermataPrincipale() {
		MainActivity.GiaAvviato = false; // a new process (statics outlive a test)
		// Chiamate is reset together with GiaAvviato so this start behaves like a process's first;
		// the receiver count at the end then expects exactly one CallReceiver.
		MainActivity.Chiamate = null;
		MainActivity primo = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first start must hand over to Splash and finish itself rather than show the main
		// screen.
		assertEquals(Splash.class.getName(), shadowOf(primo).getNextStartedActivity().getComponent().getClassName());
		assertTrue(primo.isFinishing());
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("MP3: 0", testo(a, R.id.txtRilevati));
		assertEquals("Start", testo(a, R.id.txtTestoTastoE));
		// Counting receivers of type CallReceiver checks that two starts did not register it
		// twice.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver instanceof CallReceiver).count());
	}

	@Test
	public void opzioneSpuntataSalvataERiletta() {
		MainActivity a = avvia();
		// A fresh database has the year option off. One click stores "S" in the static, and the
		// next instance reads it back as checked.
		assertFalse(((CheckBox) a.findViewById(R.id.chkAnno)).isChecked());
		clic(a, R.id.chkAnno);
		assertEquals("S", MainActivity.Anno);
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((CheckBox) b.findViewById(R.id.chkAnno)).isChecked());
	}

	@Test
	public void scaricaCopertineSoloPRO() {
		MainActivity a = avvia();
		// Without the PRO version the box refuses to stay checked and a dialog mentions PRO.
		clic(a, R.id.chkScarica);
		assertFalse(((CheckBox) a.findViewById(R.id.chkScarica)).isChecked());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("PRO"));
	}

	@Test
	public void refreshContaIlNuovoMP3() throws Exception {
		avvia();
		// The file exists before conOrigine, so the first scan already counts it.
		MP3Prova.Crea(new File(sd, "Musica/a.mp3"));
		MainActivity a = conOrigine(new File(sd, "Musica"));
		assertEquals("MP3: 1", testo(a, R.id.txtRilevati));
		// The second file sits in a subfolder and has an upper-case extension. The count of 2
		// therefore shows that refresh walks subfolders and matches ".MP3" too.
		MP3Prova.Crea(new File(sd, "Musica/Sub/b.MP3"));
		clic(a, R.id.imgRefresh);
		assertEquals("MP3: 2", testo(a, R.id.txtRilevati));
		assertEquals(2, MainActivity.ListaMP3.size());
	}

	@Test
	public void senzaOrigineOrigineERefreshAvvisano() {
		MainActivity a = avvia();
		// avvia never stored a source, so both buttons must show the same warning.
		for (int tasto : new int[] {R.id.imgImpostaOrigine, R.id.imgRefresh}) {
			clic(a, tasto);
			assertEquals("Set the source folder first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// With no source chosen, the destination equals the app's Percorso.
		assertEquals(MainActivity.Percorso, MainActivity.Destinazione);
	}

	@Test
	public void modificheDiEditTagRestanoDopoUscita() throws Exception {
		File m = new File(sd, "Musica");
		MP3Prova.Crea(new File(m, "a.mp3"));
		MP3Prova.Crea(new File(m, "b.mp3"));
		avvia();
		MainActivity a = conOrigine(m);
		clic(a, R.id.imgTag);
		// The editor is built from the Intent the main screen started, so it receives exactly what
		// MainActivity passes.
		ModificaTag t = Robolectric.buildActivity(ModificaTag.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView l = t.findViewById(R.id.lstMP3);
		// Deletes the second row, then renames the first; each action waits for its dialog's OK
		// through ModificaTagTest.ok.
		l.performItemClick(null, 1, 0);
		t.findViewById(R.id.imgEliminaMP3).performClick();
		ModificaTagTest.ok();
		l.performItemClick(null, 0, 0);
		t.findViewById(R.id.imgRinominaMP3).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("nuovo.mp3");
		ModificaTagTest.ok();
		// Leaving the editor starts MainActivity. Building that activity from the Intent checks
		// that the returned screen keeps both the deletion and the rename.
		t.findViewById(R.id.imgUscitaTag).performClick();
		MainActivity b = Robolectric.buildActivity(MainActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
		assertEquals("MP3: 1", testo(b, R.id.txtRilevati));
		assertEquals(Arrays.asList(m + "/nuovo.mp3"), MainActivity.ListaMP3);
	}

	@Test
	public void eseguiSmistaPerArtistaEAlbum() throws Exception {
		File m = new File(sd, "Musica");
		// Both files are tagged and registered as playable, lasting one and two seconds.
		MP3Prova.Suonabile(MP3Prova.Crea(new File(m, "x.mp3"), "Queen", "Jazz", "Mustapha", "1978"), 1000);
		MP3Prova.Suonabile(MP3Prova.Crea(new File(m, "y.mp3"), "Guns N' Roses", "Use Your Illusion", "Don't Cry", "1991"), 2000);
		avvia();
		MainActivity a = conOrigine(m);
		// With a source already stored, this button makes that source the destination too, which
		// is why the sorted files end up under m.
		clic(a, R.id.imgImpostaOrigine);
		clic(a, R.id.imgEsegue);
		// Execute completes through queued main-looper work; one simulated second lets it finish
		// before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(new File(m, "Queen/Jazz/Mustapha.mp3").exists());
		assertTrue(new File(m, "Guns N' Roses/Use Your Illusion/Don't Cry.mp3").exists());
		// Tags with apostrophes read back as they were written.
		DatiMP3 d = new DBLocale().LeggeTAG(a, m + "/Guns N' Roses/Use Your Illusion/Don't Cry.mp3");
		assertEquals("Guns N' Roses", d.Autore);
		assertEquals("Don't Cry", d.Titolo);
		// The original name is gone and the count stays at 2, so sorting moves files rather than
		// copying them.
		assertFalse(new File(m, "x.mp3").exists());
		assertEquals("MP3: 2", testo(a, R.id.txtRilevati));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Moved: 2"));
	}

	@Test
	public void eseguiTrovaUgualiENonValidi() throws Exception {
		File m = new File(sd, "Musica");
		// a.mp3 and b/a.mp3 have identical bytes and names, which makes one pair of same files.
		// c.mp3 is never made playable, and vuoto.mp3 is empty.
		MP3Prova.Suonabile(MP3Prova.Crea(new File(m, "a.mp3")), 1000);
		MP3Prova.Suonabile(MP3Prova.Crea(new File(m, "b/a.mp3")), 1000);
		MP3Prova.Crea(new File(m, "c.mp3"));
		new File(m, "vuoto.mp3").createNewFile();
		avvia();
		MainActivity a = conOrigine(m);
		// Rename-by-tag is on, yet the untagged a.mp3 is still in place afterwards.
		clic(a, R.id.chkRinTag);
		clic(a, R.id.imgEsegue);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		DBLocale dbl = new DBLocale();
		assertEquals(1, dbl.QuantiUguali(a));
		// Invalid entries are stored as path^code: the empty file gets 0 and the unplayable one
		// gets 1.
		assertTrue(dbl.RitornaInvalidi(a).contains(new File(m, "vuoto.mp3").getPath() + "^0"));
		assertTrue(dbl.RitornaInvalidi(a).contains(new File(m, "c.mp3").getPath() + "^1"));
		assertTrue(new File(m, "a.mp3").exists());
	}

	@Test
	public void eseguiLasciaGliUgualiDoveSono() throws Exception {
		File m = new File(sd, "Musica");
		// The copy is taken after tagging, so both files are byte-identical.
		File q = MP3Prova.Crea(new File(m, "q.mp3"), "Queen", "Jazz", "Mustapha", "1978");
		File copia = new File(m, "Copia/q.mp3");
		copia.getParentFile().mkdirs();
		Files.copy(q.toPath(), copia.toPath());
		MP3Prova.Suonabile(q, 1000);
		MP3Prova.Suonabile(copia, 1000);
		MainActivity a = avvia();
		// The destination is stored through the first instance; the new instance that conOrigine
		// builds reads it back.
		new DBLocale().CambiaPercorsoDestinazione(a, new File(sd, "Ordinati").getPath());
		a = conOrigine(m);
		clic(a, R.id.imgEsegue);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Same files: 1"));
		// Each RitornaUguali row joins its paths with "^". Every path in the first row must still
		// exist, so duplicates are reported but neither moved nor deleted.
		for (String f : new DBLocale().RitornaUguali(a).get(0).split("\\^")) {
			assertTrue(f, new File(f).exists());
		}
	}

	@Test
	public void pulisceTagSvuotaDatiTAG() {
		MainActivity a = avvia();
		DBLocale dbl = new DBLocale();
		// A tag row for a path that needs no real file, plus a stored scan count of 5; clearing
		// tags must empty both.
		dbl.ScriveTAG(a, "/x.mp3", "Album", "Autore", "1", "", "", "Titolo", "", "0", "", "");
		dbl.SalvaDatiScanTag(a, 5);
		clic(a, R.id.imgEliminaTag);
		// LeggeTAG reports "ERRORE" in Album once the row is gone.
		assertEquals("ERRORE", dbl.LeggeTAG(a, "/x.mp3").Album);
		assertEquals(0, dbl.RitornaScanTag(a));
	}

	@Test
	public void cambioLinguaCambiaLeScritte() {
		MainActivity a = avvia();
		// The language changes at once and is stored, so a new instance also shows Italian texts.
		clic(a, R.id.imgItaliano);
		assertEquals("Esegue", testo(a, R.id.txtTestoTastoE));
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Rinomina in base al tag", testo(b, R.id.chkRinTag));
	}

	@Test
	public void ogniTastoApreLaSuaSchermata() {
		MainActivity a = avvia();
		// After these two clicks the reading panel is hidden and the options panel shown.
		clic(a, R.id.imgImpOrigine);
		clic(a, R.id.imgOpzioni);
		assertEquals(View.GONE, a.findViewById(R.id.layLettura).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layOpzioni).getVisibility());
		int[] tasti = {R.id.imgTag, R.id.imgUguali, R.id.imgInvalidi, R.id.imgPlayer, R.id.imgHelpM, R.id.imgAbout, R.id.imgCercaOrig};
		Class<?>[] schermate = {ModificaTag.class, Uguali.class, Invalidi.class, PlayerOne.class, Help.class, About.class, SceltaCartella.class};
		// Buttons and screen classes are paired by index, so both arrays must keep the same length
		// and order.
		for (int i = 0; i < tasti.length; i++) {
			clic(a, tasti[i]);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(schermate[i].getName(), next.getComponent().getClassName());
		}
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		PlayerOne.StaSuonando = false; // no music left over from another test
		// Exit finishes the activity when nothing is playing.
		clic(b, R.id.imgUscitaMain);
		assertTrue(b.isFinishing());
	}
}
