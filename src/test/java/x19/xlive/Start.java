/*
 * Drives the messenger end to end under Robolectric and records each screen it reaches. It starts
 * the ICQ server and the service through Host, then opens Messenger and follows whatever activity
 * Messenger starts next. When the uin property is set, it adds that account, picks a status and
 * waits for the connection. It then returns to the contact list. At each stop, show prints the
 * visible texts and writes a 480×800 PNG under target.
 */
package x19.xlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import oscar.OscarServer;

/**
 * Runs the program under Robolectric, its host: the ICQ stand-in on 127.0.0.1, the XLive
 * application and the launcher Messenger. Prints what each screen shows and saves screenshots to
 * target/start-*.png. With -Duin=... -Dpassword=... it adds that account on the accounts screen and
 * logs in, as a new user would. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		OscarServer server = Host.startIcqServer();
		Host.startService();

		// setup() takes Messenger through create, start and resume, and Host.idle then runs
		// whatever that posted to the main looper.
		ActivityController<Messenger> messenger = Robolectric.buildActivity(Messenger.class).setup();
		Host.idle();
		show("messenger", messenger.get());

		// The run ends after the first screen when Messenger started no other activity.
		android.content.Intent next = shadowOf(messenger.get()).getNextStartedActivity();
		if (next == null)
			return;
		// Messenger is paused and stopped by hand because Robolectric does not move the first
		// activity along when the second is built.
		messenger.pause().stop();
		ActivityController<AccountActivity> accounts = Robolectric.buildActivity(AccountActivity.class, next).setup();
		Host.idle();
		show("accounts", accounts.get());

		String uin = System.getProperty("uin");
		if (uin == null || uin.isEmpty())
			return;
		// Fills in the add-account dialog, which is the latest dialog once the button has been
		// clicked.
		accounts.get().findViewById(R.id.btnAddProtocol).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.editUin)).setText(uin);
		((EditText) add.findViewById(R.id.editPassword)).setText(System.getProperty("password", ""));
		add.findViewById(R.id.btnAddService).performClick();
		accounts.get().findViewById(R.id.btnStatus).performClick();
		ListView statuses = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.idListView);
		shadowOf(statuses).populateItems();
		// Position 3 is the status entry that Session.online also uses to go Online. populateItems
		// above creates the list's item views first, so the click has rows to act on.
		statuses.performItemClick(null, 3, 3);
		// Waits up to 10 s until the first account is connected and its status is no longer
		// offline.
		Host.await(() -> Account.getServiceAt(0).isConnect() && Account.getServiceAt(0).getStatus() != Utils.STATUS_OFFLINE, 10000);
		// The fixed pause gives updates that follow the connection time to be posted, so that the
		// idle after it runs them before the screenshot.
		Thread.sleep(1000);
		Host.idle();
		show("accounts-online", accounts.get());

		accounts.get().findViewById(R.id.btnContactList).performClick();
		accounts.pause().stop().destroy();
		// Restarting and resuming Messenger stands for returning to the contact list after the
		// accounts screen is destroyed.
		messenger.restart().resume();
		Host.idle();
		show("contacts", messenger.get());
		server.close();
	}

	/**
	 * Only the activity's decor view is drawn into the PNG. A showing dialog is printed, but it
	 * does not appear in the image.
	 */
	static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")");
		print(root, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog:");
			print(dialog.getWindow().getDecorView(), "    ");
		}
		// The view tree is measured and laid out at a fixed 480×800 size so that draw has sizes to
		// work with. The bitmap has the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start-" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Walks the tree depth first with the same indent at every level, so texts come out flat in
	 * layout order. A view that is not VISIBLE hides its whole subtree, and any TextView subclass
	 * with non-empty text is printed.
	 */
	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
