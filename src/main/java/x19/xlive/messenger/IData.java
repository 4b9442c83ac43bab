/*
 * Declares what a protocol must provide: its name and icon, plus status labels and icon resource
 * ids looked up by position or by status code.
 */
package x19.xlive.messenger;

public abstract class IData{
	
	public abstract String getStringUserStatus(int idx);	
	public abstract String getNameProtocol();
	public abstract int getNumUserStatus();
	public abstract int getResImgUserStatusAt(int idx);
	public abstract String getStringUserStatusAt(int idx);
	public abstract int getResImgUserStatus(int status);
	public abstract int getIconProtocol();
}
