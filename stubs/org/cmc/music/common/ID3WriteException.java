// Stand-in for the ID3 library's org.cmc.music.common (not served by a registry): a tag could not be written.
package org.cmc.music.common;

public class ID3WriteException extends Exception {
	public ID3WriteException(String message, Throwable cause) {
		super(message, cause);
	}
}
