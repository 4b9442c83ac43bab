/*
 * Declares the per-account calls a messenger protocol service offers, the bit flags that
 * isNeedUpdate ORs together, and the result codes that connect returns.
 */
package x19.xlive.messenger.protocols;

import java.util.HashMap;

public interface IProtocol
{
	int PROTOCOL_NO_DATA = 0;
	int PROTOCOL_NEW_MESSAGE = 1;
	int PROTOCOL_NEW_SERVICE_MESSAGE = 2;
	int PROTOCOL_NEW_CONTACT = 4;

	/**
	 * Connect result codes; 0 means success.
	 */
	int PROTOCOL_NOERROR = 0;
	int PROTOCOL_FAILEDONCONNECT = 1000;
	int PROTOCOL_BOSFAILED = 1001;
	int PROTOCOL_NOCONNECT = 1002;
	int PROTOCOL_NORECONNECT = 1003;
	int PROTOCOL_WRONGPWD = 1004;
	int PROTOCOL_CONNECTERROR = 1005;
	int PROTOCOL_LIMIT_EXCEEDED = 1006;

	int isNeedUpdate(int id);
	HashMap getMessage(int id);
	void sendMessage(int id, String uin, String text);
	int connect(int id, String uin, String password);
}
