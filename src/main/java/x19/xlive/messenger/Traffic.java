/*
 * Process-wide static byte counters for the current session, added to from anywhere and read back
 * as display text.
 */
package x19.xlive.messenger;

public class Traffic {
	private static int out_session_traffic = 0;
	private static int in_session_traffic = 0;
	private static int out_all_traffic = 0;
	private static int in_all_traffic = 0;
	
	public static void addOutTraffic(int bytes){
		out_session_traffic += bytes;
	}
	
	public static void addInTraffic(int bytes){
		in_session_traffic += bytes;
	}
	
	public static String getOutSessionTraffic(){
		// Kilobytes only above 1024: 2048 gives "2.0 kb", but exactly 1024 gives "1024 bytes".
		return out_session_traffic > 1024 ? out_session_traffic/1024f + " kb" : out_session_traffic+ " bytes";
	}
	
	public static String getInSessionTraffic(){
		return in_session_traffic > 1024 ? in_session_traffic/1024f + " kb" : in_session_traffic+ " bytes";
	}
}
