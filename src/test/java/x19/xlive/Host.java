package x19.xlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import oscar.OscarServer;
import x19.xlive.messenger.CommonInterfaceService;
import x19.xlive.messenger.settings.Settings;

/**
 * What Android does for the program and Robolectric leaves to its user: the background service is
 * created when the screens start it, and binding hands them its binder.
 */
public class Host {

	/** Starts the ICQ stand-in on a free port and points the program's ICQ settings at it. */
	public static OscarServer startIcqServer() throws java.io.IOException {
		OscarServer server = new OscarServer(0, "stubs/oscar-accounts.txt").start();
		Settings.ICQ_SERVER = "127.0.0.1";
		Settings.ICQ_PORT = server.getPort();
		return server;
	}

	public static CommonInterfaceService startService() {
		// Every sound plays: the device's media player knows every data source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Application app = RuntimeEnvironment.getApplication();
		CommonInterfaceService service = Robolectric.buildService(CommonInterfaceService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommonInterfaceService.class), service.onBind(null));
		CommonInterfaceService.isStartService = true;
		return service;
	}

	/** Forgets the unread messages the program keeps in a static list, as a new process would. */
	public static void reset() {
		while (Account.getNumNotReadedMsg() > 0)
			Account.deleteIdFromListNotReadedMsg(Account.getIdContactOfNotReadedMsg(0));
	}

	/** Runs what the main thread has queued, including posts from the network threads. */
	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Waits, running the main thread, until the condition holds or the time is up. */
	public static boolean await(java.util.function.BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		idle();
		return condition.getAsBoolean();
	}
}
