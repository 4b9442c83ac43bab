/*
 * A Packet subtype whose toByteArray and both parse overloads return null instead of bytes or a
 * parsed packet.
 */
package x19.xlive.messenger.protocols.icq;

import x19.xlive.XException;

public class ErrorPacket extends Packet {
    public byte[] toByteArray() {
        return null;
    }
    
    public static Packet parse(byte[] data, int offset, int len) throws XException {
    	return null;
    }
    
    public static Packet parse(byte data[]) throws XException {
    	return parse(data, 0, data.length);
    }
}
