/*
 * Protocol name, icon and user-status count, with status images and labels looked up by status
 * value or by list position.
 */
package x19.xlive.messenger.services;

public interface IDataProtocol {
	
	String getNameProtocol();
	int getIconProtocol();
	
	int getNumUserStatus();
	
	int getResImgUserStatus(int status);
	int getResImgUserStatusAt(int pos);
	
	String getStringUserStatus(int status);
	String getStringUserStatusAt(int pos);
}
