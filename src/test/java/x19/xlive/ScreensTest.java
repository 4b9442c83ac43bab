package x19.xlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import oscar.OscarServer;
import x19.xlive.DBHelpers.DBServicesHelper;
import x19.xlive.messenger.ChatWindowActivity;
import x19.xlive.messenger.CommonInterface;
import x19.xlive.messenger.CommonInterfaceService;
import x19.xlive.messenger.Contact;
import x19.xlive.messenger.ContactList;
import x19.xlive.messenger.IRemoteServiceCallback;
import x19.xlive.messenger.UpdateListener;
import x19.xlive.messenger.Utils;
import x19.xlive.messenger.protocols.icq.ICQService;
import x19.xlive.messenger.services.IMService;
import x19.xlive.messenger.settings.Settings;

/**
 * The accounts screen and the contact list as a new user meets them, against the ICQ stand-in
 * (stubs/oscar-accounts.txt: 100001 Alice with Friends=100002 and Work=100003, 100002 Bob, 100003
 * Carol who needs authorization, 100004 Dave).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Set up fresh for each test; messenger is only set once addAccount runs.
	 */
	OscarServer server;
	CommonInterfaceService service;
	ActivityController<Messenger> messenger;
	/**
	 * Extra clients outside Account, disconnected in tearDown.
	 */
	Vector<ICQService> others = new Vector<ICQService>();

	@Before
	public void setUp() throws Exception {
		server = Host.startIcqServer();
		service = Host.startService();
	}

	/**
	 * Account and Settings are static and live across tests in the same process, so each piece the
	 * tests change is reset here. The server is closed last, after every client has been told to
	 * disconnect.
	 */
	@After
	public void tearDown() throws Exception {
		for (int i = 0; i < Account.getNumIMServices(); i++)
			Account.getServiceAt(i).setDisconnect();
		for (ICQService other : others)
			other.setDisconnect();
		Account.clearIMServices();
		// 100 is the status the wrong-password test expects while offline.
		Account.setStatus(100);
		CommonInterfaceService.isStartService = false;
		Settings.IS_SHOW_GROUP_CONTACTS = false;
		Host.reset();
		server.close();
	}

	/** From the start: the launcher opens the accounts screen, where the account is added. */
	ActivityController<AccountActivity> addAccount(String uin, String password) {
		// With no account stored, the launcher is expected to start the accounts screen; the test
		// follows that intent by hand.
		messenger = Robolectric.buildActivity(Messenger.class).setup();
		Host.idle();
		Intent next = shadowOf(messenger.get()).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
		// The launcher is only paused and stopped so logIn can restart it as the contact list.
		messenger.pause().stop();
		ActivityController<AccountActivity> accounts = Robolectric.buildActivity(AccountActivity.class, next).setup();
		Host.idle();
		accounts.get().findViewById(R.id.btnAddProtocol).performClick();
		// The add dialog is the latest dialog the button opened.
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.editUin)).setText(uin);
		((EditText) add.findViewById(R.id.editPassword)).setText(password);
		add.findViewById(R.id.btnAddService).performClick();
		return accounts;
	}

	static void pick(Dialog dialog, int listId, int position) {
		// populateItems makes Robolectric create the row views, or getChildAt returns null. The
		// position is also passed as the item id.
		ListView list = (ListView) dialog.findViewById(listId);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Logs in from the accounts screen with the global status button and goes to the contacts. */
	void logIn(String uin, String password) {
		ActivityController<AccountActivity> accounts = addAccount(uin, password);
		accounts.get().findViewById(R.id.btnStatus).performClick();
		// Item 3 of the status list is the one that brings accounts online, as the first test also
		// shows.
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 3);
		// Waits for the roster as well, since Alice's two contacts arrive after the connection is
		// up.
		assertTrue(Host.await(() -> Account.getServiceAt(0).isConnect() && Account.getContactList().getNumContacts() == 2, 10000));
		accounts.get().findViewById(R.id.btnContactList).performClick();
		accounts.pause().stop().destroy();
		// The launcher becomes visible again and shows the contact list.
		messenger.restart().resume();
		Host.idle();
	}

	/**
	 * Logs in a second client with its own contact list, invisible to the app's Account, and
	 * brings it online with status 101.
	 */
	ICQService other(String uin, String password, UpdateListener listener) throws Exception {
		ICQService icq = new ICQService(RuntimeEnvironment.getApplication(), listener, new ContactList(RuntimeEnvironment.getApplication()),
				"", uin, password, null);
		others.add(icq);
		icq.connect();
		icq.setStatus(101);
		assertTrue(Host.await(() -> icq.isConnect(), 10000));
		return icq;
	}

	Contact contact(String uin) throws XException {
		// Contacts are looked up under the first account's service id.
		return Account.getContactList().getContact(Account.getServiceAt(0).getId(), uin);
	}

	/** Rows of the contact list, as "name: status text". */
	Vector<String> rows() {
		Vector<String> rows = new Vector<String>();
		// Unused; rows come from the adapter, not from row views.
		ExpandableListView list = messenger.get().getExpandableListView();
		for (int g = 0; g < messenger.get().adapter.getGroupCount(); g++)
			for (int c = 0; c < messenger.get().adapter.getChildrenCount(g); c++) {
				x19.xlive.gui.adapters.IContactsAdapter.ContactData data = messenger.get().adapter.getContact(g, c);
				// A contact without a name shows its uin, as in "100002: Offline".
				rows.add(data.name + ": " + data.advTextStatus);
			}
		return rows;
	}

	/**
	 * Finds the adapter position of a contact and selects a context item there. Without a break
	 * the last match wins, and a missing contact leaves -1 for both.
	 */
	boolean contextItem(int itemId, String uin) throws XException {
		final int id = contact(uin).getId();
		int group = -1, child = -1;
		for (int g = 0; g < messenger.get().adapter.getGroupCount(); g++)
			for (int c = 0; c < messenger.get().adapter.getChildrenCount(g); c++)
				if (messenger.get().adapter.getContact(g, c).id == id) {
					group = g;
					child = c;
				}
		return contextItem(itemId, ExpandableListView.getPackedPositionForChild(group, child));
	}

	boolean contextItem(int itemId, final long packed) {
		// The activity reads the clicked position from the menu info, so the fake item supplies an
		// expandable-list info with the packed position.
		RoboMenuItem item = new RoboMenuItem(itemId) {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new ExpandableListView.ExpandableListContextMenuInfo(null, packed, 0);
			}
		};
		boolean handled = messenger.get().onContextItemSelected(item);
		// Runs what the handler posted, such as dialogs and list refreshes.
		Host.idle();
		return handled;
	}

	Dialog menu(int position) {
		// The menu key opens the app's own list dialog instead of an options menu; the item at
		// position is picked from it.
		messenger.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, position);
		Host.idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void accountAddedOnTheAccountsScreenIsStoredAndEditable() {
		ActivityController<AccountActivity> accounts = addAccount("100001", "alpha1");
		ListView list = (ListView) accounts.get().findViewById(R.id.listProtocols);
		shadowOf(list).populateItems();
		assertEquals("100001", ((TextView) list.getChildAt(0).findViewById(R.id.idTextTop)).getText().toString());
		assertEquals("Offline", ((TextView) list.getChildAt(0).findViewById(R.id.idTextBottom)).getText().toString());

		// The account's own status, x-status and private status, then offline again.
		list.performItemClick(list.getChildAt(0), 0, 0);
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 0);
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 3);
		assertTrue(Host.await(() -> Account.getServiceAt(0).isConnect(), 10000));
		// The row is not repopulated, so the view text must have been updated in place.
		assertEquals("Online", ((TextView) list.getChildAt(0).findViewById(R.id.idTextBottom)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 1);
		Dialog xstatus = ShadowDialog.getLatestDialog();
		((android.widget.GridView) xstatus.findViewById(R.id.idGridXStatus)).performItemClick(null, 5, 5);
		xstatus.findViewById(R.id.idBtnSetXStatus).performClick();
		assertEquals(145, Account.getServiceAt(0).getAdvStatus());
		list.performItemClick(list.getChildAt(0), 0, 0);
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 2);
		// Private status list, where item 4 is expected to become private status 2.
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 4);
		assertEquals(2, Account.getServiceAt(0).getPrivateStatus());
		list.performItemClick(list.getChildAt(0), 0, 0);
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 0);
		// Status item 0 twice: the status list, then offline.
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 0);
		assertFalse(Account.getServiceAt(0).isConnect());
		// Repopulated so the row reflects the offline text.
		shadowOf(list).populateItems();
		assertEquals("Offline", ((TextView) list.getChildAt(0).findViewById(R.id.idTextBottom)).getText().toString());

		// Change password from the account's own menu: kept for the next start.
		list.performItemClick(list.getChildAt(0), 0, 0);
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 3);
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.editText)).setText("changed");
		password.findViewById(R.id.btnOk).performClick();
		// The new password must be in the "Services" database, not just in memory.
		DBServicesHelper db = new DBServicesHelper(accounts.get(), "Services").open();
		assertEquals("changed", db.fetchAllServices().get(0).getPassword());

		// Delete the account: gone from the screen, the service and the database.
		list.performItemClick(list.getChildAt(0), 0, 0);
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 4);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, Account.getNumIMServices());
		assertEquals(0, db.fetchAllServices().size());
		db.close();

		// The menu key offers Settings and About.
		accounts.get().onKeyDown(KeyEvent.KEYCODE_MENU, null);
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 0);
		assertEquals("x19.xlive.messenger.settings.SettingsActivity",
				shadowOf(accounts.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInShowsRosterAndAdTargeting() {
		logIn("100001", "alpha1");
		// Child 1 of the status button holds its label.
		assertEquals("Online", ((TextView) ((android.view.ViewGroup) messenger.get().findViewById(R.id.idBtnUserStatus)).getChildAt(1)).getText());
		// No other client is logged in yet, so both contacts are offline and shown by uin.
		assertEquals("[100002: Offline, 100003: Offline]", rows().toString());
		// The age comes from the server's details for Alice and arrives after login.
		assertTrue(Host.await(() -> Account.getServiceAt(0).getAge() == 25, 10000));
		// Stop and start so the ad view is refilled with the age now known.
		messenger.pause().stop().start();
		assertEquals("Ad age_25_34 female", ((TextView) messenger.get().findViewById(R.id.QWAd)).getText().toString());

		// Groups mode shows the server's groups.
		Settings.IS_SHOW_GROUP_CONTACTS = true;
		// The adapter is refilled by hand, since changing the flag alone does not redraw.
		messenger.get().fillAdapterFromContactList();
		// Sorted so the check does not depend on the server's group order.
		java.util.TreeSet<String> groups = new java.util.TreeSet<String>();
		for (int g = 0; g < messenger.get().adapter.getGroupCount(); g++)
			groups.add(((TextView) messenger.get().adapter.getGroupView(g, true, null, null)).getText().toString());
		assertEquals("[Friends, Work]", groups.toString());
	}

	@Test
	public void wrongPasswordEndsInAnErrorNotAHang() {
		ActivityController<AccountActivity> accounts = addAccount("100001", "nope");
		accounts.get().findViewById(R.id.btnStatus).performClick();
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 3);
		// The toast must appear instead of an endless wait for login.
		assertTrue(Host.await(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(null, accounts.get().progressDialog);
		assertEquals(100, Account.getStatus());
		assertEquals("Offline", accounts.get().adapter.getTextBottom(0));
		accounts.pause().stop().destroy();
		// A new accounts screen reads the stored account again, and it must still show offline.
		accounts = Robolectric.buildActivity(AccountActivity.class).setup();
		Host.idle();
		assertEquals("Offline", accounts.get().adapter.getTextBottom(0));
	}

	/** Network threads broadcast at once: the second waits for the first instead of throwing. */
	@Test
	public void broadcastsFromSeveralThreadsRunOneAtATime() throws Exception {
		// inside tells the test the first broadcast is in the callback; release lets it return.
		CountDownLatch inside = new CountDownLatch(1), release = new CountDownLatch(1);
		CommonInterface.Stub.asInterface(service.onBind(null)).registerCallback(new IRemoteServiceCallback.Stub() {
			public void update(int idService, int type, int action, Map info) {
				inside.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
		});
		Vector<Throwable> errors = new Vector<Throwable>();
		// Broadcasts with the same type and action from two threads, as network threads would.
		Thread first = new Thread(() -> service.sendMessageToCallback(1, 200, 319, new HashMap()));
		Thread second = new Thread(() -> {
			try {
				service.sendMessageToCallback(2, 200, 319, new HashMap());
			} catch (Throwable e) {
				errors.add(e);
			}
		});
		first.start();
		inside.await();
		second.start();
		// BLOCKED means the second thread is waiting on a monitor held by the first. A thread that
		// already ended is also accepted, and any exception it threw is in errors.
		assertTrue(Host.await(() -> second.getState() == Thread.State.BLOCKED || !second.isAlive(), 10000));
		// Only now may the first callback return, letting the second one run.
		release.countDown();
		first.join();
		second.join();
		assertEquals(Collections.emptyList(), errors);
	}

	/** Events another account's client receives. */
	static class Events extends Vector<String> implements UpdateListener {
		/**
		 * Records "type/action from" plus the data map. A TreeMap sorts the keys, so prefixes such
		 * as "{status=107, textstatus=..." are stable.
		 */
		public void onUpdate(int idService, int type, int action, String from, Object data) {
			add(type + "/" + action + " " + from + (data instanceof HashMap ? " " + new java.util.TreeMap((HashMap) data) : ""));
		}

		boolean await(final String prefix) {
			return Host.await(() -> {
				// Vector.add locks the same object, so iterating under this lock is safe while
				// network threads add events.
				synchronized (this) {
					for (String e : this)
						if (e.startsWith(prefix))
							return true;
				}
				return false;
			}, 10000);
		}
	}

	@Test
	public void contactListShowsStatusesOwnStatusReachesOthersAndExitStopsTheService() throws Exception {
		logIn("100001", "alpha1");
		Events bobSees = new Events();
		other("100002", "bravo2", bobSees);
		// Bob logging in must turn his row online.
		assertTrue(Host.await(() -> rows().contains("100002: Online"), 10000));
		others.get(0).setAdvStatus(150, "resting");
		// An x-status text replaces the status word in the row.
		assertTrue(Host.await(() -> rows().contains("100002: resting"), 10000));

		// Offline contacts hidden and shown again from the menu.
		menu(0);
		assertEquals("[100002: resting]", rows().toString());
		menu(0);
		assertEquals(2, rows().size());

		// Own status and x-status, as the watcher sees them.
		messenger.get().findViewById(R.id.idBtnUserStatus).performClick();
		// Item 7 of Alice's status list is expected to reach Bob as status 107.
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 7);
		assertTrue(bobSees.await("202/302 100001 {status=107"));
		messenger.get().findViewById(R.id.idAdvUserStatus).performClick();
		Dialog xstatus = ShadowDialog.getLatestDialog();
		((android.widget.GridView) xstatus.findViewById(R.id.idGridXStatus)).performItemClick(null, 10, 10);
		((EditText) xstatus.findViewById(R.id.editStatus)).setText("at the sea");
		xstatus.findViewById(R.id.idBtnSetXStatus).performClick();
		assertTrue(bobSees.await("202/302 100001 {status=107, textstatus=at the sea, xstatus=150}"));

		// A contact who goes offline loses the status text.
		others.get(0).setDisconnect();
		// The row falls back to "Offline", without the earlier "resting" text.
		assertTrue(Host.await(() -> rows().contains("100002: Offline"), 10000));
		// Cleared so the next check only matches events after Bob reconnects.
		bobSees.clear();
		others.get(0).connect();
		others.get(0).setStatus(101);
		// Bob must get Alice's presence again after his new login.
		assertTrue(bobSees.await("202/302 100001"));

		// A tap opens the chat with that contact.
		messenger.get().runChatWindow(contact("100002").getId());
		Intent chat = shadowOf(messenger.get()).getNextStartedActivity();
		assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen gets the contact's id in the "Id" extra.
		assertEquals(contact("100002").getId(), chat.getIntExtra("Id", 0));

		// Exit disconnects every account and stops the service.
		menu(8);
		assertFalse(Account.getServiceAt(0).isConnect());
		assertEquals(CommonInterfaceService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(messenger.get().isFinishing());
		// Bob sees Alice go to status 100.
		assertTrue(bobSees.await("202/302 100001 {status=100"));
	}

	@Test
	public void contactsAndGroupsAreManagedOnTheServer() throws Exception {
		// Groups mode is set before login, so the list is built with groups from the start.
		Settings.IS_SHOW_GROUP_CONTACTS = true;
		logIn("100001", "alpha1");
		// A message from someone not in the list, who is then added to it.
		ICQService dave = other("100004", "delta4", new Events());
		dave.sendMessage("100001", "hello", 101);
		// A message from a stranger adds a temporary row showing the unread-message text.
		assertTrue(Host.await(() -> rows().contains("100004: У вас новое сообщение"), 10000));
		// Context item 5 on that row opens the add-contact dialog.
		contextItem(5, "100004");
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) ((android.view.ViewGroup) add.findViewById(R.id.idSpinnerGroupContact)).getChildAt(0)).setText("Friends");
		((EditText) add.findViewById(R.id.idEditNameContact)).setText("Dave");
		add.findViewById(R.id.btnAddContact).performClick();
		assertEquals("Friends", contact("100004").getGroup());
		// The added contact leaves the temporary list.
		assertEquals(0, Account.getContactList().getNumTemporyContacts());

		// Add a contact into a new group, rename one contact, delete another.
		menu(3);
		pick(ShadowDialog.getLatestDialog(), R.id.idListProtocols, 0);
		add = ShadowDialog.getLatestDialog();
		EditText group = (EditText) ((android.view.ViewGroup) add.findViewById(R.id.idSpinnerGroupContact)).getChildAt(0);
		// A group name the server does not have yet.
		group.setText("Mates");
		((EditText) add.findViewById(R.id.idEditNameContact)).setText("Carol");
		((EditText) add.findViewById(R.id.idEditUinContact)).setText("100003");
		add.findViewById(R.id.btnAddContact).performClick();
		Host.idle();
		// Context item 2 renames a contact.
		contextItem(2, "100002");
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.editText)).setText("Bobby");
		rename.findViewById(R.id.btnOk).performClick();
		assertTrue(Host.await(() -> rows().contains("Bobby: Offline"), 5000));

		// Rename the group Friends, then delete the group Work.
		int friends = Account.getContactList().getGroup(Account.getServiceAt(0).getId(), "Friends").id;
		int work = Account.getContactList().getGroup(Account.getServiceAt(0).getId(), "Work").id;
		// Context item 10 renames a group and item 11 deletes one.
		contextItem(10, ExpandableListView.getPackedPositionForGroup(groupPosition(friends)));
		rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.editText)).setText("Pals");
		rename.findViewById(R.id.btnOk).performClick();
		contextItem(11, ExpandableListView.getPackedPositionForGroup(groupPosition(work)));
		// Nothing observable marks the end of the deletion, so the server is given a second.
		Thread.sleep(1000);

		// What the server kept, as a fresh login of the same account sees it.
		ContactList fresh = new ContactList(RuntimeEnvironment.getApplication());
		// Cleared so only contacts delivered by the new login are counted.
		fresh.clear();
		ICQService again = new ICQService(RuntimeEnvironment.getApplication(), new UpdateListener() {
			public void onUpdate(int idService, int type, int action, String from, Object data) {
				// 201/301 delivers each roster contact to the listener.
				if (type == 201 && action == 301)
					fresh.addContact((Contact) data);
			}
		}, fresh, "", "100001", "alpha1", null);
		others.add(again);
		again.connect();
		// Three contacts are left: Bobby, Dave and Carol. Dave went with Bob to the renamed Pals
		// group, and Carol is in Mates.
		assertTrue(Host.await(() -> fresh.getNumContacts() == 3, 10000));
		int id = again.getId();
		assertEquals("Bobby", fresh.getContact(id, "100002").getName());
		assertEquals("Pals", fresh.getContact(id, "100002").getGroup());
		assertEquals("Pals", fresh.getContact(id, "100004").getGroup());
		assertEquals("Mates", fresh.getContact(id, "100003").getGroup());
	}

	int groupPosition(int idGroup) {
		for (int g = 0; g < messenger.get().adapter.getGroupCount(); g++)
			if (messenger.get().adapter.getGroup(g).id == idGroup)
				return g;
		return -1;
	}

	@Test
	public void authorizationAskedAndAnswered() throws Exception {
		logIn("100001", "alpha1");
		Events carolSees = new Events();
		ICQService carol = other("100003", "charlie3", carolSees);

		// Carol asks Alice, who accepts.
		carol.requestAuth("100001", "let me in");
		assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() instanceof x19.xlive.messenger.dialogs.YesCancelDialog, 10000));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("let me in", ((TextView) ask.findViewById(R.id.tvText)).getText().toString());
		ask.findViewById(R.id.btnOk).performClick();
		// Accepting must reach Carol as 202/310.
		assertTrue(carolSees.await("202/310 100001"));

		// Alice adds Carol again, needs her authorization, asks for it and gets it.
		contextItem(3, "100003");
		menu(3);
		pick(ShadowDialog.getLatestDialog(), R.id.idListProtocols, 0);
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.idEditNameContact)).setText("Carol");
		((EditText) add.findViewById(R.id.idEditUinContact)).setText("100003");
		// The request goes out once the server has added her, or its answer could come first.
		Events aliceSees = new Events();
		// Registered before the add so the 202/305 event cannot be missed. Only the "uin" entry of
		// the info is kept.
		CommonInterface.Stub.asInterface(service.onBind(null)).registerCallback(new IRemoteServiceCallback.Stub() {
			public void update(int idService, int type, int action, Map info) {
				aliceSees.onUpdate(idService, type, action, (String) info.get("uin"), null);
			}
		});
		add.findViewById(R.id.btnAddContact).performClick();
		assertTrue(aliceSees.await("202/305 100003"));
		// Once the server has added her, she is marked as needing authorization.
		assertEquals(Utils.Authorization.NEEDAUTH, contact("100003").getAuthorizationFlag());
		// Context item 4 asks Carol for authorization, which she sees as 200/311.
		contextItem(4, "100003");
		assertTrue(carolSees.await("200/311 100001"));
		carol.replyAuthorize("100001", true);
		// Her positive answer must show a toast and change the flag to authorized.
		assertTrue(Host.await(() -> "You are authorized!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(Utils.Authorization.AUTH, contact("100003").getAuthorizationFlag());
	}

	@Test
	public void infoVisibilityAndPrivateStatus() throws Exception {
		logIn("100001", "alpha1");
		// Context item 1 opens a contact's details, fetched from the server, so the dialog is
		// awaited.
		contextItem(1, "100002");
		assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() instanceof x19.xlive.messenger.dialogs.ContactInfoDialog, 10000));
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.idTvContactInfo1)).getText().toString().contains("Nick: Bob"));
		ShadowDialog.getLatestDialog().dismiss();
		// Menu item 2 shows the account's own details.
		menu(2);
		pick(ShadowDialog.getLatestDialog(), R.id.idListProtocols, 0);
		assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() instanceof x19.xlive.messenger.dialogs.ContactInfoDialog, 10000));
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.idTvContactInfo1)).getText().toString().contains("Nick: Alice"));

		// Bob goes on the visible list, and Alice shows herself to that list only.
		contextItem(7, "100002");
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 2);
		assertEquals(Utils.VisibleStatus.CONTACT_IN_VISIBLE_LIST, contact("100002").getVisibilityContact());
		menu(4);
		// Item 1 of the private status list is expected to become private status 3.
		pick(ShadowDialog.getLatestDialog(), R.id.idListView, 1);
		assertEquals(3, Account.getServiceAt(0).getPrivateStatus());
		Events bobSees = new Events(), daveSees = new Events();
		other("100002", "bravo2", bobSees);
		other("100004", "delta4", daveSees);
		assertTrue(bobSees.await("202/302 100001 {status=101"));
		// Dave is not on the visible list, so no event about Alice may reach him.
		assertFalse(daveSees.toString().contains("100001"));
	}
}
