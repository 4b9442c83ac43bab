/*
 * Runs the messenger's XMPP account end to end under Robolectric. Setup stores one account in the
 * Services table, connects bob, creates CommonInterfaceService and binds to it through the
 * CommonInterface stub. Each test then works through that binder or the static Account state and
 * polls that state until the service has acted. A callback registered in setup records every
 * update the service pushes, and the vCard tests wait on those records. login must come before
 * anything that needs the roster, and await fails a test after 20 s of polling.
 */
package x19.xlive.messenger.services.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import x19.xlive.Account;
import x19.xlive.DBHelpers.DBServicesHelper;
import x19.xlive.R;
import x19.xlive.messenger.CommonInterface;
import x19.xlive.messenger.CommonInterfaceService;
import x19.xlive.messenger.Contact;
import x19.xlive.messenger.IRemoteServiceCallback;
import x19.xlive.messenger.ResourceManager;
import x19.xlive.messenger.Utils;
import x19.xlive.messenger.settings.Settings;

/**
 * Runs against the prosody that .ci/xmpp-server starts on 127.0.0.1:15222 (run it first): alice,
 * bob and carol, password "secret", have one another in their rosters. The program logs in as
 * alice; bob and carol are plain Smack clients. reconnectsOnceAfterTheServerRestarts runs the script
 * again (as root) to drop the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class XMPPServiceTest {
	/**
	 * These must match the address the test server listens on; BOB and CAROL are full JIDs because
	 * the contact list is looked up by them as uins.
	 */
	static final int PORT = 15222;
	static final String HOST = "127.0.0.1", BOB = "bob@127.0.0.1", CAROL = "carol@127.0.0.1";
	/**
	 * Avatar image for the vCard tests; showsContactsVCardAvatar expects the bitmap decoded from
	 * it to be 3 pixels high.
	 */
	static final byte[] PNG_2X3 = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR4nGP4z8AARAwoFABE0AX7pM/egAAAAABJRU5ErkJggg==");

	Context context = RuntimeEnvironment.getApplication();
	ServiceController<CommonInterfaceService> controller;
	CommonInterface binder;
	XMPPConnection bob;
	/**
	 * Id of the service the CommonInterfaceService created from the stored account, read after
	 * creation because it is assigned then.
	 */
	int id;
	/** What the service told its clients, as "type/action uin". */
	List<String> events = new Vector<String>();

	@Before
	public void startServiceWithStoredXmppAccount() throws Exception {
		// These static settings are set before the service is created so the stored account
		// connects to the local server.
		Settings.XMPP_SERVER = HOST;
		Settings.XMPP_PORT = PORT;
		// Robolectric's MediaPlayer.create gives null for the bundled sounds.
		context.getSharedPreferences("messenger.settings.SettingsActivity", 0).edit().putBoolean(Settings.KEY_SOUND_ON, false).commit();
		DBServicesHelper db = new DBServicesHelper(context, "Services");
		db.open();
		// The account goes into the database rather than into Account directly, so creating the
		// service has to load it from there, as storedTypeOneAccountLogsInAndShowsRosterStatuses
		// checks.
		db.addService(new XMPPService(context, null, null, "Alice", "alice", "secret", null));
		db.close();
		// bob is online before alice logs in, because login waits until bob's status in alice's
		// roster is no longer offline.
		bob = peer("bob");
		controller = Robolectric.buildService(CommonInterfaceService.class).create();
		binder = CommonInterface.Stub.asInterface(controller.get().onBind(new Intent()));
		// At this point the one account stored above is the only service, so index 0 is it.
		id = Account.getServiceAt(0).getId();
		binder.registerCallback(new IRemoteServiceCallback.Stub() {
			public void update(int idService, int type, int action, Map info) {
				events.add(type + "/" + action + " " + info.get("uin"));
			}
		});
	}

	@After
	public void stop() {
		// Destroying the service ends alice's side; bob is a separate Smack connection and is
		// closed on his own.
		controller.destroy();
		bob.disconnect();
	}

	@Test
	public void storedTypeOneAccountLogsInAndShowsRosterStatuses() throws Exception {
		assertTrue(Account.getService(id) instanceof XMPPService);
		login();
		Contact b = contact(BOB), c = contact(CAROL);
		// bob, logged in through peer, must map to the icq_1 icon and "Online"; carol never
		// connects in this test, so she maps to icq_0 and "Offline".
		assertEquals(R.drawable.icq_1, ResourceManager.getResImgUserStatus(b.getTypeService(), b.getStatus()));
		assertEquals("Online", ResourceManager.getStringUserStatus(context, b.getStatus()));
		assertEquals(R.drawable.icq_0, ResourceManager.getResImgUserStatus(c.getTypeService(), c.getStatus()));
		assertEquals("Offline", ResourceManager.getStringUserStatus(context, c.getStatus()));
	}

	@Test
	public void sendsAndReceivesMessages() throws Exception {
		login();
		// The collector is created before anything is sent, because a Smack collector only queues
		// packets that arrive after it exists.
		PacketCollector inbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		Message hello = new Message("alice@" + HOST, Message.Type.chat);
		hello.setBody("hi alice");
		bob.sendPacket(hello);
		await(() -> contact(BOB).getLastMessage() != null);
		assertEquals("hi alice", contact(BOB).getLastMessage().textMessage);
		// bob is already in the roster, so his message must not create a temporary contact.
		assertEquals(0, Account.getContactList().getNumTemporyContacts());

		binder.sendMessage(contact(BOB).getId(), "hi bob");
		// Waits up to 10 s for alice's message to reach bob.
		Message got = (Message) inbox.nextResult(10000);
		assertEquals("hi bob", got.getBody());
		// startsWith, since the sender JID carries the resource of alice's session after the bare
		// address.
		assertTrue(got.getFrom().startsWith("alice@" + HOST));
	}

	@Test
	public void showsContactsVCardAvatar() throws Exception {
		login();
		String hash = announceVCard(bob, PNG_2X3);
		// The service reports the new avatar with this event once it has fetched bob's vCard.
		await(() -> events.contains("202/309 " + BOB));
		// The avatar id stored for bob must be the very hash bob announced.
		assertEquals(hash, Account.getContactList().getIdAvatar(BOB));
		assertEquals(3, ((BitmapDrawable) contact(BOB).getAvatar()).getBitmap().getHeight());
	}

	/** A drop reaches the service's own reconnect (ACTION_DISCONNECT), and only that one. */
	@Test
	public void reconnectsOnceAfterTheServerRestarts() throws Exception {
		login();
		XMPPService service = (XMPPService) Account.getService(id);
		// The first connection object is kept so that a replacement can be told apart by identity.
		XMPPConnection first = service.connection;
		// The script must exit with 0; restarting the server drops alice's connection.
		assertEquals(0, new ProcessBuilder("bash", ".ci/xmpp-server").inheritIO().start().waitFor());
		// Taken right after the restart, so the sleep below ends 16 s after it, one second past
		// the 15 s window.
		long restarted = System.currentTimeMillis();
		// The connection counts as reconnected only when it is a new object that is connected.
		await(() -> service.connection != first && service.isConnect());
		XMPPConnection second = service.connection;
		// Smack's own reconnection would log the first connection in again within 15 s and take
		// the session over.
		Thread.sleep(restarted + 16000 - System.currentTimeMillis());
		assertTrue(service.connection == second && second.isConnected());
	}

	/** Stored accounts load whatever the length of their names, each under an id of its own. */
	@Test
	public void storedAccountsGetIdsFromTheirWholeAddress() {
		DBServicesHelper db = new DBServicesHelper(context, "Services");
		db.open();
		for (String user : new String[] { "bob", "alicia" })
			db.addService(new XMPPService(context, null, null, user, user, "secret", null));
		db.close();
		// The service is re-created so it loads all three stored accounts; 3 is alice plus bob and
		// alicia.
		controller.destroy();
		controller = Robolectric.buildService(CommonInterfaceService.class).create();
		assertEquals(3, Account.getNumIMServices());
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < 3; i++)
			ids.add(Account.getServiceAt(i).getId());
		// A set of size 3 means no two of the three accounts got the same id.
		assertEquals(3, ids.size());
	}

	/** The accounts screen shows an XMPP account's own status with the program's codes. */
	@Test
	public void xmppStatusIconsUseTheProgramsCodes() {
		// For each of the status codes 100 through 113, service type 1 must give the same icon
		// resource as type 0.
		for (int status = 100; status <= 113; status++)
			assertEquals(ResourceManager.getResImgUserStatus(0, status), ResourceManager.getResImgUserStatus(1, status));
	}

	/** A photo hash whose vCard has no photo: on Android an exception escaping a thread ends the app. */
	@Test
	public void vCardWithoutPhotoThrowsNothing() throws Exception {
		List<Throwable> uncaught = new Vector<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler catches exceptions from any thread that has no handler of its own;
		// the finally block puts the old one back.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		login();
		XMPPConnection carol = peer("carol");
		try {
			// carol announces a photo hash while her saved vCard has no photo. bob's real avatar
			// then gives an event to wait for, and the 500 ms after it leaves time for a late
			// failure to reach the handler.
			announceVCard(carol, null);
			announceVCard(bob, PNG_2X3);
			await(() -> events.contains("202/309 " + BOB));
			Thread.sleep(500);
			assertEquals(Collections.emptyList(), uncaught);
		} finally {
			carol.disconnect();
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	void login() throws Exception {
		// Setting alice online is what starts the service's login.
		binder.setUserStatus(id, Utils.CONTACT_ONLINE);
		await(() -> contact(BOB) != null && contact(BOB).getStatus() != Utils.CONTACT_OFFLINE && contact(CAROL) != null);
	}

	/**
	 * Returns null both when the contact is missing and when the lookup throws before the roster
	 * is loaded, so await simply keeps polling.
	 */
	Contact contact(String uin) {
		try {
			return Account.getContactList().getContact(id, uin);
		} catch (Exception e) {
			return null;
		}
	}

	/** Saves the vCard with this photo and announces it as XEP-0153 does; returns the hash sent. */
	static String announceVCard(XMPPConnection who, byte[] photo) throws Exception {
		VCard card = new VCard();
		if (photo != null)
			card.setAvatar(photo);
		card.save(who);
		// Without a photo there is no hash to compute, so a fixed hex string is announced in its
		// place.
		String hash = photo != null ? card.getAvatarHash() : "0123456789abcdef0123456789abcdef01234567";
		// The update element carries the photo hash inside the available presence below, so every
		// contact that receives the presence learns of the change.
		DefaultPacketExtension x = new DefaultPacketExtension("x", "vcard-temp:x:update");
		x.setValue("photo", hash);
		Presence presence = new Presence(Presence.Type.available);
		presence.addExtension(x);
		who.sendPacket(presence);
		return hash;
	}

	static XMPPConnection peer(String user) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT);
		// The peer must use TLS and log in without SASL, and it does not reconnect on its own, so
		// a server restart leaves bob and carol disconnected.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setSASLAuthenticationEnabled(false);
		config.setReconnectionAllowed(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(user, "secret");
		return connection;
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// Checks the condition every 100 ms. The assert fails with "timed out" once 20 s have
		// passed, and an exception thrown by the condition propagates at once.
		for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(100))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}
}
