/*
 * Drives the folder chooser SceltaCartella through its real entry points. MainActivity's buttons
 * open it and rows are entered. The select button hands the path to a new MainActivity, and the
 * saved paths are read back from DBLocale into MainActivity's statics.
 */
package com.drameno.sistemamp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SceltaCartellaTest {
	File sd = Environment.getExternalStorageDirectory();

	/** Opens the chooser from the main screen's button, as the user does. */
	static SceltaCartella apri(int tasto) {
		MainActivity a = MainActivityTest.avvia();
		a.findViewById(tasto).performClick();
		// The chooser is built from the intent MainActivity started, so it opens as it would from
		// that button.
		return Robolectric.buildActivity(SceltaCartella.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/** Enters the subfolder shown at the given row. */
	static void entra(SceltaCartella s, int riga) {
		ListView l = (ListView) s.findViewById(R.id.lstFolder);
		// The rows must exist as views before a click, so the list is filled first.
		shadowOf(l).populateItems();
		shadowOf(l).performItemClick(riga);
	}

	static String percorso(SceltaCartella s) {
		return ((TextView) s.findViewById(R.id.txtPercorsoSC)).getText().toString();
	}

	static MainActivity seleziona(SceltaCartella s) {
		s.findViewById(R.id.imgSeleziona).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		// Selecting must go back to MainActivity; the screen returned is built from that intent.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void origineSceltaSalvataEMP3Letti() throws Exception {
		MP3Prova.Crea(new File(sd, "Musica/a.mp3"));
		SceltaCartella s = apri(R.id.imgCercaOrig);
		entra(s, 1); // AcmeApps (the app folder), Musica
		assertEquals(new File(sd, "Musica").getPath(), percorso(s));
		MainActivity a = seleziona(s);
		// The main screen counts the MP3s in the chosen origin, one here.
		assertEquals("MP3: 1", MainActivityTest.testo(a, R.id.txtRilevati));
		// The choice is saved: loading the stored paths puts it back into MainActivity.Origine.
		new DBLocale().LeggePercorsi(a);
		assertEquals(new File(sd, "Musica").getPath(), MainActivity.Origine);
	}

	@Test
	public void destinazioneSceltaPoiUgualeAllOrigine() {
		new File(sd, "Dest").mkdirs();
		SceltaCartella s = apri(R.id.imgCercaDest);
		assertEquals(MainActivity.Percorso, percorso(s)); // the default destination
		// Two steps back from the default destination reach the storage root, where row 1 is Dest.
		s.findViewById(R.id.imgIndietroSCa).performClick();
		s.findViewById(R.id.imgIndietroSCa).performClick();
		entra(s, 1);
		MainActivity a = seleziona(s);
		new DBLocale().LeggePercorsi(a);
		assertEquals(new File(sd, "Dest").getPath(), MainActivity.Destinazione);
		MainActivity.Origine = sd.getPath();
		// This button copies the origin into the destination and saves it.
		a.findViewById(R.id.imgImpostaOrigine).performClick();
		new DBLocale().LeggePercorsi(a);
		assertEquals(sd.getPath(), MainActivity.Destinazione);
	}

	/** Types the name in the new folder dialog and presses OK. */
	static void nome(String n) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(n);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the main looper run so the dialog's result shows before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nuovaCartellaCreataENomeVuotoRifiutato() {
		SceltaCartella s = apri(R.id.imgCercaOrig);
		s.findViewById(R.id.imgNuova).performClick();
		nome("Nuova");
		// The origin chooser starts at the storage root, so the new folder appears there and the
		// list grows to two rows.
		assertTrue(new File(sd, "Nuova").isDirectory());
		assertEquals(2, ((ListView) s.findViewById(R.id.lstFolder)).getAdapter().getCount());
		s.findViewById(R.id.imgNuova).performClick();
		nome("  ");
		// A name made only of spaces makes no folder: the root still holds two directories.
		assertEquals(2, sd.listFiles(File::isDirectory).length);
	}

	@Test
	public void indietroAllaCimaTornaAlMenu() {
		SceltaCartella s = apri(R.id.imgCercaOrig);
		s.findViewById(R.id.imgIndietroSCa).performClick();
		// At the top folder, Back closes the chooser and goes back to the main screen.
		assertTrue(s.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}
}
