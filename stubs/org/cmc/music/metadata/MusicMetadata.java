// Stand-in for the ID3 library's org.cmc.music.metadata (not served by a registry): tag values; a
// value left null is not written.
package org.cmc.music.metadata;

public class MusicMetadata implements IMusicMetadata {
	private final String name;
	private String album, artist, composer, trackNumberDescription, songTitle;
	private Number year, durationSeconds, discNumber;

	public MusicMetadata(String name) {
		this.name = name;
	}

	public String getAlbum() { return album; }
	public void setAlbum(String album) { this.album = album; }
	public String getArtist() { return artist; }
	public void setArtist(String artist) { this.artist = artist; }
	public Number getYear() { return year; }
	public void setYear(Number year) { this.year = year; }
	public String getComposer() { return composer; }
	public void setComposer(String composer) { this.composer = composer; }
	public Number getDurationSeconds() { return durationSeconds; }
	public void setDurationSeconds(Number durationSeconds) { this.durationSeconds = durationSeconds; }
	public String getTrackNumberDescription() { return trackNumberDescription; }
	public void setTrackNumberDescription(String trackNumberDescription) { this.trackNumberDescription = trackNumberDescription; }
	public String getSongTitle() { return songTitle; }
	public void setSongTitle(String songTitle) { this.songTitle = songTitle; }
	public Number getDiscNumber() { return discNumber; }
	public void setDiscNumber(Number discNumber) { this.discNumber = discNumber; }
}
