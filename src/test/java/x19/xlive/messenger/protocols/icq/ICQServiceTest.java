/*
 * Integration tests that log one or more accounts into ICQService against an OSCAR server started
 * for each test. They then check events, statuses and the shared contact list. Each account gets a
 * Client that records every event its service raises and copies added groups and contacts into the
 * ContactList shared by the test. await polls that record and consumes the match, so repeated
 * waits see successive events, while has only peeks. tearDown disconnects the clients made by
 * login and then closes the server.
 */
package x19.xlive.messenger.protocols.icq;

import static org.junit.Assert.*;
import static x19.xlive.messenger.services.IMService.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oscar.OscarServer;
import x19.xlive.Host;
import x19.xlive.messenger.Contact;
import x19.xlive.messenger.ContactInfo;
import x19.xlive.messenger.ContactList;
import x19.xlive.messenger.Message;
import x19.xlive.messenger.UpdateListener;
import x19.xlive.messenger.Utils;

/**
 * ICQService against the OSCAR stand-in (stubs/oscar-accounts.txt: 100001 Alice with Friends=100002
 * and Work=100003, 100002 Bob, 100003 Carol who requires authorization, 100004 Dave).
 */
@RunWith(RobolectricTestRunner.class)
public class ICQServiceTest {
	/**
	 * Started anew in setUp for each test and closed in tearDown.
	 */
	OscarServer server;
	/**
	 * One list shared by every client of a test and filled by onUpdate; the persistence test swaps
	 * in a new one before logging in again.
	 */
	ContactList contactList;
	/**
	 * Clients made by login, kept for tearDown to disconnect.
	 */
	List<Client> clients = new Vector<Client>();

	/** One account: its service and the events it raised, fed to the ContactList as the service does. */
	class Client implements UpdateListener {
		/**
		 * Events arrive from the service while the test thread reads them, hence a Vector, which
		 * await and has also lock while iterating.
		 */
		final List<Object[]> events = new Vector<Object[]>();
		ICQService icq;

		/**
		 * Groups and contacts go into the contact list before the event is recorded, so once a
		 * test has seen an added-contact event, the contact can already be looked up.
		 */
		public void onUpdate(int idService, int type, int action, String from, Object data) {
			if (type == TYPE_UPDATE_CONTACT_LIST && action == ACTION_ADDED_GROUP)
				contactList.addGroup(idService, from);
			if (type == TYPE_UPDATE_CONTACT_LIST && action == ACTION_ADDED_CONTACT)
				contactList.addContact((Contact) data);
			events.add(new Object[] { type, action, from, data });
		}

		/** Waits for (and consumes) the first event of this type and action from this sender (any if null). */
		Object await(int type, int action, String from) throws InterruptedException {
			// Polls 200 times at 50 ms, about 10 s in all. The matching event is removed, so a
			// second await for the same kind waits for a newer one. Returning right after the
			// removal stops the loop before the changed list is iterated again. Null data comes
			// back as an empty string, so the result is never null.
			for (int i = 0; i < 200; i++) {
				synchronized (events) {
					for (Object[] e : events)
						if ((Integer) e[0] == type && (Integer) e[1] == action && (from == null || from.equals(e[2]))) {
							events.remove(e);
							return e[3] == null ? "" : e[3];
						}
				}
				Thread.sleep(50);
			}
			throw new AssertionError("no event " + type + "/" + action + " from " + from);
		}

		/**
		 * Looks without waiting and without consuming; from must not be null.
		 */
		boolean has(int type, int action, String from) {
			synchronized (events) {
				for (Object[] e : events)
					if ((Integer) e[0] == type && (Integer) e[1] == action && from.equals(e[2]))
						return true;
			}
			return false;
		}

		/**
		 * Fails with a ClassCastException when the event's data is not a map, including the empty
		 * string that await gives for null data.
		 */
		HashMap map(int type, int action, String from) throws InterruptedException {
			return (HashMap) await(type, action, from);
		}
	}

	@Before
	public void setUp() throws Exception {
		server = Host.startIcqServer();
		contactList = new ContactList(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		for (Client c : clients)
			c.icq.setDisconnect();
		server.close();
	}

	Client login(String uin, String password) throws Exception {
		// The client is registered before connecting, so tearDown disconnects it even if the wait
		// fails. Events raised before the end of connecting stay queued for the test to inspect.
		Client c = new Client();
		clients.add(c);
		c.icq = new ICQService(RuntimeEnvironment.getApplication(), c, contactList, "nick", uin, password, null);
		c.icq.connect();
		c.await(TYPE_SERVICE_MESSAGE, ACTION_END_CONNECT, null);
		return c;
	}

	/**
	 * Consumes the next status event about uin.
	 */
	HashMap status(Client watcher, String uin) throws InterruptedException {
		return watcher.map(TYPE_UPDATE_CONTACT, ACTION_STATUS, uin);
	}

	/** Skips status events of uin until one with this status arrives. */
	void awaitStatus(Client watcher, String uin, int code) throws InterruptedException {
		// Each call consumes one event and waits up to about 10 s, so a status that never comes
		// fails with await's AssertionError. The code is boxed, so the map must hold an Integer
		// for a match.
		while (!status(watcher, uin).get("status").equals(code))
			;
	}

	Contact contact(int id, String uin) {
		try {
			// getContact throws XException for a contact the list does not know; this turns that
			// into null, so removal can be polled.
			return contactList.getContact(id, uin);
		}
		catch (x19.xlive.XException e) {
			return null;
		}
	}

	static void eventually(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Up to 200 checks 50 ms apart, then one last check that must hold.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void loginLoadsServerListAndOwnInfo() throws Exception {
		Client alice = login("100001", "alpha1");
		// The begin-connect and state events raised during login are still queued, because login
		// consumed only the end-connect event.
		alice.await(TYPE_SERVICE_MESSAGE, ACTION_BEGIN_CONNECT, null);
		assertEquals("Authorization", alice.map(TYPE_SERVICE_MESSAGE, ACTION_CUR_STATE_CONNECT, null).get("message"));
		assertTrue(alice.icq.isConnect());

		int id = alice.icq.getId();
		assertEquals("Friends", contactList.getContact(id, "100002").getGroup());
		assertEquals("Work", contactList.getContact(id, "100003").getGroup());
		assertNotNull(contactList.getGroup(id, "Friends"));
		alice.await(TYPE_UPDATE_CONTACT_LIST, ACTION_RELOAD_CONTACTS, null);

		// Own info arrives at login as ACTION_INFO_FOR_SMATOO and also fills getAge and
		// getUserName.
		ContactInfo smatoo = (ContactInfo) alice.map(TYPE_SERVICE_MESSAGE, ACTION_INFO_FOR_SMATOO, "100001").get("info");
		assertEquals(25, smatoo.age);
		assertEquals(1, smatoo.gender);
		assertEquals(25, alice.icq.getAge());
		assertEquals("Alice", alice.icq.getUserName());
		assertFalse("own info at login opens no info window", alice.has(TYPE_SERVICE_MESSAGE, ACTION_USER_INFO, "100001"));
		// An explicit request for the own uin does raise ACTION_USER_INFO.
		alice.icq.requestContactInfo("100001");
		ContactInfo info = (ContactInfo) alice.map(TYPE_SERVICE_MESSAGE, ACTION_USER_INFO, "100001").get("info");
		assertEquals("Tver", info.homeCity);
	}

	@Test
	public void loginFailuresEndIn323AndLostSessionIn320() throws Exception {
		Client wrong = new Client();
		// Built by hand rather than by login, whose wait for the end of connecting would never end
		// on a wrong password.
		wrong.icq = new ICQService(RuntimeEnvironment.getApplication(), wrong, contactList, "nick", "100001", "nope", null);
		wrong.icq.connect();
		assertEquals("Wrong password", wrong.map(TYPE_SERVICE_MESSAGE, ACTION_ERROR_CONNECT, "100001").get("message"));
		assertFalse(wrong.icq.isConnect());

		Client alice = login("100001", "alpha1");
		// Closing the server ends the session, which the client reports as ACTION_DISCONNECT.
		server.close();
		alice.await(TYPE_SERVICE_MESSAGE, ACTION_DISCONNECT, "100001");
		assertFalse(alice.icq.isConnect());

		// nothing listens on the port any more: refused at once
		alice.icq.connect();
		assertNotNull(alice.map(TYPE_SERVICE_MESSAGE, ACTION_ERROR_CONNECT, "100001").get("message"));
	}

	@Test
	public void messagesAndTypingRelayedAndOfflineMessageDeliveredOnce() throws Exception {
		Client alice = login("100001", "alpha1");
		Client bob = login("100002", "bravo2");
		// Non-ASCII text and a newline must arrive unchanged, as an incoming message.
		alice.icq.sendMessage("100002", "Привет,\nBob", Utils.CONTACT_ONLINE);
		Message msg = (Message) bob.await(TYPE_UPDATE_CONTACT_LIST, ACTION_NEW_MESSAGE, "100001");
		assertEquals("Привет,\nBob", msg.textMessage);
		assertEquals(Utils.DirectionMessage.INCOME, msg.direction);

		// typing notifications (SNAC 04/14: cookie, channel 1, uin, 2 begun / 0 finished); the
		// service has no call of its own for them, so the test writes them on Alice's connection
		for (int type : new int[] { 2, 0 }) {
			byte[] data = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 6, '1', '0', '0', '0', '0', '2', 0, (byte) type };
			// Written straight to the account's main connection with the service's own SnacPacket
			// class.
			alice.icq.main.sendPacket(new SnacPacket(0x04, 0x14, 0, data));
		}
		bob.await(TYPE_UPDATE_CONTACT, ACTION_BEGIN_TYPING, "100001");
		bob.await(TYPE_UPDATE_CONTACT, ACTION_END_TYPING, "100001");

		bob.icq.setDisconnect();
		// Waits until the sender sees the receiver offline, so the next message goes out as an
		// offline message. The pause gives the server time to store it before the receiver
		// reconnects.
		awaitStatus(alice, "100002", Utils.CONTACT_OFFLINE);
		alice.icq.sendMessage("100002", "stored", Utils.CONTACT_OFFLINE);
		Thread.sleep(300);
		bob.icq.connect();
		bob.await(TYPE_SERVICE_MESSAGE, ACTION_END_CONNECT, null);
		assertEquals("stored", ((Message) bob.await(TYPE_UPDATE_CONTACT_LIST, ACTION_NEW_MESSAGE, "100001")).textMessage);

		// acknowledged offline messages are not delivered again (the acknowledgement goes out
		// before the own info that the login asks for after them)
		bob.await(TYPE_SERVICE_MESSAGE, ACTION_INFO_FOR_SMATOO, null);
		bob.await(TYPE_SERVICE_MESSAGE, ACTION_INFO_FOR_SMATOO, null);
		bob.icq.setDisconnect();
		awaitStatus(alice, "100002", Utils.CONTACT_OFFLINE);
		bob.icq.connect();
		bob.await(TYPE_SERVICE_MESSAGE, ACTION_END_CONNECT, null);
		// Half a second for any redelivery after the third login. None may be queued, since the
		// earlier messages were consumed above.
		Thread.sleep(500);
		assertFalse(bob.has(TYPE_UPDATE_CONTACT_LIST, ACTION_NEW_MESSAGE, "100001"));
	}

	@Test
	public void statusAndXStatusReachWatcher() throws Exception {
		// 100002 logs in first, so that 100001's login reaches it as an online status.
		Client bob = login("100002", "bravo2");
		Client alice = login("100001", "alpha1");
		assertEquals(Utils.CONTACT_ONLINE, status(bob, "100001").get("status"));

		alice.icq.setStatus(Utils.CONTACT_AWAY, Utils.CONTACT_X_REST, "brb");
		HashMap map = status(bob, "100001");
		assertEquals(Utils.CONTACT_AWAY, map.get("status"));
		assertEquals(Utils.CONTACT_X_REST, map.get("xstatus"));
		assertEquals("brb", map.get("textstatus"));

		int[] codes = { Utils.CONTACT_DND, Utils.CONTACT_OCCUPIED, Utils.CONTACT_NA, Utils.CONTACT_ATJOB, Utils.CONTACT_EATING,
			Utils.CONTACT_ATHOME, Utils.CONTACT_DEPRESSION, Utils.CONTACT_EVIL, Utils.CONTACT_FREE4CHAT, Utils.CONTACT_ONLINE };
		// Each change yields one status event, consumed in order, so the watcher must see every
		// code in the list.
		for (int code : codes) {
			alice.icq.setStatus(code);
			assertEquals(code, status(bob, "100001").get("status"));
		}
		// Clearing the x-status with empty text leaves no text status in the event.
		alice.icq.setAdvStatus(Utils.CONTACT_X_NONE, "");
		map = status(bob, "100001");
		assertEquals(Utils.CONTACT_X_NONE, map.get("xstatus"));
		assertNull(map.get("textstatus"));

		alice.icq.setDisconnect();
		assertEquals(Utils.CONTACT_OFFLINE, status(bob, "100001").get("status"));
	}

	@Test
	public void invisibilityFollowsVisibleAndInvisibleLists() throws Exception {
		Client bob = login("100002", "bravo2");
		Client alice = login("100001", "alpha1");
		// Consumes the online status from the login, so the next status call sees the first
		// change.
		status(bob, "100001");

		alice.icq.setStatus(Utils.CONTACT_INVISIBLE);
		assertEquals(Utils.CONTACT_OFFLINE, status(bob, "100001").get("status"));
		// Putting 100002 on the visible list shows 100001 to it as invisible rather than offline,
		// and the shared contact list records the list.
		alice.icq.setVisibilityContact("100002", Utils.CONTACT_IN_VISIBLE_LIST);
		assertEquals(Utils.CONTACT_INVISIBLE, status(bob, "100001").get("status"));
		assertEquals(Utils.VisibleStatus.CONTACT_IN_VISIBLE_LIST, contactList.getContact(alice.icq.getId(), "100002").getVisibilityContact());

		// invisible for all hides her from the visible list too
		alice.icq.setStatus(Utils.CONTACT_INVISIBLE_ALL);
		assertEquals(Utils.CONTACT_OFFLINE, status(bob, "100001").get("status"));

		alice.icq.setStatus(Utils.CONTACT_ONLINE);
		assertEquals(Utils.CONTACT_ONLINE, status(bob, "100001").get("status"));
		alice.icq.setPrivateStatus(Utils.VISIBLE_EXCEPT_INVIS_LIST);
		// Under this private status only the invisible list hides 100001: adding 100002 hides it,
		// and removing 100002 shows it again.
		alice.icq.setVisibilityContact("100002", Utils.CONTACT_IN_INVISIBLE_LIST);
		assertEquals(Utils.CONTACT_OFFLINE, status(bob, "100001").get("status"));
		alice.icq.setVisibilityContact("100002", Utils.CONTACT_NOT_IN_LIST);
		assertEquals(Utils.CONTACT_ONLINE, status(bob, "100001").get("status"));
		assertEquals(Utils.VisibleStatus.CONTACT_NOT_IN_LIST, contactList.getContact(alice.icq.getId(), "100002").getVisibilityContact());

		// the private status is kept on the server list
		alice.icq.setPrivateStatus(Utils.INVIS_FOR_ALL);
		assertEquals(Utils.CONTACT_OFFLINE, status(bob, "100001").get("status"));
		alice.icq.setDisconnect();
		// After the next login, the private status comes back from the server. The watcher then
		// gets no status for 100001 within 300 ms, so it stays hidden.
		Client again = login("100001", "alpha1");
		assertEquals(Utils.INVIS_FOR_ALL, again.icq.getPrivateStatus());
		Thread.sleep(300);
		assertFalse(bob.has(TYPE_UPDATE_CONTACT, ACTION_STATUS, "100001"));
	}

	@Test
	public void serverListEditsPersistAcrossLogin() throws Exception {
		Client alice = login("100001", "alpha1");
		int id = alice.icq.getId();
		// Team does not exist yet on this account's list; the wait makes sure the new contact is
		// listed before the other edits.
		alice.icq.addContact("100004", "Dave", "Team");
		alice.await(TYPE_UPDATE_CONTACT_LIST, ACTION_ADDED_CONTACT, "100004");
		alice.icq.renameContact("100002", "Bobby");
		alice.icq.deleteContact("100003");
		alice.icq.renameGroup("Friends", "Pals");
		// Deletion and the group rename reach the contact list only later, so they are polled.
		eventually(() -> contact(id, "100003") == null && "Pals".equals(contact(id, "100002").getGroup()));
		assertEquals("Bobby", contact(id, "100002").getName());
		alice.icq.setDisconnect();

		// onUpdate now fills this fresh list, so everything checked after the login comes from the
		// server list rather than from memory.
		contactList = new ContactList(RuntimeEnvironment.getApplication());
		Client again = login("100001", "alpha1");
		assertEquals("Team", contactList.getContact(id, "100004").getGroup());
		assertEquals("Dave", contactList.getContact(id, "100004").getName());
		assertEquals("Bobby", contactList.getContact(id, "100002").getName());
		assertEquals("Pals", contactList.getContact(id, "100002").getGroup());
		assertFalse(again.has(TYPE_UPDATE_CONTACT_LIST, ACTION_ADDED_CONTACT, "100003"));
		assertNull(contact(id, "100003"));

		// Deleting the group also drops its contact: the third login announces neither Team nor
		// 100004.
		again.icq.deleteGroup("Team");
		eventually(() -> contactList.getGroup(id, "Team") == null);
		again.icq.setDisconnect();
		Client third = login("100001", "alpha1");
		assertFalse(third.has(TYPE_UPDATE_CONTACT_LIST, ACTION_ADDED_GROUP, "Team"));
		assertFalse(third.has(TYPE_UPDATE_CONTACT_LIST, ACTION_ADDED_CONTACT, "100004"));
	}

	@Test
	public void authorizationRequestAndReplyOpenPresence() throws Exception {
		Client carol = login("100003", "charlie3");
		Client dave = login("100004", "delta4");
		dave.icq.addContact("100003", "Carol", "General");
		// 100003 requires authorization, so the added contact is flagged NEEDAUTH and a need-auth
		// event follows. No status for it may arrive within 300 ms.
		assertEquals(Utils.Authorization.NEEDAUTH, ((Contact) dave.await(TYPE_UPDATE_CONTACT_LIST, ACTION_ADDED_CONTACT, "100003")).getAuthorizationFlag());
		dave.await(TYPE_UPDATE_CONTACT, ACTION_NEED_AUTH, "100003");
		Thread.sleep(300);
		assertFalse(dave.has(TYPE_UPDATE_CONTACT, ACTION_STATUS, "100003"));

		// The request reaches 100003 with the requester's uin and reason. A positive reply
		// notifies 100004 and opens 100003's status to it.
		dave.icq.requestAuth("100003", "let me in");
		HashMap request = carol.map(TYPE_SERVICE_MESSAGE, ACTION_AUTH_REQUEST, "100004");
		assertEquals("100004", request.get("uin"));
		assertEquals("let me in", request.get("reason"));
		carol.icq.replyAuthorize("100004", true);
		dave.await(TYPE_UPDATE_CONTACT, ACTION_AUTH_REPLY, "100003");
		assertEquals(Utils.CONTACT_ONLINE, status(dave, "100003").get("status"));
	}

	@Test
	public void infoSavedAndReadByOthers() throws Exception {
		Client alice = login("100001", "alpha1");
		Client bob = login("100002", "bravo2");
		// Waits for own info, so getUserInfo holds the stored data before it is edited.
		alice.map(TYPE_SERVICE_MESSAGE, ACTION_INFO_FOR_SMATOO, "100001");
		ContactInfo info = alice.icq.getUserInfo();
		info.nickName = "Alicia";
		info.about = "hi";
		info.age = 26;
		alice.icq.saveUserInfo(info);
		// Saving raises own info again, now with age 26.
		assertEquals(26, ((ContactInfo) alice.map(TYPE_SERVICE_MESSAGE, ACTION_INFO_FOR_SMATOO, "100001").get("info")).age);

		bob.icq.requestContactInfo("100001");
		ContactInfo read = (ContactInfo) bob.map(TYPE_UPDATE_CONTACT, ACTION_CONTACT_INFO, "100001").get("info");
		assertEquals("Alicia", read.nickName);
		assertEquals("hi", read.about);
		assertEquals(26, read.age);
		// The last name, not edited here, survives the save.
		assertEquals("Smith", read.lastName);
	}

	@Test
	public void avatarUploadAnnouncedAndServedByHash() throws Exception {
		// 100002 is online first, so it receives the avatar announcement, whose data is the hash.
		Client bob = login("100002", "bravo2");
		Client alice = login("100001", "alpha1");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		alice.icq.setAvatar(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap));
		String hash = (String) bob.await(TYPE_UPDATE_CONTACT_LIST, ACTION_AVATAR_ID, "100001");

		bob.icq.requestAvatar("100001", hash);
		HashMap map = bob.map(TYPE_UPDATE_CONTACT_LIST, ACTION_CHANGED_AVATAR, "100001");
		assertEquals(hash, map.get("hash"));
		// The served bytes must hash, as MD5 in hex, to the announced hash.
		assertEquals(hash, Util.toHex(MessageDigest.getInstance("MD5").digest((byte[]) map.get("avatar"))));
	}

	@Test
	public void metaPacketWithShortDataParsesBack() throws Exception {
		// Builds a meta packet with two bytes of extra data and three of data, then parses the
		// bytes back from offset 0 to the end.
		byte[] b = new ToIcqSrvPacket(7L, 3, "100001", ToIcqSrvPacket.CLI_META_SUBCMD, new byte[] {1, 2}, new byte[] {9, 8, 7}).toByteArray();
		ToIcqSrvPacket got = (ToIcqSrvPacket) ToIcqSrvPacket.parse(b, 0, b.length);
		assertEquals("100001", got.getUin());
		assertArrayEquals(new byte[] {1, 2}, got.extData);
		assertArrayEquals(new byte[] {9, 8, 7}, got.data);
	}

	/**
	 * The timeout ends the test if registration blocks.
	 */
	@Test(timeout = 30000)
	public void registrationPictureArrivesAfterTheCallerIsFree() throws Exception {
		// A raw socket on a free loopback port with a backlog of one, playing the server side by
		// hand.
		java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		java.util.concurrent.CountDownLatch returned = new java.util.concurrent.CountDownLatch(1);
		java.util.concurrent.BlockingQueue<Object> pictures = new java.util.concurrent.LinkedBlockingQueue<>();
		new Thread(() -> {
			try (java.net.Socket s = server.accept()) {
				java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
				s.getOutputStream().write(new byte[] {0x2A, 1, 0, 0, 0, 4, 0, 0, 0, 1});
				in.readFully(new byte[10]);
				byte[] flap = new byte[6];
				in.readFully(flap);
				// The word at offset 4 of the 6-byte header gives how many bytes follow, which are
				// read and dropped.
				in.readFully(new byte[Util.getWord(flap, 4)]);
				// The picture is held back until RequestRegister has returned. So the test passes
				// only if the call returns without waiting for the picture and the callback still
				// fires later.
				returned.await();
				// SNAC 17h/0Dh: an empty block, a word, then the 3-byte image
				s.getOutputStream().write(new byte[] {0x2A, 2, 0, 1, 0, 21, 0, 0x17, 0, 0x0D, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 2, 3});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		new RegistrationICQ().RequestRegister("127.0.0.1", String.valueOf(server.getLocalPort()), pictures::add);
		returned.countDown();
		// Up to 20 s for the callback to hand over the picture.
		assertNotNull(pictures.poll(20, java.util.concurrent.TimeUnit.SECONDS));
		server.close();
	}
}
