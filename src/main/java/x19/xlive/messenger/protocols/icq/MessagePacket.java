/*
 * Assembles the body of an outgoing text message to one uin: two dwords and a word, the uin with a
 * one-byte length in front, a TLV 0x02 holding the encoded text behind its header fields, then
 * TLVs 0x06 and 0x03 written with a null value. The status given at construction picks the text
 * encoding and the header values that go with it.
 */
package x19.xlive.messenger.protocols.icq;

import java.io.ByteArrayOutputStream;

import x19.xlive.messenger.Utils;

public class MessagePacket {

	public static final byte[] CAP_AIM_SERVERRELAY = new byte[] { 9, 70, 19, 73, 76,
			127, 17, (byte)209, (byte)130, 34, 68, 69, 83, 84, 0, 0 };
	public static final byte[] CAP_UTF8_GUID = new byte[] 
				{ '{', '0', '9', '4', '6', '1', '3', '4', 'E', 
				  '-', '4', 'C', '7', 'F', '-', '1', '1', 'D',  
				  '1', '-', '8', '2', '2', '2', '-', '4', '4',
				  '4', '5', '5', '3', '5', '4', '0', '0', '0',  '0', '}' };
	private String uin = "";
	private String textMessage = "";
	private int status = Utils.CONTACT_ONLINE;

	public MessagePacket(String uin, String textMessage, int status) {
		this.uin = uin;
		this.textMessage = textMessage;
		this.status = status;
	}

	public byte[] toByteArray() {
		// Any status other than CONTACT_OFFLINE sends the text as UCS-2 big-endian; CONTACT_OFFLINE
		// sends it as single-byte text.
		boolean useUCS = status != Utils.CONTACT_OFFLINE;
		byte[] textRaw;
		if (useUCS)
			textRaw = Util.stringToUcs2beByteArray(Util
					.restoreCrLf(textMessage));
		else
			textRaw = Util.stringToByteArray(Util.restoreCrLf(textMessage));

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ByteArrayOutputStream tlvBuffer = new ByteArrayOutputStream();

		Util.writeDWord(buffer, 0, true);
		Util.writeDWord(buffer, 1, true);
		Util.writeWord(buffer, 1, true);
		// The length byte is uin.length(), so a nine-digit uin is written as 9 followed by its
		// nine digit bytes.
		Util.writeByte(buffer, uin.length());
		Util.writeByteArray(buffer, uin.getBytes());

		// write message
		tlvBuffer.reset();
		Util.writeWord(tlvBuffer, 0x0501, true);
		// In both branches the word after 0x0501 equals the number of bytes written after it: 2
		// for the word 0x106, and 1 for the single byte 1.
		if (useUCS) {
			Util.writeWord(tlvBuffer, 0x2, true);
			Util.writeWord(tlvBuffer, 0x106, true);
		} else {
			Util.writeWord(tlvBuffer, 0x1, true);
			Util.writeByte(tlvBuffer, 1);
		}
		Util.writeWord(tlvBuffer, 0x101, true);
		// The length counts the 4-byte dword written next as well as the text, so "hi" gives 8 as
		// UCS-2 (4 text bytes) and 6 as single-byte text.
		Util.writeWord(tlvBuffer, textRaw.length + 4, true);
		Util.writeDWord(tlvBuffer, useUCS ? 0x20000 : 0x0000, true);
		Util.writeByteArray(tlvBuffer, textRaw);

		Util.writeTLV(buffer, 0x02, tlvBuffer.toByteArray(), true);
		Util.writeTLV(buffer, 0x06, null, true);

		Util.writeTLV(buffer, 0x0003, null, true);

		return buffer.toByteArray();
	};

}
