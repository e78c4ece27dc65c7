/*
 * Encodes bytes to standard Base64 text and decodes such text back, using the JDK codec.
 */
package net.dratebex.aranea.internal.core.messages;

import java.io.IOException;

/**
 * Base64 coding of binary values, handed to {@link java.util.Base64}.
 */
public class Base64 {
	public static String encodeBytes(byte[] value) {
		return java.util.Base64.getEncoder().encodeToString(value);
	}

	public static byte[] decode(String content) throws IOException {
		try {
			return java.util.Base64.getDecoder().decode(content);
		} catch (IllegalArgumentException e) {
			// Malformed input becomes a checked IOException that keeps the original error as its
			// cause.
			throw new IOException(e);
		}
	}
}
