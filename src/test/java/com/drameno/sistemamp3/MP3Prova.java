/*
 * Builds small MP3 files on external storage for Robolectric tests and sets up the shared app
 * state those tests rely on. Crea writes frames only. Its tagged form writes the frames to a side
 * file, adds an ID3v2.4 tag through mp3agic and saves the result under the requested name.
 * Ambiente fills the MainActivity statics and creates both databases the screens read when they
 * start. Suonabile registers a file with the shadow MediaPlayer so a screen can prepare and play
 * it, and must be called before the screen plays that file.
 */
package com.drameno.sistemamp3;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test helper: small MP3 files (silent MPEG-1 Layer III frames) with or without an ID3v2 tag. */
public class MP3Prova {
	/** Writes an untagged MP3 of about a second (38 frames of 128 kbit/s at 44.1 kHz). */
	public static File Crea(File file) throws IOException {
		// Creates any missing folders, so nested paths such as a subfolder work; the path must
		// have a parent folder.
		file.getParentFile().mkdirs();
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x64;
		try (FileOutputStream out = new FileOutputStream(file)) {
			// 38 copies of one zero-filled frame: 38 × 417 = 15846 bytes.
			for (int i = 0; i < 38; i++) out.write(frame);
		}
		return file;
	}

	/** Writes an MP3 tagged with the given artist, album, title and year. */
	public static File Crea(File file, String artista, String album, String titolo, String anno) throws Exception {
		// mp3agic refuses to save over the file it read from. The frames therefore go to a ".raw"
		// neighbour first, and that file is deleted after saving.
		File grezzo = Crea(new File(file.getPath() + ".raw"));
		Mp3File mp3 = new Mp3File(grezzo);
		ID3v24Tag tag = new ID3v24Tag();
		tag.setArtist(artista);
		tag.setAlbum(album);
		tag.setTitle(titolo);
		tag.setYear(anno);
		mp3.setId3v2Tag(tag);
		mp3.save(file.getPath());
		grezzo.delete();
		return file;
	}

	/** Sets the MainActivity statics that its start would set (English texts) and creates both databases. */
	public static void Ambiente() {
		Context c = RuntimeEnvironment.getApplication();
		MainActivity.context = c;
		MainActivity.audioManager = c.getSystemService(AudioManager.class);
		MainActivity.Lingua = "INGLESE";
		MainActivity.Percorso = Environment.getExternalStorageDirectory() + "/AcmeApps/SistemaMP3";
		new DBLocale().CreaDB(c);
		new DBLocalePlayer().CreaDB(c);
	}

	/** Lets Robolectric's MediaPlayer play the file, with the given duration. */
	public static void Suonabile(File file, int durataMs) {
		// Robolectric only prepares sources it has been told about; the second MediaInfo argument
		// is the preparation delay, zero here.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(durataMs, 0));
	}
}
