/*
 * Builds and parses FLAP channel 2 frames that carry a SNAC. Outgoing packets are built with a
 * constructor and serialized by toByteArray, which lays out the 6-byte FLAP header, the 10-byte
 * SNAC header, an optional extData block and the data. Incoming bytes reach parse from
 * Packet.parse. Frames of family 0x15 go to ToIcqSrvPacket; all others are split here into header
 * fields, extData and data.
 */
package x19.xlive.messenger.protocols.icq;

import x19.xlive.XException;

/**
 * A FLAP channel 2 frame: SNAC header (family, subtype, flags, request id), then data. With flags
 * 0x8000 a length-prefixed extData block comes before the data.
 */
public class SnacPacket extends Packet {
	protected int family;
	protected int command;
	protected int flags;
	/**
	 * The SNAC request id is an unsigned 32-bit value, so it is kept in a long.
	 */
	protected long reference;
	protected byte[] extData;
	protected byte[] data;

	public SnacPacket(int sequence, int family, int command, int flags, long reference, byte[] extData, byte[] data) {
		this.sequence = sequence;
		this.family = family;
		this.command = command;
		this.flags = flags;
		this.reference = reference;
		this.extData = extData;
		this.data = data;
	}

	/**
	 * Same as the full constructor with flags 0.
	 */
	public SnacPacket(int sequence, int family, int command, long reference, byte[] extData, byte[] data) {
		this(sequence, family, command, 0, reference, extData, data);
	}

	/**
	 * The sequence stays -1 until the frame is sent.
	 */
	public SnacPacket(int family, int command, long reference, byte[] data) {
		this(-1, family, command, 0, reference, new byte[0], data);
	}

	@Override
	public byte[] toByteArray() {
		// The extData block costs two extra bytes for its length word. For example, 3 bytes of
		// extData and 5 of data give ext 5, a 26-byte buffer and a FLAP length word of 20.
		int ext = extData.length > 0 ? extData.length + 2 : 0;
		byte[] buf = new byte[6 + 10 + ext + data.length];
		Util.putByte(buf, 0, 0x2A);
		Util.putByte(buf, 1, 2);
		Util.putWord(buf, 2, sequence);
		Util.putWord(buf, 4, 10 + ext + data.length);
		Util.putWord(buf, 6, family);
		Util.putWord(buf, 8, command);
		// The flags word is derived from whether extData is non-empty, not from the flags field.
		Util.putWord(buf, 10, extData.length > 0 ? 0x8000 : 0);
		Util.putDWord(buf, 12, reference);
		if (ext > 0) {
			Util.putWord(buf, 16, extData.length);
			System.arraycopy(extData, 0, buf, 18, extData.length);
		}
		System.arraycopy(data, 0, buf, 16 + ext, data.length);
		return buf;
	}

	public static Packet parse(byte[] buf) throws XException {
		if (buf.length < 16)
			throw new XException("SnacPacket:parse", "incorrect snac length");
		int family = Util.getWord(buf, 6);
		// Family 0x15 is routed before the flags are read, so that family never gets the extData
		// split below.
		if (family == 0x15)
			return ToIcqSrvPacket.parse(buf);
		int flags = Util.getWord(buf, 10);
		int off = 16;
		byte[] extData = new byte[0];
		if ((flags & 0x8000) != 0) {
			extData = new byte[Util.getWord(buf, 16)];
			System.arraycopy(buf, 18, extData, 0, extData.length);
			off += 2 + extData.length;
		}
		// Data is everything after the headers up to the end of buf; the FLAP length word is not
		// consulted.
		byte[] data = new byte[buf.length - off];
		System.arraycopy(buf, off, data, 0, data.length);
		return new SnacPacket(Util.getWord(buf, 2), family, Util.getWord(buf, 8), flags, Util.getDWord(buf, 12), extData, data);
	}
}
