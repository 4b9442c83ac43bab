/*
 * Gives each chat test a fresh ICQ server, a service and a way to put Bob online. Before each
 * test, the server and service are started and a listener records every ShadowMediaPlayer that is
 * created. After each test, everything is torn down in reverse order. The helpers act like a user:
 * start() adds Alice's account and takes her online, next() follows the activity that the last
 * screen started, and row() and contextMenu() find a contact in the expandable list. played(),
 * statusBar() and statusBarText() read back the sound and notification state.
 */
package x19.xlive.messenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import oscar.OscarServer;
import x19.xlive.Account;
import x19.xlive.AccountActivity;
import x19.xlive.Host;
import x19.xlive.Messenger;
import x19.xlive.R;
import x19.xlive.gui.adapters.ListContactsAdapter;
import x19.xlive.messenger.protocols.icq.ICQService;
import x19.xlive.messenger.services.IMService;

/**
 * The ICQ stand-in and the service; Alice (100001) is the user, Bob (100002) the other person on a
 * plain ICQService. Sounds the program plays are collected in sounds.
 */
public abstract class Session {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected OscarServer server;
	protected CommonInterfaceService service;
	protected ICQService bob;
	/** Texts Bob received. */
	protected final List<String> toBob = new Vector<String>();
	/**
	 * Filled by the create listener in startStandIn, one entry per player the program creates, in
	 * creation order.
	 */
	protected final List<ShadowMediaPlayer> sounds = new Vector<ShadowMediaPlayer>();

	@Before
	public void startStandIn() throws Exception {
		server = Host.startIcqServer();
		service = Host.startService();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
	}

	@After
	public void stopStandIn() throws Exception {
		// bob is set only by bobOnline, so tests without Bob skip the disconnect.
		if (bob != null)
			bob.setDisconnect();
		service.onDestroy();
		server.close();
		// Host.reset runs last, after the service and server are closed.
		Host.reset();
	}

	/** From the start: the accounts screen opens, Alice's account is added, she goes online. */
	protected ActivityController<Messenger> start() {
		// On a first start, Messenger opens the accounts screen. This method follows it there,
		// adds 100001 with its password, and returns to the contact list.
		ActivityController<Messenger> m = messenger();
		ActivityController<AccountActivity> accounts = next(m, AccountActivity.class);
		accounts.get().findViewById(R.id.btnAddProtocol).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.editUin)).setText("100001");
		((EditText) add.findViewById(R.id.editPassword)).setText("alpha1");
		add.findViewById(R.id.btnAddService).performClick();
		accounts.get().findViewById(R.id.btnContactList).performClick();
		accounts.pause().stop().destroy();
		m.resume();
		online(m);
		return m;
	}

	/** Online, chosen with the contact list's status button. */
	protected static void online(ActivityController<Messenger> m) {
		Host.idle();
		m.get().findViewById(R.id.idBtnUserStatus).performClick();
		ListView statuses = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.idListView);
		// Creates the list's item views so performItemClick has rows to act on. Position 3 is
		// Online.
		shadowOf(statuses).populateItems();
		statuses.performItemClick(null, 3, 3);
		assertTrue(Host.await(() -> Account.getServiceAt(0).isConnect(), 10000));
		Host.idle();
	}

	/** Bob logs in on a plain ICQService with a contact list of his own. */
	protected void bobOnline() throws Exception {
		bob = new ICQService(app, new UpdateListener() {
			public void onUpdate(int idService, int type, int action, String from, Object data) {
				// Only new-message updates are recorded, as Bob's received texts.
				if (type == IMService.TYPE_UPDATE_CONTACT_LIST && action == IMService.ACTION_NEW_MESSAGE)
					toBob.add(((Message) data).textMessage);
			}
		}, new ContactList(app), "Bob", "100002", "bravo2", null);
		bob.connect();
		assertTrue(Host.await(() -> bob.isConnect(), 10000));
	}

	protected void fromBob(String text) throws Exception {
		// Bob sends to Alice's uin, passing the contact-online state.
		bob.sendMessage("100001", text, Utils.CONTACT_ONLINE);
	}

	protected ActivityController<Messenger> messenger() {
		ActivityController<Messenger> m = Robolectric.buildActivity(Messenger.class).setup();
		Host.idle();
		return m;
	}

	/** The activity of this type that from started last, started in its place. */
	protected static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
		Intent intent = null;
		// Drains every started intent and keeps the last one whose component matches the type.
		// When none matches, the activity is built from a null intent.
		for (Intent i; (i = shadowOf(from.get()).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
				intent = i;
		// Only from is paused. The new activity is set up and idled.
		from.pause();
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		Host.idle();
		return c;
	}

	/** The contact's row in the contact list. */
	protected static View row(Messenger m, String name) {
		ExpandableListView list = m.getExpandableListView();
		ListContactsAdapter adapter = (ListContactsAdapter) list.getExpandableListAdapter();
		// Without populateItems the list has no child views, and getChildAt would find no row.
		shadowOf(list).populateItems();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (adapter.getContact(g, c).name.equals(name))
					return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
		throw new AssertionError("no row " + name);
	}

	protected static ActivityController<ChatWindowActivity> openChat(ActivityController<Messenger> m, String name) {
		ExpandableListView list = m.get().getExpandableListView();
		View row = row(m.get(), name);
		list.performItemClick(row, list.getPositionForView(row), 0);
		return next(m, ChatWindowActivity.class);
	}

	/** Long press on the contact's row, then the context menu item with this title. */
	protected static void contextMenu(Messenger m, String name, String item) {
		row(m, name).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i).toString().equals(item)) {
				shadowOf(menu).clickOnItem(i);
				Host.idle();
				return;
			}
		throw new AssertionError("no menu item " + item);
	}

	/** The sound played last, once it has started. */
	protected ShadowMediaPlayer played() {
		// Waits until the most recently created player has reached STARTED.
		assertTrue(Host.await(() -> !sounds.isEmpty() && sounds.get(sounds.size() - 1).getState() == ShadowMediaPlayer.State.STARTED, 5000));
		return sounds.get(sounds.size() - 1);
	}

	protected Notification statusBar() {
		// Reads the notification posted under the Utils.XLIVE id.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Utils.XLIVE);
	}

	protected String statusBarText() {
		Notification n = statusBar();
		// Returns null when no notification is posted under that id.
		return n == null ? null : shadowOf(n).getContentText().toString();
	}
}
