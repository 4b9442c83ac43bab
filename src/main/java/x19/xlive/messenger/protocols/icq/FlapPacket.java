package x19.xlive.messenger.protocols.icq;

/**
 * A FLAP frame of channel 1 (hello, login, cookie) or 4 (login reply, close) with its raw payload.
 */
public class FlapPacket extends Packet {
	int channel;
	byte[] data;

	public FlapPacket(int channel, byte[] data) {
		this.channel = channel;
		this.data = data;
	}

	@Override
	public byte[] toByteArray() {
		byte[] buf = new byte[6 + data.length];
		Util.putByte(buf, 0, 0x2A);
		Util.putByte(buf, 1, channel);
		Util.putWord(buf, 2, sequence);
		Util.putWord(buf, 4, data.length);
		System.arraycopy(data, 0, buf, 6, data.length);
		return buf;
	}

	public static Packet parse(byte[] buf) {
		byte[] data = new byte[buf.length - 6];
		System.arraycopy(buf, 6, data, 0, data.length);
		FlapPacket packet = new FlapPacket(Util.getByte(buf, 1), data);
		packet.sequence = Util.getWord(buf, 2);
		return packet;
	}
}
