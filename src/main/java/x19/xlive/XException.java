/*
 * Error type carrying the failing method's name, a message and a numeric code, plus a criticality
 * flag derived from the connection type. getMessage and toString build the same text from these
 * fields.
 */
package x19.xlive;

import x19.xlive.messenger.protocols.icq.Connection;

public class XException extends Exception {
	private static final long serialVersionUID = 1L;
	boolean isCritical = false;
	String method, message;
	Integer errCode;
	Connection.TypeConnection typeNetwork;

	/**
	 * The message becomes the code's text, so XException("login", 5) reports "login:5code error -
	 * 5".
	 */
	public XException(String method, Integer errCode) {
		this.method = method;
		this.message = String.valueOf(errCode);
		this.errCode = errCode;
	}

	public XException(String method, String message) {
		this.method = method;
		this.message = message;
		errCode = 0;
	}

	public XException(String method, String message, Connection.TypeConnection type) {
		this.method = method;
		this.message = message;
		typeNetwork = type;
		// ICQ_MAIN makes the error critical; ICQ_AVATAR, and any other type, leaves it
		// non-critical.
		switch (typeNetwork) {
			case ICQ_MAIN:
				isCritical = true;
				break;
			case ICQ_AVATAR:
				isCritical = false;
				break;

		}
		errCode = 0;
	}

	@Override
	public String getMessage() {
		String err = method + ":" + message;
		// A code of 0 means there is no code, so nothing is appended.
		if (errCode != 0)
			err += "code error - " + errCode;
		return err;
	}

	public boolean isCritical() {
		return isCritical;
	}

	public String getError() {
		return message;
	}

	@Override
	public String toString() {
		String err = method + ":" + message;
		if (errCode != 0)
			err += "code error - " + errCode;
		return err;
	}

}
