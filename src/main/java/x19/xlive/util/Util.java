/*
 * Hands out rising integer IDs: views from 3453, notifications from 0.
 */
package x19.xlive.util;

public class Util {
	static int id_view = 3453;
	static int id_notify = 0;
	
	public static int getId() {
		return id_view++;
	}
	
public static int getIdNotify() {
		
		return id_notify++;
	}

}
