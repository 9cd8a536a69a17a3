// Stand-in for the ID3 library's org.cmc.music.metadata (not served by a registry): the tag values
// that the app reads.
package org.cmc.music.metadata;

public interface IMusicMetadata {
	String getAlbum();

	String getArtist();

	Number getYear();

	String getComposer();

	/** The audio length; this app keeps it in milliseconds. */
	Number getDurationSeconds();

	String getTrackNumberDescription();

	String getSongTitle();

	Number getDiscNumber();
}
