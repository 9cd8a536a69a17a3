// Stand-in for the ID3 library's org.cmc.music.metadata (not served by a registry): what was read
// from one file.
package org.cmc.music.metadata;

public class MusicMetadataSet {
	private final IMusicMetadata simplified;

	public MusicMetadataSet(IMusicMetadata simplified) {
		this.simplified = simplified;
	}

	public IMusicMetadata getSimplified() {
		return simplified;
	}
}
