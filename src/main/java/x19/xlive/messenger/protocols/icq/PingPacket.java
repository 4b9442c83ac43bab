/*
 * Writes and reads a six-byte frame with no payload: byte 0x2A, byte 5, the sequence word and a
 * zero length word. Parsing keeps only the sequence, and the no-argument constructor uses -1.
 */
package x19.xlive.messenger.protocols.icq;

import x19.xlive.XException;

public class PingPacket extends Packet {
	
	public PingPacket(int seq) {
		this.sequence = seq;
	}
	
	public PingPacket() {
		this(-1);
	}

	@Override
	public byte[] toByteArray() {
		byte[] buf = new byte[6];
		Util.putByte(buf, 0, 0x2A);
		Util.putByte(buf, 1, 5);
		Util.putWord(buf, 2, sequence);
		Util.putWord(buf, 4, 0);
		return buf;
	}

	public static Packet parse(byte[] buf, int off, int alen) throws XException {
		int seq = Util.getWord(buf, off + 2);
		Util.getWord(buf, off + 4);
		return new PingPacket(seq);
	}

	public static Packet parse(byte[] buf) throws XException {
		return parse(buf, 0, buf.length);
	}
}
