/*
 * Tests the PlayerOne music player on three tagged one-second songs in a Musica folder. Covered
 * are the tag and counter display, where the song list comes from, playback controls, and
 * advancing at the end of a song with repeat and random. Also covered are star ratings, delete and
 * rename, ringtone, playlist, sharing, leaving the screen, the spectrum analyser fed by the
 * microphone, and the equalizer. prepara builds and registers the files, stores the player options
 * and installs a slow fake microphone; ferma ends the analyser loop afterwards. PlayerOne keeps
 * its views, player and options in statics, so tests read them directly after apri.
 */
package com.drameno.sistemamp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.media.RingtoneManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player (PlayerOne) on three tagged songs of one second each. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBassBoostDefaults.class)
public class PlayerOneTest {
	Context ctx = RuntimeEnvironment.getApplication();
	DBLocalePlayer dbp = new DBLocalePlayer();
	File dir = new File(Environment.getExternalStorageDirectory(), "Musica");
	/**
	 * Song paths in the order Uno, Due, Tre; ascolti and fine count plays over this list.
	 */
	List<String> canzoni = new ArrayList<>();

	@Before
	public void prepara() throws Exception {
		MP3Prova.Ambiente();
		MainActivity.VisuaSplash = MainActivity.Cuffie = "N";
		MainActivity.Origine = dir.getPath();
		for (String t : new String[] {"Uno", "Due", "Tre"}) {
			File f = MP3Prova.Crea(new File(dir, t + ".mp3"), "Artista", "Album", t, "2001");
			MP3Prova.Suonabile(f, 1000);
			canzoni.add(f.getPath());
		}
		// A copy, so tests that change ListaMP3 leave canzoni intact.
		MainActivity.ListaMP3 = new ArrayList<>(canzoni);
		// stored player options: in order, no artist download (no network), silent
		dbp.LeggeOpzioni(ctx);
		PlayerOne.Random = "N";
		PlayerOne.ScaricaArtista = PlayerOne.Chiacchiera = false;
		dbp.ScriveOpzioni(ctx);
		// Every AudioRecord reads from microfono until a test installs another source.
		ShadowAudioRecord.setSource(microfono);
	}

	// the spectrum analyser reads the microphone: samples come at a microphone's pace
	ShadowAudioRecord.AudioRecordSource microfono = new ShadowAudioRecord.AudioRecordSource() {
		// Each read blocks for 40 ms and reports the whole request as read, leaving the buffer as
		// it was passed in.
		public int readInShortArray(short[] a, int da, int quanti, boolean b) {
			try { Thread.sleep(40); } catch (InterruptedException e) { }
			return quanti;
		}
	};

	@After
	public void ferma() {
		PlayerOne.started = false; // ends the analyser's background loop
	}

	PlayerOne apri() {
		return Robolectric.buildActivity(PlayerOne.class).setup().get();
	}

	void clic(View v) {
		v.performClick();
		// Clicks can post work, and draining the looper makes sure it has run before the next
		// check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String popup() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	String titolo() {
		return PlayerOne.tNomeCanzone.getText().toString();
	}

	/**
	 * Sums the play counters of the three songs from the player database; fine watches this total
	 * to detect the end of a song.
	 */
	int ascolti() {
		int n = 0;
		for (String c : canzoni) n += dbp.RitornaContatore(ctx, c);
		return n;
	}

	// plays until the current song ends and the player has moved on
	void fine() {
		// Advances the clock in 100 ms steps, at most 30 (3 s), until the total changes; a
		// one-second song must add exactly one play.
		int n = ascolti();
		for (int i = 0; i < 30 && ascolti() == n; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(n + 1, ascolti());
	}

	@Test
	public void mostraTagDimensioneContatoriECopertina() throws Exception {
		// An 8×8 JPEG in the song folder. The disc image is then not built from a resource, which
		// shows up as id -1.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
				new FileOutputStream(new File(dir, "cover.jpg")));
		apri();
		assertEquals(3, PlayerOne.ListaCanzoni.getAdapter().getCount());
		assertEquals("Uno", titolo());
		assertEquals("Author: Artista", PlayerOne.txtArtista.getText().toString());
		assertEquals("Album: Album", PlayerOne.txtAlbum.getText().toString());
		assertEquals("Year: 2001", PlayerOne.txtAnno.getText().toString());
		assertEquals("Song 1/3", PlayerOne.tNumCanzone.getText().toString());
		// Size is shown in whole kilobytes through integer division of the byte length.
		assertEquals("Size Kb.: " + new File(canzoni.get(0)).length() / 1024, PlayerOne.tDimeCanzone.getText().toString());
		assertTrue(PlayerOne.tTitoloCanzone.getText().toString().contains("(Played: 0 Times - Skipped: 0 Times)"));
		assertEquals(-1, shadowOf(PlayerOne.immDisco.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void leggeLaCartellaSenzaListeEPoiUsaQuellaSalvata() {
		// With an empty ListaMP3 the player reads the folder itself; the order may differ, so the
		// lists are compared as sets.
		MainActivity.ListaMP3 = new ArrayList<>();
		apri();
		assertEquals(new TreeSet<>(canzoni), new TreeSet<>(PlayerOne.ListaMP3));
		List<String> salvata = dbp.RitornaListaMP3(ctx);
		// That list is stored, and the next start prefers it over a new one-song ListaMP3.
		assertEquals(PlayerOne.ListaMP3, salvata);
		MainActivity.ListaMP3 = Arrays.asList(canzoni.get(2));
		apri();
		assertEquals(salvata, PlayerOne.ListaMP3);
	}

	@Test
	public void playPosizioneVolumePausaAvantiIndietro() {
		apri();
		clic(PlayerOne.imgPlay);
		assertTrue(PlayerOne.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, PlayerOne.imgStop.getVisibility());
		// Seeks to 500 ms, then sets the volume bar to 40, which the player receives as 0.4.
		shadowOf(PlayerOne.Barra).getOnSeekBarChangeListener().onProgressChanged(PlayerOne.Barra, 500, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(500, PlayerOne.mediaPlayer.getCurrentPosition());
		shadowOf(PlayerOne.BarraVolume).getOnSeekBarChangeListener().onProgressChanged(PlayerOne.BarraVolume, 40, true);
		assertEquals(0.4f, shadowOf(PlayerOne.mediaPlayer).getLeftVolume(), 0.001);
		clic(PlayerOne.imgStop);
		assertFalse(PlayerOne.StaSuonando);
		assertEquals(View.VISIBLE, PlayerOne.imgPlay.getVisibility());
		// Forward counts a skip on the song being left (Uno); Back then counts one on Due.
		clic(PlayerOne.imgAvanti);
		assertEquals("Due", titolo());
		assertEquals(1, dbp.RitornaContatoreSkip(ctx, canzoni.get(0)));
		clic(PlayerOne.imgIndietro);
		assertEquals("Uno", titolo());
		assertEquals(1, dbp.RitornaContatoreSkip(ctx, canzoni.get(1)));
	}

	@Test
	public void aFineCanzoneContaEPassaAllaProssima() {
		apri();
		clic(PlayerOne.imgPlay);
		fine();
		assertEquals(1, dbp.RitornaContatore(ctx, canzoni.get(0)));
		assertEquals("Due", titolo());
		assertTrue(PlayerOne.mediaPlayer.isPlaying());
		// With Repeat 1 on, the end of Due plays Due again.
		clic(PlayerOne.chkRipeti1);
		fine();
		assertEquals(1, dbp.RitornaContatore(ctx, canzoni.get(1)));
		assertEquals("Due", titolo());
		// With Repeat All on, the end of Tre wraps around to Uno.
		clic(PlayerOne.chkRipetiTutti);
		clic(PlayerOne.imgAvanti);
		fine();
		assertEquals(1, dbp.RitornaContatore(ctx, canzoni.get(2)));
		assertEquals("Uno", titolo());
		// With random on, the player keeps playing after a song ends.
		clic(PlayerOne.chkRandom);
		fine();
		assertTrue(PlayerOne.mediaPlayer.isPlaying());
	}

	@Test
	public void avantiDallUltimaSenzaRipetiTuttiLaTiene() {
		apri();
		// Repeat All starts checked (see the options test), so this click turns it off; Forward
		// from Tre then stays on Tre.
		clic(PlayerOne.chkRipetiTutti);
		PlayerOne.ListaCanzoni.performItemClick(null, 2, 2);
		clic(PlayerOne.imgAvanti);
		clic(PlayerOne.imgPlay);
		assertEquals(DataSource.toDataSource(canzoni.get(2)), shadowOf(PlayerOne.mediaPlayer).getDataSource());
	}

	@Test
	public void sceltaEIndietroDopoUnaLetturaSenzaLaCanzoneSalvata() {
		// the last session ended on the third song, now gone; with no stored list the folder is read
		PlayerOne.UltimaCanzone = 2;
		// Stores last position 2 and then deletes Tre, so the saved index points past the two
		// songs the folder read finds.
		dbp.ScriveOpzioni(ctx);
		new File(canzoni.get(2)).delete();
		MainActivity.ListaMP3 = new ArrayList<>();
		apri();
		PlayerOne.ListaCanzoni.performItemClick(null, 0, 0);
		String scelta = titolo();
		clic(PlayerOne.imgAvanti);
		clic(PlayerOne.imgIndietro);
		// Back after Forward must return to the chosen song rather than to the stale stored index.
		assertEquals(scelta, titolo());
	}

	@Test
	public void casualeRaggiungeAncheLUltima() {
		apri();
		clic(PlayerOne.chkRandom);
		// Within 100 random skips the last song must come up.
		for (int i = 0; i < 100 && !titolo().equals("Tre"); i++) clic(PlayerOne.imgAvanti);
		assertEquals("Tre", titolo());
	}

	@Test
	public void senzaTagMostraIlNomeDelFile() throws Exception {
		// A fourth, untagged file is appended; row 3 shows its file name as the title.
		MainActivity.ListaMP3.add(MP3Prova.Crea(new File(dir, "Cielo.mp3")).getPath());
		apri();
		PlayerOne.ListaCanzoni.performItemClick(null, 3, 3);
		assertEquals("Cielo.mp3", titolo());
	}

	@Test
	public void stelleSalvateEMostrate() {
		apri();
		// Three stars on Uno are stored in the main database, and a new start shows star 3 filled
		// and star 4 empty.
		clic(PlayerOne.imgpreferito3);
		assertEquals(3, new DBLocale().RitornaPreferito(ctx, canzoni.get(0)));
		apri();
		assertEquals(R.drawable.preferito, shadowOf(PlayerOne.imgpreferito3.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.preferito_vuoto, shadowOf(PlayerOne.imgpreferito4.getDrawable()).getCreatedFromResId());
	}

	CheckBox[] opzioni() {
		return new CheckBox[] {PlayerOne.chkRandom, PlayerOne.chkAvvioDiretto, PlayerOne.chkEqAttivo, PlayerOne.chkSplash,
				PlayerOne.chkCuffie, PlayerOne.chkBassBoost, PlayerOne.chkChiacchiera, PlayerOne.chkRipeti1,
				PlayerOne.chkChiudeBarra, PlayerOne.chkScaricaArtista, PlayerOne.chkRipetiTutti};
	}

	String spunte() {
		String s = "";
		for (CheckBox k : opzioni()) s += k.isChecked() ? "S" : "N";
		return s;
	}

	@Test
	public void ogniOpzioneSalvataERilettaAlProssimoAvvio() {
		// no songs, so no artist download once that option is on
		MainActivity.ListaMP3 = new ArrayList<>();
		MainActivity.Origine = "";
		// splash and headphones are kept by the main store, whose rows the main screen's start makes
		CheckBox c = new CheckBox(ctx);
		// The same CheckBox is passed for all ten arguments; only the statics this call loads
		// matter here.
		new DBLocale().LeggeOpzioni(ctx, c, c, c, c, c, c, c, c, c, c);
		apri();
		// Order follows opzioni(): only Splash, Headphones, Bass Boost, Close Bar and Repeat All
		// start on.
		assertEquals("NNNSSSNNSNS", spunte());
		// Clicks the first ten boxes; Repeat All, the eleventh, is never clicked.
		for (CheckBox k : Arrays.copyOf(opzioni(), 10)) clic(k);
		// Repeat 1 turned Repeat All off
		assertEquals("SSSNNNSSNSN", spunte());
		// Clearing these two statics makes the next start take them from the store rather than
		// from memory.
		MainActivity.VisuaSplash = MainActivity.Cuffie = null;
		new DBLocale().LeggeOpzioni(ctx, c, c, c, c, c, c, c, c, c, c);
		apri();
		assertEquals("SSSNNNSSNSN", spunte());
	}

	@Test
	public void pronunciaITitoliSoloSeLaVoceEPronta() {
		PlayerOne p = apri();
		clic(PlayerOne.chkChiacchiera);
		// onInit is called directly. Success readies the voice, so the next song's title, artist
		// and album are spoken.
		p.onInit(TextToSpeech.SUCCESS);
		clic(PlayerOne.imgAvanti);
		assertEquals("Due. Artista - , Album,!", shadowOf(PlayerOne.speech).getLastSpokenText());
		// After an error, Forward speaks nothing, and the list keeps its single entry.
		p.onInit(TextToSpeech.ERROR);
		clic(PlayerOne.imgAvanti);
		assertEquals(1, shadowOf(PlayerOne.speech).getSpokenTextList().size());
	}

	String righe() {
		List<Object> r = new ArrayList<>();
		// Each row is a map whose "canzone" key holds the displayed file name.
		for (int i = 0; i < PlayerOne.ListaCanzoni.getAdapter().getCount(); i++)
			r.add(((Map<?, ?>) PlayerOne.ListaCanzoni.getAdapter().getItem(i)).get("canzone"));
		return r.toString();
	}

	@Test
	public void eliminaConRipeti1Resta() {
		apri();
		// With Repeat 1 on, deleting Uno must move on to Due rather than keep the deleted file.
		clic(PlayerOne.chkRipeti1);
		clic(PlayerOne.imgEliminaCanzone);
		ok();
		clic(PlayerOne.imgPlay);
		assertEquals(DataSource.toDataSource(canzoni.get(1)), shadowOf(PlayerOne.mediaPlayer).getDataSource());
	}

	@Test
	public void eliminaERinominaLaCanzone() throws Exception {
		apri();
		File smp = new File(dir, "Uno.smp");
		// An empty .smp file next to Uno must be deleted along with it.
		smp.createNewFile();
		clic(PlayerOne.imgEliminaCanzone);
		ok();
		assertFalse(new File(canzoni.get(0)).exists());
		assertFalse(smp.exists());
		// The stored list, the current title and the rows all drop Uno.
		assertEquals(canzoni.subList(1, 3), dbp.RitornaListaMP3(ctx));
		assertEquals("Due", titolo());
		assertEquals("[Due.mp3, Tre.mp3]", righe());
		// A star rating on Due before renaming checks that ratings, like tag rows, follow the new
		// path.
		clic(PlayerOne.imgpreferito3);
		clic(PlayerOne.imgRinominaCanzone);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Secondo.mp3");
		ok();
		String nuovo = dir + "/Secondo.mp3";
		assertFalse(new File(canzoni.get(1)).exists());
		assertTrue(new File(nuovo).exists());
		assertEquals(nuovo, PlayerOne.ListaMP3.get(0));
		assertEquals("[Secondo.mp3, Tre.mp3]", righe());
		assertEquals(nuovo, dbp.RitornaListaMP3(ctx).get(0));
		assertEquals("Due", new DBLocale().LeggeTAG(ctx, nuovo).Titolo);
		assertEquals(3, new DBLocale().RitornaPreferito(ctx, nuovo));
	}

	@Test
	public void impostaComeSuoneria() throws Exception {
		PlayerOne p = apri();
		// The ringtone is saved as a media row flagged IS_RINGTONE with the song's title, and the
		// data at its URI equals the file's bytes.
		clic(PlayerOne.imgRingtone);
		assertEquals("MP3 set as ringtone", ShadowToast.getTextOfLatestToast());
		Uri u = RingtoneManager.getActualDefaultRingtoneUri(p, RingtoneManager.TYPE_RINGTONE);
		Cursor c = p.getContentResolver().query(u, new String[] {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.MediaColumns.TITLE}, null, null, null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		assertEquals("Uno", c.getString(1));
		assertArrayEquals(Files.readAllBytes(new File(canzoni.get(0)).toPath()), p.getContentResolver().openInputStream(u).readAllBytes());
	}

	void aggiungi(PlayerOne p) {
		clic(PlayerOne.imgAggPlaylist);
		((Spinner) p.findViewById(R.id.spnListe)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		clic(p.findViewById(R.id.imgAggiungePlayList));
	}

	@Test
	public void aggiungeAllaPlaylistUnaVoltaSola() throws Exception {
		// An empty Rock.lst under PlayLists. Adding with no list chosen is refused, and spinner
		// position 1 picks Rock.
		File lst = new File(MainActivity.Percorso + "/PlayLists/Rock.lst");
		lst.getParentFile().mkdirs();
		lst.createNewFile();
		PlayerOne p = apri();
		clic(PlayerOne.imgAggPlaylist);
		clic(p.findViewById(R.id.imgAggiungePlayList));
		assertEquals("Please select a list", popup());
		aggiungi(p);
		assertEquals("Playlist updated", popup());
		aggiungi(p);
		assertEquals("Song already in list", popup());
		// The second add changes nothing, so the file holds the path on a single line.
		assertEquals(canzoni.get(0) + "\n", new String(Files.readAllBytes(lst.toPath())));
	}

	@Test
	public void condivideLaCanzone() {
		PlayerOne p = apri();
		clic(PlayerOne.imgCondividi);
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		// The share Intent carries a file Uri of the current song with MIME type audio/mpeg.
		assertEquals(Uri.fromFile(new File(canzoni.get(0))), i.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("audio/mpeg", i.getType());
	}

	@Test
	public void aggiornaENasconde() {
		PlayerOne p = apri();
		List<String> una = Arrays.asList(canzoni.get(2));
		// Refresh takes ListaMP3 again, stores it and moves to its only song.
		MainActivity.ListaMP3 = una;
		clic(PlayerOne.imgRefresh);
		assertEquals("Refresh done", popup());
		assertEquals(una, dbp.RitornaListaMP3(ctx));
		assertEquals("Tre", titolo());
		clic(PlayerOne.imgNascondi);
		// Hide moves the task to the back without finishing the activity.
		assertTrue(shadowOf(p).isTaskMovedToBack());
		assertFalse(p.isFinishing());
	}

	@Test
	public void organizerContinuaASuonareEUscitaLaFerma() {
		PlayerOne p = apri();
		clic(PlayerOne.imgPlay);
		// Organizer opens MainActivity and finishes the player while the song keeps playing; a new
		// PlayerOne picks up that playing state.
		clic(PlayerOne.imgOrganizer);
		assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertTrue(p.isFinishing());
		assertTrue(PlayerOne.mediaPlayer.isPlaying());
		p = apri();
		assertTrue(PlayerOne.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, PlayerOne.imgStop.getVisibility());
		fine();
		assertEquals("Due", titolo());
		assertTrue(PlayerOne.mediaPlayer.isPlaying());
		// Exit with "direct start" off (on, it ends the process)
		clic(PlayerOne.imgUscita);
		assertFalse(PlayerOne.StaSuonando);
		assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertTrue(p.isFinishing());
	}

	@Test
	public void analizzatoreMostratoENascosto() {
		apri();
		clic(PlayerOne.imgPlay);
		// Play starts the analyser task and shows its image and panel.
		assertEquals(AsyncTask.Status.RUNNING, PlayerOne.recordTask.getStatus());
		assertEquals(View.VISIBLE, PlayerOne.imgEqualizz.getVisibility());
		assertEquals(View.VISIBLE, PlayerOne.layEqualizz.getVisibility());
		// Hiding the analyser is remembered across a new start.
		clic(PlayerOne.imgAnalizzatore);
		assertEquals(View.GONE, PlayerOne.layEqualizz.getVisibility());
		apri();
		assertEquals(View.GONE, PlayerOne.layEqualizz.getVisibility());
		clic(PlayerOne.imgAnalizzatore);
		assertEquals(View.VISIBLE, PlayerOne.layEqualizz.getVisibility());
	}

	@Test
	public void analizzatoreDisegnaDopoAvanti() throws Exception {
		apri();
		clic(PlayerOne.imgPlay);
		// The task in use before Forward replaces it.
		RecordAudio vecchio = PlayerOne.recordTask;
		// the microphone read in progress lasts until the next song has started
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] a, int da, int quanti, boolean b) {
				// A read keeps blocking while recordTask is still the old task, for up to 50 × 40
				// ms = 2 s, so the old loop is mid-read when Forward replaces it.
				for (int i = 0; i < 50 && (i == 0 || PlayerOne.recordTask == vecchio); i++)
					try { Thread.sleep(40); } catch (InterruptedException e) { }
				return quanti;
			}
		});
		clic(PlayerOne.imgAvanti);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		// The invalidated flag is cleared after the looper drained, so only drawing after Forward
		// counts; the loop waits up to 100 × 50 ms = 5 s for it.
		shadowOf(PlayerOne.imgEqualizz).clearWasInvalidated();
		for (int i = 0; i < 100 && !shadowOf(PlayerOne.imgEqualizz).wasInvalidated(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(PlayerOne.imgEqualizz).wasInvalidated());
	}

	@Test
	public void loStopRilasciaIlMicrofono() throws Exception {
		AtomicReference<AudioRecord> registratore = new AtomicReference<>();
		// The provider keeps the AudioRecord the player creates, so its state can be checked after
		// Stop.
		ShadowAudioRecord.setSourceProvider(r -> { registratore.set(r); return microfono; });
		apri();
		clic(PlayerOne.imgPlay);
		for (int i = 0; i < 50 && registratore.get() == null; i++) Thread.sleep(20);
		clic(PlayerOne.imgStop);
		// Stop must release the recorder, which leaves it STATE_UNINITIALIZED; the loop waits up
		// to 1 s.
		for (int i = 0; i < 50 && registratore.get().getState() != AudioRecord.STATE_UNINITIALIZED; i++) Thread.sleep(20);
		assertEquals(AudioRecord.STATE_UNINITIALIZED, registratore.get().getState());
	}

	/** Robolectric's equalizer has no presets: this one has P0, P1 and P2. */
	@Implements(Equalizer.class)
	public static class EqualizzatoreConPreset extends ShadowEqualizer {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer p) {
			// Parameters arrive in a native-order buffer. The first int names the parameter, and
			// for a preset name the second int is the preset index. Three presets are reported,
			// named "P" plus that index and ending in NUL.
			int param = p.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
			if (param == Equalizer.PARAM_GET_NUM_OF_PRESETS)
				return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) 3));
			if (param == Equalizer.PARAM_GET_PRESET_NAME)
				return Optional.of(ByteBuffer.wrap(("P" + p.duplicate().order(ByteOrder.nativeOrder()).getInt(4) + "\0").getBytes()));
			return super.getDefaultParameter(p);
		}
	}

	@Test
	@Config(shadows = EqualizzatoreConPreset.class)
	public void presetSceltoApplicatoAncheDopoLoStop() {
		PlayerOne p = apri();
		Spinner preset = p.findViewById(R.id.Spinner1);
		// Presets start at spinner position 1, so position 3 is P2 and position 2 is P1.
		assertEquals("P0", preset.getItemAtPosition(1));
		clic(PlayerOne.chkEqAttivo);
		clic(PlayerOne.imgPlay);
		// Choosing P2 while playing applies preset 2 at once.
		preset.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, PlayerOne.mEqualizer.getCurrentPreset());
		clic(PlayerOne.imgStop);
		// Choosing P1 while stopped is kept and applied on the next Play.
		preset.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		clic(PlayerOne.imgPlay);
		assertEquals(1, PlayerOne.mEqualizer.getCurrentPreset());
	}

	@Test
	public void equalizzatoreSceltoDopoLoStop() {
		apri();
		clic(PlayerOne.imgPlay);
		clic(PlayerOne.imgStop);
		// Turning the equalizer on while stopped is stored; after a new start it is enabled on
		// Play.
		clic(PlayerOne.chkEqAttivo);
		apri();
		assertTrue(PlayerOne.chkEqAttivo.isChecked());
		clic(PlayerOne.imgPlay);
		assertTrue(PlayerOne.mEqualizer.getEnabled());
	}
}
