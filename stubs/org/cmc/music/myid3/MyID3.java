// Stand-in for the ID3 library's org.cmc.music.myid3 (not served by a registry): reads and writes
// ID3v2 tags by handing the work on to mp3agic.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.cmc.music.common.ID3ReadException;
import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;

public class MyID3 {
	/** The file's tag, or null when it has none; the duration is the audio length in milliseconds. */
	public MusicMetadataSet read(File file) throws ID3ReadException, IOException {
		Mp3File mp3 = open(file);
		// A file with only an ID3v1 tag gives null here, while myid3 also reads ID3v1 tags.
		if (!mp3.hasId3v2Tag()) {
			return null;
		}
		ID3v2 tag = mp3.getId3v2Tag();
		MusicMetadata m = new MusicMetadata(file.getName());
		m.setAlbum(tag.getAlbum());
		m.setArtist(tag.getArtist());
		m.setYear(number(tag.getYear()));
		m.setComposer(tag.getComposer());
		m.setDurationSeconds(mp3.getLengthInMilliseconds());
		m.setTrackNumberDescription(tag.getTrack());
		m.setSongTitle(tag.getTitle());
		m.setDiscNumber(number(tag.getPartOfSet()));
		return new MusicMetadataSet(m);
	}

	/** Writes src to dst with its tag's values replaced by those of values that are not null. */
	public void write(File src, File dst, MusicMetadataSet set, MusicMetadata values)
			throws ID3WriteException, IOException {
		Mp3File mp3;
		try {
			mp3 = open(src);
		} catch (ID3ReadException e) {
			throw new ID3WriteException(e.getMessage(), e);
		}
		ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
		if (values.getAlbum() != null) tag.setAlbum(values.getAlbum());
		if (values.getArtist() != null) tag.setArtist(values.getArtist());
		if (values.getYear() != null) tag.setYear(values.getYear().intValue() == 0 ? "" : values.getYear().toString());
		if (values.getComposer() != null) tag.setComposer(values.getComposer());
		if (values.getTrackNumberDescription() != null) tag.setTrack(values.getTrackNumberDescription());
		if (values.getSongTitle() != null) tag.setTitle(values.getSongTitle());
		if (values.getDiscNumber() != null) tag.setPartOfSet(values.getDiscNumber().toString());
		mp3.setId3v2Tag(tag);
		try {
			mp3.save(dst.getAbsolutePath());
		} catch (Exception e) {
			throw new ID3WriteException(e.getMessage(), e);
		}
	}

	private Mp3File open(File file) throws ID3ReadException, IOException {
		try {
			return new Mp3File(file);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new ID3ReadException(e.getMessage(), e);
		}
	}

	private Number number(String text) {
		try {
			return text == null ? null : Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
