/*
 * Three public static, mutable String fields, each starting empty.
 */
package x19.xlive.messenger;

public class Resources
{

	public static String SND_INC_MSG = "";
	public static String SND_OUT_MSG = "";
	public static String SND_SERVICE_MSG = "";
	
}
