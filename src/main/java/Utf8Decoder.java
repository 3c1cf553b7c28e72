/**
 * Decodes UTF-8 bytes by testing the lead byte's high bits to choose a one- to four-byte sequence,
 * then merging the payload bits of the following bytes. The result is cast to one char, so a
 * four-byte value keeps only its low 16 bits. An unrecognised lead byte becomes '?'.
 */
public final class Utf8Decoder {

	public static String decodeUtf8(byte[] bytes, int offset, int length) {
		StringBuffer stringbuffer = new StringBuffer();

		int end = offset + length;
		for (int current = offset; current < end; current++) {
			int c1, c2, c3, c4;
			char character;
			if ((bytes[current] & 0x80) == 0) {
				character = (char) bytes[current];
			} else if (((bytes[current]) & 0xE0) == 0xC0) {
				c1 = (bytes[current] & 0x1F) << 6;
				current++;
				c2 = (bytes[current] & 0x3F) << 0;
				character = (char) (c1 | c2);
			} else if (((bytes[current]) & 0xF0) == 0xE0) {
				c1 = (bytes[current] & 0x0F) << 12;
				current++;
				c2 = (bytes[current] & 0x3F) << 6;
				current++;
				c3 = (bytes[current] & 0x3F) << 0;
				character = (char) (c1 | c2 | c3);
			} else if (((bytes[current]) & 0xF8) == 0xF0) {
				c1 = (bytes[current] & 7) << 18;
				current++;
				c2 = (bytes[current] & 0x3F) << 12;
				current++;
				c3 = (bytes[current] & 0x3F) << 6;
				current++;
				c4 = (bytes[current] & 0x3F) << 0;
				character = (char) (c1 | c2 | c3 | c4);
			} else
				character = '?';

			stringbuffer.append(character);
		}
		return stringbuffer.toString();
	}
}
