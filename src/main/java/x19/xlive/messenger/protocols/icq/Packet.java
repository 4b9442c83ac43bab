package x19.xlive.messenger.protocols.icq;

import x19.xlive.XException;

/**
 * One FLAP frame: marker 0x2A, channel byte, sequence word, length word, payload. The sequence is
 * set by Connection.sendPacket just before the frame goes out.
 */
public abstract class Packet {
	protected int sequence = -1;

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public abstract byte[] toByteArray();

	/**
	 * Channel 2 frames become SnacPacket (ToIcqSrvPacket for the ICQ meta family 0x15), 5 PingPacket,
	 * 3 ErrorPacket (null); channels 1 and 4 stay FlapPacket.
	 */
	public static Packet parse(byte[] buf) throws XException {
		if (buf.length < 6 || Util.getByte(buf, 0) != 0x2A)
			throw new XException("Packet:parse", "incorrect flap header");
		switch (Util.getByte(buf, 1)) {
		case 2:
			return SnacPacket.parse(buf);
		case 3:
			return ErrorPacket.parse(buf);
		case 5:
			return PingPacket.parse(buf);
		default:
			return FlapPacket.parse(buf);
		}
	}
}
