/*
 * Exercises the tag editor ModificaTag through its real views. It checks which files are listed,
 * how a tag and cover are shown, saving edited tags with or without moving the file into
 * artist/album folders, and validation of the length field. It also covers renaming and deleting
 * an MP3 with its .smp file, and the built-in player and seek bar. Prepara sets the MainActivity
 * statics the editor reads, and each test adds paths to MainActivity.ListaMP3 before apri builds
 * the screen. Assertions then read the adapter rows, text fields, dialogs and ListaMP3.
 * MainActivityTest reuses ok to confirm dialogs.
 */
package com.drameno.sistemamp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** Edit Tags, driven through the real screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBassBoostDefaults.class)
public class ModificaTagTest {
	/**
	 * Source folder returned by Prepara; each test creates its files here.
	 */
	File dir;
	/**
	 * Screen under test, replaced on every apri call.
	 */
	ModificaTag a;

	/** Sets the statics and databases the tag code reads; returns the source folder. */
	static File Prepara() {
		File ext = Environment.getExternalStorageDirectory();
		MP3Prova.Ambiente();
		MainActivity.Origine = ext + "/Musica";
		MainActivity.Destinazione = ext + "/Ordinati";
		// Every option flag starts off except sAlbum and Elimina; a test turns Smista on when it
		// needs files moved.
		MainActivity.Smista = MainActivity.Anno = MainActivity.Backup = MainActivity.SoloTAG = "N";
		MainActivity.sAlbum = MainActivity.Elimina = "S";
		// A fresh list for each test, because the static outlives a test and the editor lists its
		// rows from it.
		MainActivity.ListaMP3 = new ArrayList<String>();
		MainActivity.Spostati = 0;
		return new File(MainActivity.Origine);
	}

	@Before
	public void prepara() {
		dir = Prepara();
	}

	/**
	 * Creates an untagged MP3 and appends its path to the list the editor shows.
	 */
	private File mp3(String nome) throws Exception {
		File f = MP3Prova.Crea(new File(dir, nome));
		MainActivity.ListaMP3.add(f.getPath());
		return f;
	}

	private ListView apri() {
		// Builds a new editor each time, so it reads ListaMP3 as it stands at that moment.
		a = Robolectric.buildActivity(ModificaTag.class).setup().get();
		return lista();
	}

	private ListView lista() {
		return (ListView) a.findViewById(R.id.lstMP3);
	}

	private Object riga(int i) {
		// Each row is a map whose "MP3" key holds the displayed file name, such as "a.mp3".
		return ((Map<?, ?>) lista().getAdapter().getItem(i)).get("MP3");
	}

	private TextView campo(int id) {
		return (TextView) a.findViewById(id);
	}

	private String testo(int id) {
		return campo(id).getText().toString();
	}

	static void ok() {
		// Clicking OK can post work to the main thread, so the looper is drained before the caller
		// checks results.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listaESoloSenzaTag() throws Exception {
		// b.mp3 carries a tag, a.mp3 has none and note.txt is not an MP3. Only the two MP3s are
		// listed, giving 2/2, and a.mp3 comes first although it was added second.
		MainActivity.ListaMP3.add(MP3Prova.Crea(new File(dir, "b.mp3"), "Queen", "Innuendo", "Innuendo", "1991").getPath());
		mp3("a.mp3");
		MainActivity.ListaMP3.add(dir + "/note.txt");
		apri().performItemClick(null, 1, 0);
		assertEquals(2, lista().getCount());
		assertEquals("a.mp3", riga(0));
		assertEquals("MP3 detected: 2/2", testo(R.id.txtNumMP3));
		// The without-tag filter leaves only a.mp3; the second number in "1/2" stays the total.
		a.findViewById(R.id.chkSoloTAG).performClick();
		assertEquals("S", MainActivity.SoloTAG);
		assertEquals(1, lista().getCount());
		assertEquals("a.mp3", riga(0));
		assertEquals("MP3 detected: 1/2", testo(R.id.txtNumMP3));
	}

	@Test
	public void toccoMostraTagECopertina() throws Exception {
		MainActivity.ListaMP3.add(MP3Prova.Crea(new File(dir, "x.mp3"), "Queen", "Innuendo", "These Are The Days", "1991").getPath());
		// Two cover candidates of 10 and 100 bytes sit in the song's folder; the screen shows the
		// larger one.
		new FileOutputStream(new File(dir, "piccola.jpg")).write(new byte[10]);
		new FileOutputStream(new File(dir, "grande.jpg")).write(new byte[100]);
		apri().performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layTags).getVisibility());
		assertEquals("These Are The Days", testo(R.id.txtTitolo));
		assertEquals("Queen", testo(R.id.txtAutoreTag));
		assertEquals("Innuendo", testo(R.id.txtAlbum));
		assertEquals("1991", testo(R.id.txtAnno));
		BitmapDrawable bd = (BitmapDrawable) ((ImageView) a.findViewById(R.id.imgAlbumTag)).getDrawable();
		// Robolectric records the path a bitmap was decoded from, which identifies the chosen
		// cover file.
		assertEquals(dir + "/grande.jpg", shadowOf(bd.getBitmap()).getCreatedFromPath());
	}

	@Test
	public void salvaScriveTagESmista() throws Exception {
		// With sorting on, saving also moves the file under Destinazione into artist and album
		// folders.
		MainActivity.Smista = "S";
		mp3("b.mp3");
		File f = mp3("a.mp3");
		// The source registered as playable is the path with "_" appended, not a.mp3 itself.
		MP3Prova.Suonabile(new File(f + "_"), 1000);
		apri().performItemClick(null, 0, 0);
		campo(R.id.txtTitolo).setText("the show must go on");
		campo(R.id.txtAutoreTag).setText("queen");
		campo(R.id.txtAlbum).setText("innuendo");
		campo(R.id.txtNumeroTraccia).setText("3");
		a.findViewById(R.id.imgSalvaTag).performClick();
		// Lower-case input is saved in title case and the track number is padded to two digits, so
		// "3" and "the show must go on" become "03-The Show Must Go On.mp3".
		String nuovo = MainActivity.Destinazione + "/Queen/Innuendo/03-The Show Must Go On.mp3";
		assertEquals("Tag updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(f.exists());
		ID3v2 tag = new Mp3File(nuovo).getId3v2Tag();
		assertEquals("Queen", tag.getArtist());
		assertEquals("Innuendo", tag.getAlbum());
		assertEquals("The Show Must Go On", tag.getTitle());
		// The moved file takes the old path's place in ListaMP3, after b.mp3.
		assertEquals(Arrays.asList(dir + "/b.mp3", nuovo), MainActivity.ListaMP3);
	}

	@Test
	public void salvaSenzaSmistareAggiornaITag() throws Exception {
		MP3Prova.Suonabile(new File(mp3("a.mp3") + "_"), 1000);
		apri().performItemClick(null, 0, 0);
		campo(R.id.txtTitolo).setText("yesterday");
		campo(R.id.txtAutoreTag).setText("the beatles");
		// Quotes and brackets must survive saving. Only a word that starts with a letter is
		// capitalised, so "[wembley]" stays lower case while "at" becomes "At".
		campo(R.id.txtAlbum).setText("\"live\" at [wembley]");
		a.findViewById(R.id.imgSalvaTag).performClick();
		// Touching the row again reloads the fields from what was saved.
		lista().performItemClick(null, 0, 0);
		assertEquals("Yesterday", testo(R.id.txtTitolo));
		assertEquals("The Beatles", testo(R.id.txtAutoreTag));
		assertEquals("\"live\" At [wembley]", testo(R.id.txtAlbum));
	}

	@Test
	public void salvaDurataNonNumericaOUnOraOPiu() throws Exception {
		MP3Prova.Suonabile(new File(mp3("a.mp3") + "_"), 1000);
		apri().performItemClick(null, 0, 0);
		// "3:2x" is refused. "62:05" is accepted although it exceeds an hour, and it reads back
		// unchanged.
		campo(R.id.txtDurata).setText("3:2x");
		a.findViewById(R.id.imgSalvaTag).performClick();
		assertEquals("Length not valid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		campo(R.id.txtDurata).setText("62:05");
		a.findViewById(R.id.imgSalvaTag).performClick();
		assertEquals("Tag updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		lista().performItemClick(null, 0, 0);
		assertEquals("62:05", testo(R.id.txtDurata));
	}

	@Test
	public void rinomina() throws Exception {
		File f = mp3("a.mp3");
		// The .smp file holds fields separated by "^!^"; renaming must carry it over to nuovo.smp.
		new FileOutputStream(new File(dir, "a.smp")).write("T^!^A^!^B^!^1^!^^!^^!^0^!^^!^^!^^!^".getBytes());
		apri().performItemClick(null, 0, 0);
		a.findViewById(R.id.imgRinominaMP3).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("nuovo.mp3");
		ok();
		assertFalse(f.exists());
		assertTrue(new File(dir, "nuovo.mp3").exists());
		assertEquals(Arrays.asList(dir + "/nuovo.mp3"), MainActivity.ListaMP3);
		// The row now shows the new name.
		assertEquals("nuovo.mp3", riga(0));
		assertFalse(new File(dir, "a.smp").exists());
		assertTrue(new File(dir, "nuovo.smp").exists());
	}

	@Test
	public void eliminaMP3ESmp() throws Exception {
		File f = mp3("a.mp3");
		File smp = new File(dir, "a.smp");
		new FileOutputStream(smp).write("T^!^A^!^B^!^1^!^^!^^!^0^!^^!^^!^^!^".getBytes());
		apri().performItemClick(null, 0, 0);
		// Delete removes the MP3, its .smp file and its list entry, leaving no rows.
		a.findViewById(R.id.imgEliminaMP3).performClick();
		ok();
		assertFalse(f.exists());
		assertFalse(smp.exists());
		assertTrue(MainActivity.ListaMP3.isEmpty());
		assertEquals(0, lista().getCount());
	}

	@Test
	public void suonaCercaFerma() throws Exception {
		// A five-second song, so the length field shows "00:05".
		MP3Prova.Suonabile(mp3("a.mp3"), 5000);
		apri().performItemClick(null, 0, 0);
		assertEquals("00:05", testo(R.id.txtDurata));
		a.findViewById(R.id.imgPlayTag).performClick();
		assertTrue(a.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgStopTag).getVisibility());
		// One simulated second moves the bar to 1000, so progress is measured in milliseconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		SeekBar barra = (SeekBar) a.findViewById(R.id.seekBar1);
		assertEquals(1000, barra.getProgress());
		// A user seek to 3000 ms moves the player to that position.
		shadowOf(barra).getOnSeekBarChangeListener().onProgressChanged(barra, 3000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3000, a.mediaPlayer.getCurrentPosition());
		// At the end of the song the play button comes back and plays again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgPlayTag).getVisibility());
		a.findViewById(R.id.imgPlayTag).performClick();
		assertTrue(a.mediaPlayer.isPlaying());
		a.findViewById(R.id.imgStopTag).performClick();
		assertFalse(a.mediaPlayer.isPlaying());
		assertEquals(View.GONE, a.findViewById(R.id.imgStopTag).getVisibility());
	}

	@Test
	public void barraDaFermoNonBloccaIlPlay() throws Exception {
		MP3Prova.Suonabile(mp3("a.mp3"), 5000);
		apri().performItemClick(null, 0, 0);
		// The player's states as on a device: a seek in the idle state is an error.
		shadowOf(a.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		SeekBar barra = (SeekBar) a.findViewById(R.id.seekBar1);
		// Moving the bar before Play must not leave the player in an error state that would block
		// the next Play.
		shadowOf(barra).getOnSeekBarChangeListener().onProgressChanged(barra, 50, true);
		a.findViewById(R.id.imgPlayTag).performClick();
		assertTrue(a.mediaPlayer.isPlaying());
	}
}
