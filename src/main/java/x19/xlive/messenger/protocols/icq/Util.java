/*
 * Reads and writes OSCAR wire fields in byte arrays and streams: bytes, words, dwords, TLVs and
 * text in several encodings, plus the login password roasting and hex conversion. The put methods
 * fill fixed arrays in place, and the write methods build on them to append to a
 * ByteArrayOutputStream. The single-byte text methods read the shared Settings.IS_CP1251 flag on
 * every call. Nothing here checks bounds, so callers must pass offsets that fit.
 */
package x19.xlive.messenger.protocols.icq;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import x19.xlive.messenger.settings.Settings;

/**
 * Byte helpers for the OSCAR wire format. Words and dwords are big-endian unless a call passes
 * false, which selects the little-endian order of the ICQ meta (0x15) payloads.
 */
public class Util {

	// XOR table of the FLAP channel 1 login (TLV 2 "roasted" password).
	private static final int[] ROAST = {
		0xF3, 0x26, 0x81, 0xC4, 0x39, 0x86, 0xDB, 0x92,
		0x71, 0xA3, 0xB9, 0xE6, 0x53, 0x7A, 0x95, 0x7C
	};

	public static int getByte(byte[] buf, int off) {
		// Masking gives 0..255 instead of a negative value for bytes above 0x7F.
		return buf[off] & 0xFF;
	}

	public static int getWord(byte[] buf, int off) {
		return getWord(buf, off, true);
	}

	public static int getWord(byte[] buf, int off, boolean bigEndian) {
		// For bytes 12 34, big-endian gives 0x1234 and little-endian gives 0x3412.
		if (bigEndian)
			return ((buf[off] & 0xFF) << 8) | (buf[off + 1] & 0xFF);
		return ((buf[off + 1] & 0xFF) << 8) | (buf[off] & 0xFF);
	}

	public static long getDWord(byte[] buf, int off) {
		return getDWord(buf, off, true);
	}

	public static long getDWord(byte[] buf, int off, boolean bigEndian) {
		if (bigEndian)
			return ((long) getWord(buf, off) << 16) | getWord(buf, off + 2);
		// The little-endian dword is the low word first. Bytes 01 02 03 04 give words 0x0201 and
		// 0x0403, so the result is 0x04030201.
		return ((long) getWord(buf, off + 2, false) << 16) | getWord(buf, off, false);
	}

	public static void putByte(byte[] buf, int off, int value) {
		buf[off] = (byte) value;
	}

	public static void putWord(byte[] buf, int off, int value) {
		putWord(buf, off, value, true);
	}

	public static void putWord(byte[] buf, int off, int value, boolean bigEndian) {
		if (bigEndian) {
			// Only the low 16 bits are kept: putWord with 0x12345 writes 23 45.
			buf[off] = (byte) (value >> 8);
			buf[off + 1] = (byte) value;
		} else {
			buf[off] = (byte) value;
			buf[off + 1] = (byte) (value >> 8);
		}
	}

	public static void putDWord(byte[] buf, int off, long value) {
		putDWord(buf, off, value, true);
	}

	public static void putDWord(byte[] buf, int off, long value, boolean bigEndian) {
		if (bigEndian) {
			putWord(buf, off, (int) (value >> 16));
			putWord(buf, off + 2, (int) value);
		} else {
			putWord(buf, off, (int) value, false);
			putWord(buf, off + 2, (int) (value >> 16), false);
		}
	}

	public static void writeByte(ByteArrayOutputStream out, int value) {
		out.write(value);
	}

	public static void writeWord(ByteArrayOutputStream out, int value, boolean bigEndian) {
		byte[] b = new byte[2];
		putWord(b, 0, value, bigEndian);
		out.write(b, 0, 2);
	}

	public static void writeDWord(ByteArrayOutputStream out, long value, boolean bigEndian) {
		byte[] b = new byte[4];
		putDWord(b, 0, value, bigEndian);
		out.write(b, 0, 4);
	}

	public static void writeByteArray(ByteArrayOutputStream out, byte[] value) {
		out.write(value, 0, value.length);
	}

	/**
	 * Type word, length word, value; a null value writes an empty TLV.
	 */
	public static void writeTLV(ByteArrayOutputStream out, int type, byte[] value, boolean bigEndian) {
		writeWord(out, type, bigEndian);
		// The length word holds value.length truncated to 16 bits.
		writeWord(out, value == null ? 0 : value.length, bigEndian);
		if (value != null)
			writeByteArray(out, value);
	}

	/**
	 * Value of the first TLV of this type among the TLVs in buf[off..off+len), or null.
	 */
	public static byte[] getTLV(byte[] buf, int off, int len, int type) {
		int end = off + len;
		// Each TLV needs a 4-byte type and length header, so fewer than 4 bytes left ends the
		// scan.
		while (off + 4 <= end) {
			int t = getWord(buf, off);
			int l = getWord(buf, off + 2);
			// A TLV whose length runs past the end stops the search, so later TLVs are never seen.
			// For example, with len 10 and a first length of 8, 4 + 8 > 10 and the method returns
			// null.
			if (off + 4 + l > end)
				break;
			if (t == type) {
				byte[] value = new byte[l];
				System.arraycopy(buf, off + 4, value, 0, l);
				return value;
			}
			off += 4 + l;
		}
		return null;
	}

	public static byte[] stringToUcs2beByteArray(String text) {
		try {
			// Java's UTF-16BE encoder writes UCS-2 big-endian for BMP characters and surrogate
			// pairs for the others.
			return text.getBytes("UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}

	public static String ucs2beByteArrayToString(byte[] buf, int off, int len) {
		try {
			return new String(buf, off, len, "UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Single-byte text: windows-1251 while Settings.IS_CP1251 is on, ISO-8859-1 otherwise.
	 */
	public static byte[] stringToByteArray(String text) {
		try {
			// The flag is read on each call, so changing it affects the next conversion.
			return text.getBytes(Settings.IS_CP1251 ? "windows-1251" : "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset.
			return text.getBytes();
		}
	}

	public static String byteArrayToString(byte[] buf, int off, int len) {
		try {
			return new String(buf, off, len, Settings.IS_CP1251 ? "windows-1251" : "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return new String(buf, off, len);
		}
	}

	public static String utf8ToString(byte[] buf, int off, int len) {
		try {
			return new String(buf, off, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static byte[] stringToUtf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}

	/** Lines go out with CR LF, as ICQ clients expect. */
	public static String restoreCrLf(String text) {
		// Existing CR LF pairs are first reduced to LF so they do not become CR CR LF. For
		// example, "a\r\nb\nc" becomes "a\r\nb\r\nc".
		return text.replace("\r\n", "\n").replace("\n", "\r\n");
	}

	public static String removeCr(String text) {
		return text.replace("\r", "");
	}

	public static byte[] roastPassword(String password) {
		byte[] raw = stringToByteArray(password);
		for (int i = 0; i < raw.length; i++)
			raw[i] = (byte) (raw[i] ^ ROAST[i % ROAST.length]);
		return raw;
	}

	public static String toHex(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buf.length; i++)
			sb.append(String.format("%02x", buf[i] & 0xFF));
		return sb.toString();
	}

	public static byte[] fromHex(String hex) {
		// An odd-length string drops its last character, and a non-hex pair makes parseInt throw
		// NumberFormatException.
		byte[] buf = new byte[hex.length() / 2];
		for (int i = 0; i < buf.length; i++)
			buf[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return buf;
	}
}
