/*
 * Tests the FiltroMP3 and Playlist screens against a fixed library. Each test first stores three
 * songs and their tags in DBLocale, plus a one-entry old list for the player. Screens are driven
 * by clicks, spinner picks and dialog buttons, with the main looper run after each step so the
 * listeners have acted before the asserts. apreIlPlayer checks the result every confirmed choice
 * must leave: the player list stored, index 0, PlayerOne started and the screen finishing.
 */
package com.drameno.sistemamp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Filter screen and the Playlist screen. */
@RunWith(RobolectricTestRunner.class)
public class FiltroPlaylistTest {
	Context ctx = RuntimeEnvironment.getApplication();
	DBLocale dbl = new DBLocale();
	DBLocalePlayer dblp = new DBLocalePlayer();
	/**
	 * By folder, uno is under Rock, and due and tre are under Pop.
	 */
	String uno = "/Musica/Rock/uno.mp3", due = "/Musica/Pop/due.mp3", tre = "/Musica/Pop/tre.mp3";

	@Before
	public void prepara() {
		MP3Prova.Ambiente();
		// Starts at 5 so that apreIlPlayer's check for 0 proves the screen reset it.
		MainActivity.QualeCanzoneStaSUonandoIlLettore = 5;
		dbl.ScriveListaMP3(ctx, Arrays.asList(uno, due, tre));
		// uno and due share "Alpha", and tre has "Beta"; the sixth values "Rain", "Sun" and
		// "Rainbow" feed the text search.
		dbl.ScriveTAG(ctx, uno, "Uno", "Alpha", "1", "", "", "Rain", "", "", "", "");
		dbl.ScriveTAG(ctx, due, "Due", "Alpha", "1", "", "", "Sun", "", "", "", "");
		dbl.ScriveTAG(ctx, tre, "Tre", "Beta", "1", "", "", "Rainbow", "", "", "", "");
		// An old player list, so a test can prove that an empty result does not overwrite it.
		dblp.ScriveListaMP3(ctx, Arrays.asList("vecchia.mp3"));
	}

	private void tocca(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void scegli(Activity a, int spinner, int pos) {
		((Spinner) a.findViewById(spinner)).setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog popup(String messaggio) {
		// Takes the newest dialog and checks its message, so a missing or different popup fails
		// here.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(messaggio, shadowOf(d).getMessage().toString());
		return d;
	}

	private void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ok opened PlayerOne on the first song of the list now stored for the player. */
	private void apreIlPlayer(Activity a, List<String> lista) {
		assertEquals(lista, dblp.RitornaListaMP3(ctx));
		assertEquals(0, MainActivity.QualeCanzoneStaSUonandoIlLettore);
		assertEquals(PlayerOne.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void filtro_tutteERicercaApronoIlPlayer() {
		FiltroMP3 f = Robolectric.buildActivity(FiltroMP3.class).setup().get();
		assertEquals("Detected: 3", testo(f, R.id.txtQuante));
		tocca(f, R.id.optRicerca);
		// In search mode OK stays disabled until a search has been run.
		assertFalse(f.findViewById(R.id.imgOK).isEnabled());
		((EditText) f.findViewById(R.id.editText1)).setText("rain");
		tocca(f, R.id.imgCerca);
		// "rain" matches "Rain" and "Rainbow" regardless of case, so 2 songs are found.
		assertEquals("Detected: 2", testo(f, R.id.txtQuante));
		tocca(f, R.id.imgOK);
		apreIlPlayer(f, Arrays.asList(uno, tre));
	}

	@Test
	public void filtro_artistaConAlbumEStelle() {
		dbl.SalvaPreferito(ctx, tre, 3);
		FiltroMP3 f = Robolectric.buildActivity(FiltroMP3.class).setup().get();
		tocca(f, R.id.optArtista);
		// The first artist, Alpha, has uno and due, so 2 songs.
		assertEquals("Detected: 2", testo(f, R.id.txtQuante));
		scegli(f, R.id.spnAlbum, 1);
		assertEquals("Detected: 1", testo(f, R.id.txtQuante));
		scegli(f, R.id.spnArtista, 1);
		assertEquals("Detected: 1", testo(f, R.id.txtQuante));
		tocca(f, R.id.optPrefVal);
		// No song has the rating at spinner position 0 yet; uno is rated only in a later test.
		assertEquals("Detected: 0", testo(f, R.id.txtQuante));
		scegli(f, R.id.spnPreferiti, 2);
		// Position 2 finds tre, saved with 3; in the next test position 0 finds uno, saved with 1.
		assertEquals("Detected: 1", testo(f, R.id.txtQuante));
		tocca(f, R.id.imgOK);
		apreIlPlayer(f, Arrays.asList(tre));
	}

	@Test
	public void filtro_topVuotoMostraIlPopupENonCambiaNulla() {
		FiltroMP3 f = Robolectric.buildActivity(FiltroMP3.class).setup().get();
		tocca(f, R.id.optPreferiti);
		// No song is rated yet, so the top list is empty.
		assertEquals("Detected: 0", testo(f, R.id.txtQuante));
		tocca(f, R.id.imgOK);
		popup("The search did not return any results");
		// The old player list is untouched, and no screen was started.
		assertEquals(Arrays.asList("vecchia.mp3"), dblp.RitornaListaMP3(ctx));
		assertNull(shadowOf(f).getNextStartedActivity());
		assertFalse(f.isFinishing());
	}

	/** Each spinner's first entry can be picked back; artist mode keeps the album chosen. */
	@Test
	public void filtro_primaVoceDegliSpinnerEAlbumTenuto() {
		dbl.SalvaPreferito(ctx, uno, 1);
		dbl.SalvaPreferito(ctx, tre, 3);
		FiltroMP3 f = Robolectric.buildActivity(FiltroMP3.class).setup().get();
		tocca(f, R.id.optArtista);
		scegli(f, R.id.spnArtista, 1);
		scegli(f, R.id.spnArtista, 0);
		// Going back to the first artist restores both Alpha songs.
		assertEquals(Arrays.asList(uno, due), f.ListaMP3Filtrata);
		scegli(f, R.id.spnAlbum, 1);
		scegli(f, R.id.spnAlbum, 0);
		assertEquals(Arrays.asList(due), f.ListaMP3Filtrata);
		tocca(f, R.id.optTutte);
		tocca(f, R.id.optArtista);
		// Switching to all songs and back to artist mode keeps the album choice and its one-song
		// result.
		assertEquals(Arrays.asList(due), f.ListaMP3Filtrata);
		tocca(f, R.id.optPrefVal);
		scegli(f, R.id.spnPreferiti, 2);
		scegli(f, R.id.spnPreferiti, 0);
		tocca(f, R.id.imgOK);
		apreIlPlayer(f, Arrays.asList(uno));
	}

	@Test
	public void filtro_artistaSenzaCanzoni() {
		dbl.ScriveListaMP3(ctx, Arrays.asList());
		FiltroMP3 f = Robolectric.buildActivity(FiltroMP3.class).setup().get();
		tocca(f, R.id.optArtista);
		// An empty library gives a count of 0 in artist mode.
		assertEquals("Detected: 0", testo(f, R.id.txtQuante));
	}

	@Test
	public void filtro_ricercaConApostrofo() {
		dbl.ScriveTAG(ctx, "/Musica/alba.mp3", "Alba", "Gamma", "1", "", "", "L'alba", "", "", "", "");
		dbl.ScriveListaMP3(ctx, Arrays.asList(uno, "/Musica/alba.mp3"));
		FiltroMP3 f = Robolectric.buildActivity(FiltroMP3.class).setup().get();
		tocca(f, R.id.optRicerca);
		((EditText) f.findViewById(R.id.editText1)).setText("l'alba");
		// The apostrophe in both the tag and the search text still gives one match.
		tocca(f, R.id.imgCerca);
		assertEquals("Detected: 1", testo(f, R.id.txtQuante));
	}

	/** Taps row pos of a Playlist list, whose rows carry the song's index in txtNumero. */
	private void riga(Activity a, int lista, int pos) {
		ListView l = a.findViewById(lista);
		// getView builds the row, so the listener can read its txtNumero; the position also serves
		// as the id.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
	}

	@Test
	public void playlist_spostaCercaTuttiNessuno() {
		Playlist p = Robolectric.buildActivity(Playlist.class).setup().get();
		assertEquals("Songs: 3", testo(p, R.id.txtCanzoniTotali));
		riga(p, R.id.lstTutti, 1);
		// A tapped row moves its song out of the library list into the playlist.
		assertEquals("Songs: 2", testo(p, R.id.txtCanzoniTotali));
		assertEquals("Selected: 1", testo(p, R.id.txtCanzoniScelte));
		riga(p, R.id.lstPlaylist, 0);
		assertEquals("Selected: 0", testo(p, R.id.txtCanzoniScelte));
		((EditText) p.findViewById(R.id.txtRicerca)).setText("pop");
		tocca(p, R.id.imgRicerca);
		// "pop" matches the folder in the paths of due and tre.
		assertEquals("Songs: 2", testo(p, R.id.txtCanzoniTotali));
		tocca(p, R.id.imgTutti);
		// Tutti moves every listed song into the playlist, leaving the library list empty.
		assertEquals("Selected: 2", testo(p, R.id.txtCanzoniScelte));
		assertEquals("Songs: 0", testo(p, R.id.txtCanzoniTotali));
		tocca(p, R.id.imgNessuno);
		assertEquals("Selected: 0", testo(p, R.id.txtCanzoniScelte));
		// The songs removed are back in the library.
		assertEquals("Songs: 2", testo(p, R.id.txtCanzoniTotali));
	}

	/** Saves the chosen songs under the name typed in the popup. */
	private void salva(Playlist p, String nome) {
		tocca(p, R.id.imgSalva);
		AlertDialog d = popup("Please insert the name of the playlist");
		((EditText) shadowOf(d).getView()).setText(nome);
		ok(d);
		popup("Playlist updated");
	}

	@Test
	public void playlist_salvaCaricaEliminaEImposta() throws Exception {
		File cartella = new File(MainActivity.Percorso, "PlayLists");
		Playlist p = Robolectric.buildActivity(Playlist.class).setup().get();
		tocca(p, R.id.imgImposta);
		popup("No songs in the playlist");
		riga(p, R.id.lstTutti, 2);
		// After tre, at index 2, leaves the list, index 0 is still uno, so the order is tre, uno.
		riga(p, R.id.lstTutti, 0);
		salva(p, "Rock.v2");
		// The file format: one path a line, in the list's order.
		assertEquals(Arrays.asList(tre, uno), Files.readAllLines(new File(cartella, "Rock.lst").toPath()));
		scegli(p, R.id.spnListe, 1);
		assertEquals("Selected: 2", testo(p, R.id.txtCanzoniScelte));
		// Loading Rock selects its 2 songs and leaves only due in the library.
		assertEquals("Songs: 1", testo(p, R.id.txtCanzoniTotali));
		salva(p, "");
		// An empty name is saved as "Untitled".
		assertTrue(new File(cartella, "Untitled.lst").exists());
		scegli(p, R.id.spnListe, 1);
		tocca(p, R.id.imgElimina);
		ok(popup("Do you want delete the selected list?"));
		assertFalse(new File(cartella, "Rock.lst").exists());
		// Deleting Rock leaves two spinner entries.
		assertEquals(2, ((Spinner) p.findViewById(R.id.spnListe)).getCount());
		scegli(p, R.id.spnListe, 1);
		tocca(p, R.id.imgImposta);
		// Position 1 is now Untitled, saved while tre and uno were selected.
		apreIlPlayer(p, Arrays.asList(tre, uno));
	}
}
