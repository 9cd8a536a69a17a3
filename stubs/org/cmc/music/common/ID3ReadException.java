// Stand-in for the ID3 library's org.cmc.music.common (not served by a registry): a tag could not be read.
package org.cmc.music.common;

public class ID3ReadException extends Exception {
	public ID3ReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
