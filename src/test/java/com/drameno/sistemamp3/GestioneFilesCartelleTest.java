/*
 * Tests the file and folder helpers of GestioneFilesCartelle on real files under a Musica folder
 * in external storage. The setup points MainActivity's static origin, destination and app paths
 * inside that folder. file() writes a zero-filled file of the given size and creates its parent
 * folders. The last test also starts a tag scan first, to check what LeggeMP3 does to a scan that
 * is already running.
 */
package com.drameno.sistemamp3;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GestioneFilesCartelleTest {
	Context ctx;
	File root;
	GestioneFilesCartelle gfc = new GestioneFilesCartelle();

	@Before
	public void prepara() {
		ctx = RuntimeEnvironment.getApplication();
		MainActivity.context = ctx;
		root = new File(Environment.getExternalStorageDirectory(), "Musica");
		MainActivity.Origine = root + "/Orig";
		MainActivity.Destinazione = root + "/Dest";
		MainActivity.Percorso = root + "/App";
	}

	File file(String nome, int byte_) throws Exception {
		File f = new File(root, nome);
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[byte_]); }
		return f;
	}

	@Test
	public void nomi() {
		assertEquals("/a/b", gfc.PrendeNomeCartella("/a/b/c.mp3"));
		// A path with no slash has an empty folder part, and its file name is the whole string.
		assertEquals("", gfc.PrendeNomeCartella("c.mp3"));
		assertEquals("c.mp3", gfc.PrendeNomeFile("/a/b/c.mp3"));
		assertEquals("c.mp3", gfc.PrendeNomeFile("c.mp3"));
	}

	@Test
	public void immagineLarge() throws Exception {
		file("a/small.jpg", 10);
		File grande = file("a/big.PNG", 100);
		file("a/note.txt", 1000);
		file("b/x.mp3", 10);
		// Picks the largest image whatever the case of its extension; the larger .txt file is
		// ignored.
		assertEquals(grande.getPath(), gfc.PrendeImmagineLarge(root + "/a"));
		assertEquals("", gfc.PrendeImmagineLarge(root + "/b"));
		// A folder without images gives "", while a missing folder gives "*****".
		assertEquals("*****", gfc.PrendeImmagineLarge(root + "/nessuna"));
	}

	@Test
	public void spostaSoloImmagini() throws Exception {
		file("a/c.jpeg", 1);
		file("a/d.Jpg", 1);
		file("a/e.png", 1);
		file("a/s.mp3", 1);
		new File(root, "b").mkdirs();
		gfc.SpostaImmagini(root + "/a", root + "/b");
		assertEquals(new HashSet<>(Arrays.asList("c.jpeg", "d.Jpg", "e.png")),
				new HashSet<>(Arrays.asList(new File(root, "b").list())));
		// Images with any case of jpg, jpeg or png are moved; the mp3 stays.
		assertArrayEquals(new String[] { "s.mp3" }, new File(root, "a").list());
	}

	@Test
	public void eliminaCartelleVuote() throws Exception {
		for (String c : new String[] { "Orig/v", "Dest", "App", "a/b/c", "x/y" }) new File(root, c).mkdirs();
		file("d/e/s.mp3", 1);
		// Called on x, it removes the empty y and then x itself.
		gfc.EliminaCartelleVuote(ctx, root + "/x");
		assertFalse(new File(root, "x").exists());
		gfc.EliminaCartelleVuote(ctx, root.getPath());
		// Orig, Dest and App are kept even when empty, while Orig's empty child v goes; the whole
		// a/b/c chain is removed, and d stays because it holds a file.
		assertEquals(new HashSet<>(Arrays.asList("Orig", "Dest", "App", "d")),
				new HashSet<>(Arrays.asList(root.list())));
		assertFalse(new File(root, "Orig/v").exists());
		assertTrue(new File(root, "d/e/s.mp3").exists());
	}

	@Test
	public void leggeMP3() throws Exception {
		new DBLocale().CreaDB(ctx);
		String uno = file("Orig/uno.mp3", 1).getPath();
		// The uppercase .MP3 counts as a song; cover.jpg and no.mp3.txt do not.
		String due = file("Orig/sub/DUE.MP3", 1).getPath();
		file("Orig/sub/cover.jpg", 1);
		file("Orig/sub/no.mp3.txt", 1);
		TextView rilevati = new TextView(ctx);
		LinearLayout lay = new LinearLayout(ctx);
		MainActivity.StaLeggendoTag = true;
		// A scan over 100 copies of uno runs for one second, so it is still going when LeggeMP3
		// starts.
		new LeggeTAG().ScannaTAG(ctx, Collections.nCopies(100, uno), new TextView(ctx));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		gfc.LeggeMP3(ctx, MainActivity.Origine, new TextView(ctx), lay, rilevati, new TextView(ctx), false);
		assertEquals("MP3: 2", rilevati.getText().toString());
		// When the scan is done, the layout passed in is hidden.
		assertEquals(View.GONE, lay.getVisibility());
		assertEquals(new HashSet<>(Arrays.asList(uno, due)), new HashSet<>(MainActivity.ListaMP3));
		assertEquals(MainActivity.ListaMP3, new DBLocale().RitornaListaMP3(ctx));
		// the running scan stops; only the new one goes on, to its end
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		// The stored scan result is 2, the size of the new list, not the 100 of the stopped scan.
		assertEquals(2, new DBLocale().RitornaScanTag(ctx));
	}
}
