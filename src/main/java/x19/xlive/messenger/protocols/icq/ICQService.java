/*
 * Logs in to ICQ in two stages: the login server answers the roasted password with a BOS address
 * and cookie on FLAP channel 4, and the thread then reconnects there with the cookie, loads the
 * server-side list and sends status, privacy and the offline-message and own-info requests. The
 * same thread then polls the main connection, then the avatar one, and dispatches each SNAC by
 * family and command to a handler that reports through UpdateListener.onUpdate. Server-list edits
 * and info requests are tied to their replies by the SNAC reference, kept in the edits,
 * infoRequests and infos tables until the answer arrives. The main field is shared by the login
 * thread, the session loop and callers: whichever thread still finds its own connection there owns
 * the session, and clearing it ends both the login and the loop.
 */
package x19.xlive.messenger.protocols.icq;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import x19.xlive.XException;
import x19.xlive.messenger.Contact;
import x19.xlive.messenger.ContactInfo;
import x19.xlive.messenger.ContactList;
import x19.xlive.messenger.Message;
import x19.xlive.messenger.UpdateListener;
import x19.xlive.messenger.Utils;
import x19.xlive.messenger.services.IMService;
import x19.xlive.messenger.settings.Settings;

/**
 * ICQ engine over OSCAR (FLAP/SNAC/TLV). connect() logs in on its own thread at
 * Settings.ICQ_SERVER:ICQ_PORT, loads the server-side list into the ContactList through the
 * UpdateListener, and that thread then handles every packet of the session. Icons go through a
 * second ICQ_AVATAR connection opened on first use.
 */
public class ICQService implements IMService, Runnable {
	private static final String TAG = "ICQService";

	/** Connection notifies this lock after queuing a packet of an ICQ_MAIN connection. */
	public static final Object wait = new Object();

	/**
	 * Applies to each waitPacket call on its own, so the login may take longer in total; only 20 s
	 * without any packet ends it.
	 */
	private static final long TIMEOUT = 20000;

	/**
	 * Status codes (messenger.Utils CONTACT_*) and their ICQ status words, in the order incoming
	 * words are tested: eating, at job, at home, depression, evil, invisible, free for chat, DND,
	 * occupied, NA, away, online. CONTACT_INVISIBLE_ALL (103) goes out as invisible, with the
	 * privacy mode "invisible for all".
	 */
	private static final int[] CODES = { Utils.CONTACT_EATING, Utils.CONTACT_ATJOB, Utils.CONTACT_ATHOME, Utils.CONTACT_DEPRESSION,
			Utils.CONTACT_EVIL, Utils.CONTACT_INVISIBLE, Utils.CONTACT_FREE4CHAT, Utils.CONTACT_DND, Utils.CONTACT_OCCUPIED,
			Utils.CONTACT_NA, Utils.CONTACT_AWAY, Utils.CONTACT_ONLINE };
	/**
	 * Paired with CODES by index. statusCode takes the first word whose bits are all set, so for
	 * an incoming 0x0011: 0x2001 gives 0x0001 (no), the next words fail too, 0x0013 gives 0x0011
	 * (no), 0x0011 matches, giving occupied. The final 0x0000 matches any word, so every word that
	 * matched nothing before it maps to online.
	 */
	private static final int[] WORDS = { 0x2001, 0x6000, 0x5000, 0x4000, 0x3000, 0x0100, 0x0020, 0x0013, 0x0011, 0x0005, 0x0001, 0x0000 };

	/**
	 * Run on the session thread with the result word of the SNAC 13/0E reply whose reference
	 * matches the edit; 0 means success.
	 */
	interface SsiResult {
		void done(int code);
	}

	Context context;
	UpdateListener updateListener;
	ContactList contactList;
	String name, uin, password;
	Drawable avatar;
	int idService;

	int status = Utils.CONTACT_OFFLINE;
	int advStatus = Utils.CONTACT_X_NONE;
	String advTextStatus = "";
	/**
	 * 0 means no privacy mode chosen yet: loadContactList fills it from the server, and
	 * applyPrivacy sends nothing while it is 0.
	 */
	int privateStatus = 0;
	x19.xlive.Utils.MessengerState state = x19.xlive.Utils.MessengerState.STATUS;
	String stateMessage = "";
	ContactInfo userInfo = new ContactInfo();

	/**
	 * Also works as an ownership token: run and waitPacket keep going only while main equals their
	 * own connection, so clearing or replacing it ends them.
	 */
	volatile Connection main;
	/**
	 * Published only after the avatar login frame is sent, so sendAvatarPacket queues packets
	 * until then.
	 */
	volatile Connection avatarConnection;
	volatile boolean connected;
	/**
	 * Ensures a single SNAC 01/04 request per connection; cleared on close and on an avatar
	 * connection error so the next icon request asks again.
	 */
	boolean avatarRequested;
	/**
	 * Icon packets held until the avatar connection opens, then sent in order.
	 */
	Vector<Packet> avatarQueue = new Vector<Packet>();
	/**
	 * SNAC request references, starting at 1; the key under which edits, infoRequests and infos
	 * find the request a reply belongs to.
	 */
	long reference = 1;
	int icqSequence = 1;
	/**
	 * Highest group or item id seen in the loaded list; nextId pre-increments it, so new items
	 * never reuse an id the server list already holds.
	 */
	int lastId;

	// mirror of the server-side list
	Vector<ContactICQ> contacts = new Vector<ContactICQ>();
	/**
	 * Group id to name; group 0 is never stored.
	 */
	Hashtable<Integer, String> groups = new Hashtable<Integer, String>();
	/**
	 * Uin to server item id; the id is needed to delete the entry again.
	 */
	Hashtable<String, Integer> visibleList = new Hashtable<String, Integer>();
	Hashtable<String, Integer> invisibleList = new Hashtable<String, Integer>();
	/**
	 * 0 means the server holds no privacy item yet, so applyPrivacy adds one instead of updating
	 * it.
	 */
	int privacyId;
	/**
	 * Last privacy mode sent to or read from the server; applyPrivacy skips a mode equal to it.
	 */
	int serverPrivacy;

	/**
	 * Entries are removed when their 13/0E reply arrives, so each callback runs at most once.
	 */
	Hashtable<Long, SsiResult> edits = new Hashtable<Long, SsiResult>();
	/**
	 * Filled together with infos under the same reference by requestInfo, and emptied together at
	 * the 0xE6 reply.
	 */
	Hashtable<Long, String> infoRequests = new Hashtable<Long, String>();
	/** The own-info request sent at login: its answer updates the account but opens no info window. */
	long loginInfoReference = -1;
	/**
	 * Info being filled in across the several meta replies of one request.
	 */
	Hashtable<Long, ContactInfo> infos = new Hashtable<Long, ContactInfo>();
	/**
	 * Last icon hash announced per uin; cleared at each login so every contact's icon is announced
	 * again in the new session.
	 */
	Hashtable<String, String> avatarHashes = new Hashtable<String, String>();

	public ICQService(Context context, UpdateListener updateListener, ContactList contactList, String nick, String uin, String password, Drawable avatar) {
		// Stable across restarts, since stored contacts keep the id of their account; the whole
		// uin counts, so accounts that share their first digits stay apart.
		this.idService = uin.hashCode();
		this.context = context;
		this.updateListener = updateListener;
		this.contactList = contactList;
		this.name = nick;
		this.uin = uin;
		this.password = password;
		this.avatar = avatar;
	}

	//--------------------------------------------------------------------------
	// Session
	//--------------------------------------------------------------------------

	public synchronized void connect() throws XException {
		// A login or a session already running keeps its connection.
		if (main != null)
			return;
		// Set under the lock before the thread starts, so a second connect() returns early and
		// run() finds the connection to use.
		main = new Connection(Connection.TypeConnection.ICQ_MAIN, this, "login:");
		new Thread(this, TAG + " " + uin).start();
	}

	public void run() {
		// Local copy: each later check compares it with main to learn whether this login is still
		// current.
		Connection conn = main;
		if (conn == null)
			return;
		try {
			sendNotifyProgressConnect(ACTION_BEGIN_CONNECT, "Connecting");
			conn.connect(Settings.ICQ_SERVER, Settings.ICQ_PORT);
			// The server speaks first with a channel 1 hello, which must arrive before the login
			// frame is sent.
			waitFlap(conn, 1);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// Login frame: version dword 1, TLV 1 uin, TLV 2 roasted password, TLV 3 client name.
			Util.writeDWord(b, 1, true);
			Util.writeTLV(b, 1, uin.getBytes(), true);
			Util.writeTLV(b, 2, Util.roastPassword(password), true);
			Util.writeTLV(b, 3, "XLive".getBytes(), true);
			conn.sendPacket(new FlapPacket(1, b.toByteArray()));
			sendNotifyProgressConnect(ACTION_CUR_STATE_CONNECT, "Authorization");

			// Channel 4 reply: TLV 8 error code, TLV 5 BOS address, TLV 6 cookie. Without TLV 8
			// but with a missing address or cookie, code 0 gives "Login error 0".
			byte[] reply = waitFlap(conn, 4);
			byte[] error = Util.getTLV(reply, 0, reply.length, 8);
			byte[] address = Util.getTLV(reply, 0, reply.length, 5);
			byte[] cookie = Util.getTLV(reply, 0, reply.length, 6);
			if (error != null || address == null || cookie == null)
				throw new XException("login", loginError(error == null ? 0 : Util.getWord(error, 0)));
			// The login server connection is done with once the cookie is in hand.
			conn.forceDisconnect();

			String host = new String(address);
			// The address may carry a port: "h:5191" gives host "h" and port 5191, while a plain
			// "h" uses ICQ_PORT.
			int colon = host.lastIndexOf(':');
			conn = new Connection(Connection.TypeConnection.ICQ_MAIN, this, "bos:");
			// False when setDisconnect cleared main during the login; the thread then ends quietly
			// without reaching the BOS server.
			if (!replaceMain(conn))
				return;
			conn.connect(colon < 0 ? host : host.substring(0, colon), colon < 0 ? Settings.ICQ_PORT : Integer.parseInt(host.substring(colon + 1)));
			waitFlap(conn, 1);
			b.reset();
			Util.writeDWord(b, 1, true);
			// The BOS server accepts the session on the cookie alone.
			Util.writeTLV(b, 6, cookie, true);
			conn.sendPacket(new FlapPacket(1, b.toByteArray()));
			sendNotifyProgressConnect(ACTION_CUR_STATE_CONNECT, "Loading contact list");
			// waitSnac drops every other packet until 01/03 arrives; only then is the list
			// requested (13/04), parsed from 13/06 and acknowledged with 13/07.
			waitSnac(conn, 0x01, 0x03);
			conn.sendPacket(new SnacPacket(0x13, 0x04, nextReference(), new byte[0]));
			loadContactList(waitSnac(conn, 0x13, 0x06).data);
			conn.sendPacket(new SnacPacket(0x13, 0x07, nextReference(), new byte[0]));

			// Must come before sendStatus and applyPrivacy, since send() refuses packets while
			// connected is false.
			connected = true;
			avatarHashes.clear();
			sendStatus();
			applyPrivacy();
			conn.sendPacket(new SnacPacket(0x01, 0x02, nextReference(), new byte[0]));
			// The offline messages end with meta subcommand 0x42, which metaReply acknowledges.
			conn.sendPacket(new ToIcqSrvPacket(nextReference(), nextIcqSequence(), uin, ToIcqSrvPacket.CLI_REQOFFLINEMSGS_SUBCMD, new byte[0], new byte[0]));
			// Remembered so metaReply only takes the nickname from this answer instead of opening
			// an info window.
			loginInfoReference = requestInfo(uin);
			sendNotifyProgressConnect(ACTION_END_CONNECT, "");
		}
		catch (XException e) {
			Log.e(TAG, "login: " + e.getMessage());
			// Only a login that still owns main reports; when setDisconnect or a newer connect
			// replaced it, the failure stays silent.
			if (main == conn) {
				closeConnections();
				status = Utils.CONTACT_OFFLINE;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("message", e.getError());
				setState(x19.xlive.Utils.MessengerState.ERROR, e.getError());
				updateListener.onUpdate(getId(), TYPE_SERVICE_MESSAGE, ACTION_ERROR_CONNECT, uin, map);
			}
			return;
		}

		// Session loop: packets of the main and avatar connections, until the main one is replaced.
		while (main == conn) {
			Packet packet = conn.getPacket();
			Connection avatarConn = avatarConnection;
			// The main connection has priority; the avatar one is read only when main has nothing
			// queued.
			if (packet == null && avatarConn != null)
				packet = avatarConn.getPacket();
			if (packet == null) {
				synchronized (wait) {
					try {
						// Woken early when a Connection queues a packet; otherwise polls every 250
						// ms.
						wait.wait(250);
					}
					catch (InterruptedException e) {
						return;
					}
				}
				continue;
			}
			// Only SNACs are dispatched; other packets are dropped, and a handler error is logged
			// without ending the session.
			if (packet instanceof SnacPacket) {
				try {
					handlePacket((SnacPacket) packet);
				}
				catch (XException e) {
					Log.e(TAG, "handlePacket: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Synchronized with connect and closeConnections, so a disconnect during login cannot be
	 * overwritten by the BOS connection.
	 */
	private synchronized boolean replaceMain(Connection conn) {
		if (main == null)
			return false;
		main = conn;
		return true;
	}

	/**
	 * Unknown codes keep their decimal value, e.g. 0x18 gives "Login error 24".
	 */
	private String loginError(int code) {
		switch (code) {
		case 0x0004:
		case 0x0005:
			return "Wrong password";
		case 0x0001:
			return "Unknown UIN or wrong password";
		default:
			return "Login error " + code;
		}
	}

	/**
	 * Frames of other channels are discarded while waiting.
	 */
	private byte[] waitFlap(Connection conn, int channel) throws XException {
		while (true) {
			Packet packet = waitPacket(conn);
			if (packet instanceof FlapPacket && ((FlapPacket) packet).channel == channel)
				return ((FlapPacket) packet).data;
		}
	}

	private SnacPacket waitSnac(Connection conn, int family, int command) throws XException {
		while (true) {
			Packet packet = waitPacket(conn);
			if (packet instanceof SnacPacket && ((SnacPacket) packet).family == family && ((SnacPacket) packet).command == command)
				return (SnacPacket) packet;
		}
	}

	/**
	 * Next packet of a connection during login. A closed connection, a login left by setDisconnect
	 * or TIMEOUT ms of silence end the login with an XException.
	 */
	private Packet waitPacket(Connection conn) throws XException {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			Packet packet = conn.getPacket();
			if (packet != null)
				return packet;
			// main != conn means the login was left, either by setDisconnect or by a newer
			// connection.
			if (conn.isInputStreamClose || main != conn)
				throw new XException("login", "Connection closed by server");
			if (System.currentTimeMillis() > end)
				throw new XException("login", "No answer from server");
			synchronized (wait) {
				try {
					wait.wait(250);
				}
				catch (InterruptedException e) {
					throw new XException("login", "Interrupted");
				}
			}
		}
	}

	/**
	 * main is captured before closeConnections clears it, so the channel 4 close frame can still
	 * be tried; a send failure is only logged.
	 */
	public void setDisconnect() {
		Connection conn = main;
		closeConnections();
		status = Utils.CONTACT_OFFLINE;
		if (conn != null) {
			try {
				conn.sendPacket(new FlapPacket(4, new byte[0]));
			}
			catch (XException e) {
				Log.d(TAG, "setDisconnect: " + e.getMessage());
			}
			conn.forceDisconnect();
		}
	}

	/**
	 * Both connections are copied before the fields are cleared; the final notify wakes the login
	 * wait and the session loop so they see main changed.
	 */
	private void closeConnections() {
		Connection conn = main;
		Connection avatarConn = avatarConnection;
		synchronized (this) {
			main = null;
			connected = false;
		}
		avatarConnection = null;
		avatarRequested = false;
		avatarQueue.clear();
		if (conn != null)
			conn.forceDisconnect();
		if (avatarConn != null)
			avatarConn.forceDisconnect();
		synchronized (wait) {
			wait.notifyAll();
		}
	}

	public boolean isConnect() {
		return connected;
	}

	/**
	 * After closeConnections both fields are null, so any earlier connection is no longer
	 * recognised.
	 */
	public boolean isMyConnection(Connection conn) {
		return conn == main || conn == avatarConnection;
	}

	/**
	 * Called by a Connection whose socket failed or was closed by the server. A lost session
	 * raises ACTION_DISCONNECT so that the service reconnects; during login the login thread
	 * reports the failure itself.
	 */
	public void notifyError(Connection.TypeConnection type, boolean isCritical, String message) {
		Log.e(TAG, "notifyError: " + type + " " + message);
		// An avatar failure drops only the avatar link; the session stays up.
		if (type == Connection.TypeConnection.ICQ_AVATAR) {
			avatarConnection = null;
			avatarRequested = false;
			sendError(message);
			return;
		}
		// During login connected is still false, so the login thread's own catch reports instead.
		if (!connected)
			return;
		closeConnections();
		setState(x19.xlive.Utils.MessengerState.ERROR, message);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("message", message);
		updateListener.onUpdate(getId(), TYPE_SERVICE_MESSAGE, ACTION_DISCONNECT, uin, map);
	}

	public void sendPingPacket() {
		send(new PingPacket());
	}

	private void sendNotifyProgressConnect(int action, String text) {
		// ACTION_END_CONNECT sets STATUS; every other step sets CONNECTING.
		setState(action == ACTION_END_CONNECT ? x19.xlive.Utils.MessengerState.STATUS : x19.xlive.Utils.MessengerState.CONNECTING, text);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("message", text);
		updateListener.onUpdate(getId(), TYPE_SERVICE_MESSAGE, action, uin, map);
	}

	private void sendError(String text) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("error", text);
		updateListener.onUpdate(getId(), TYPE_SERVICE_MESSAGE, ACTION_ERROR, uin, map);
	}

	private void send(Packet packet) {
		Connection conn = main;
		// Without a session the packet is dropped and the user gets an error.
		if (conn == null || !connected) {
			sendError("ICQ " + uin + ": not connected");
			return;
		}
		try {
			conn.sendPacket(packet);
		}
		catch (XException e) {
			Log.e(TAG, "send: " + e.getMessage());
		}
	}

	/**
	 * Synchronized because the login thread, the session loop and callers' threads all take
	 * references.
	 */
	private synchronized long nextReference() {
		return reference++;
	}

	private synchronized int nextIcqSequence() {
		return icqSequence++;
	}

	/**
	 * Pre-increment: with 12 the highest loaded id, the first new item gets 13.
	 */
	private synchronized int nextId() {
		return ++lastId;
	}

	//--------------------------------------------------------------------------
	// Incoming packets
	//--------------------------------------------------------------------------

	private void handlePacket(SnacPacket packet) throws XException {
		byte[] d = packet.data;
		// Key is family << 8 | command, e.g. family 0x04, command 0x07 gives 0x0407.
		switch ((packet.family << 8) | packet.command) {
		case 0x0105:
			openAvatarConnection(d);
			break;
		case 0x030B:
			userOnline(d);
			break;
		case 0x030C:
			userOffline(d);
			break;
		case 0x0407:
			incomingMessage(d);
			break;
		case 0x0414: {
			// 04/14: 8-byte cookie, channel word, then the uin at 10; the word right after it is 2
			// for typing begun and 0 for ended. With a 9-digit uin that word is at 20. Other
			// values are ignored.
			int type = Util.getWord(d, 11 + Util.getByte(d, 10));
			if (type == 2 || type == 0)
				updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT, type == 2 ? ACTION_BEGIN_TYPING : ACTION_END_TYPING, readUin(d, 10), null);
			break;
		}
		case 0x1007:
			avatarReply(d);
			break;
		case 0x130E: {
			// Removed so that the callback runs once even if the reference shows up again.
			SsiResult result = edits.remove(packet.reference);
			if (result != null)
				result.done(Util.getWord(d, 0));
			break;
		}
		case 0x1319: {
			String from = readUin(d, 0);
			// After the uin comes a word length and the UTF-8 reason.
			int off = 1 + Util.getByte(d, 0);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uin", from);
			map.put("reason", Util.utf8ToString(d, off + 2, Util.getWord(d, off)));
			updateListener.onUpdate(getId(), TYPE_SERVICE_MESSAGE, ACTION_AUTH_REQUEST, from, map);
			break;
		}
		case 0x131B:
			// The byte after the uin is 1 when authorization was granted.
			authReply(readUin(d, 0), Util.getByte(d, 1 + Util.getByte(d, 0)) == 1);
			break;
		default:
			// Any other family and command goes on only as a meta reply.
			if (packet instanceof ToIcqSrvPacket)
				metaReply((ToIcqSrvPacket) packet);
			break;
		}
	}

	private static String readUin(byte[] d, int off) {
		// A length byte followed by that many bytes, decoded with the platform charset.
		return new String(d, off + 1, Util.getByte(d, off));
	}

	/**
	 * End of the user info block at off: uin, warning level word, TLV count word and the TLVs,
	 * which begin 4 bytes after the uin.
	 */
	private static int userInfoEnd(byte[] d, int off) {
		// Worked example, uin "123456789" at 0: 1 + 9 + 2 puts the TLV count word at 12, TLVs
		// start at 14, and each TLV adds 4 plus its length word.
		off += 1 + Util.getByte(d, off) + 2;
		int count = Util.getWord(d, off);
		off += 2;
		for (int i = 0; i < count; i++)
			off += 4 + Util.getWord(d, off + 2);
		return off;
	}

	/**
	 * Only the low 16 bits of the status dword are tested.
	 */
	private static int statusCode(long word) {
		for (int i = 0; i < WORDS.length; i++)
			if ((word & 0xFFFF & WORDS[i]) == WORDS[i])
				return CODES[i];
		return Utils.CONTACT_ONLINE;
	}

	/**
	 * 103 goes out as 0x0100; a code missing from CODES goes out as 0x0000, online.
	 */
	private static int statusWord(int code) {
		if (code == Utils.CONTACT_INVISIBLE_ALL)
			return 0x0100;
		for (int i = 0; i < CODES.length; i++)
			if (CODES[i] == code)
				return WORDS[i];
		return 0x0000;
	}

	/** SNAC 03/0B: status word (TLV 6), icon hash, mood and status note (TLV 0x1D items). */
	private void userOnline(byte[] d) {
		String from = readUin(d, 0);
		// TLVs start after the uin, warning word and count word; they are read only up to
		// userInfoEnd.
		int start = 1 + Util.getByte(d, 0) + 4;
		int off = userInfoEnd(d, 0);
		byte[] st = Util.getTLV(d, start, off - start, 6);
		byte[] ext = Util.getTLV(d, start, off - start, 0x1D);
		int xstatus = Utils.CONTACT_X_NONE;
		String text = null;
		String hash = null;
		// Each 0x1D item is a type word, a flags byte, a length byte and the data, so the next
		// item is 4 + length further on.
		for (int p = 0; ext != null && p + 4 <= ext.length; p += 4 + Util.getByte(ext, p + 3)) {
			int type = Util.getWord(ext, p);
			int len = Util.getByte(ext, p + 3);
			if (type == 0x0001 && len == 16)
				hash = Util.toHex(java.util.Arrays.copyOfRange(ext, p + 4, p + 20));
			else if (type == 0x0002 && len >= 2 && Util.getWord(ext, p + 4) > 0)
				text = Util.utf8ToString(ext, p + 6, Util.getWord(ext, p + 4));
			else if (type == 0x000E && len > 7) {
				// "icqmood3" gives CONTACT_X_THINKING + 3, the inverse of what sendStatus builds.
				String mood = new String(ext, p + 4, len);
				if (mood.startsWith("icqmood"))
					xstatus = Utils.CONTACT_X_THINKING + Integer.parseInt(mood.substring(7));
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		// No TLV 6 reads as word 0, which maps to online.
		map.put("status", statusCode(st == null ? 0 : Util.getDWord(st, 0)));
		map.put("xstatus", xstatus);
		map.put("textstatus", text);
		updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT, ACTION_STATUS, from, map);
		// The icon id is announced only when the hash differs from the last one, so repeated
		// presence packets do not fetch the icon again.
		if (hash != null && !hash.equals(avatarHashes.get(from))) {
			avatarHashes.put(from, hash);
			updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT_LIST, ACTION_AVATAR_ID, from, hash);
		}
	}

	private void userOffline(byte[] d) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", Utils.CONTACT_OFFLINE);
		map.put("xstatus", Utils.CONTACT_X_NONE);
		map.put("textstatus", "");
		updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT, ACTION_STATUS, readUin(d, 0), map);
	}

	/**
	 * SNAC 04/07 of channel 1: cookie, channel, sender info, then TLV 2 with the text fragment
	 * 0x0101 (charset 2 is UCS-2BE, others single-byte) and, for an offline message, TLV 0x16
	 * with the time it was sent.
	 */
	private void incomingMessage(byte[] d) {
		// Only channel 1 messages are handled: 8-byte cookie, channel word at 8, sender uin at 10.
		if (Util.getWord(d, 8) != 1)
			return;
		String from = readUin(d, 10);
		int start = 11 + Util.getByte(d, 10) + 4;
		int off = userInfoEnd(d, 10);
		byte[] st = Util.getTLV(d, start, off - start, 6);
		// Message TLVs follow the sender's user info.
		byte[] body = Util.getTLV(d, off, d.length - off, 2);
		byte[] time = Util.getTLV(d, off, d.length - off, 0x16);
		if (body == null)
			return;
		// Fragments are an id word, a length word and data; in 0x0101 the charset word and one
		// more word precede the text, hence length - 4 and text at p + 8.
		for (int p = 0; p + 4 <= body.length; p += 4 + Util.getWord(body, p + 2)) {
			if (Util.getWord(body, p) != 0x0101)
				continue;
			int len = Util.getWord(body, p + 2) - 4;
			String text = Util.getWord(body, p + 4) == 2 ? Util.ucs2beByteArrayToString(body, p + 8, len) : Util.byteArrayToString(body, p + 8, len);
			// TLV 0x16 holds seconds, turned into milliseconds; without it the message gets the
			// current time.
			Message msg = new Message(getId(), from, Util.removeCr(text), time == null ? Utils.getTime() : Util.getDWord(time, 0) * 1000,
					st == null ? Utils.CONTACT_ONLINE : statusCode(Util.getDWord(st, 0)), Utils.StatusMessage.NOT_READED, Utils.DirectionMessage.INCOME);
			updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT_LIST, ACTION_NEW_MESSAGE, from, msg);
			// Only the first text fragment becomes a message.
			return;
		}
	}

	private void authReply(String from, boolean allow) {
		Log.d(TAG, "authReply: " + from + " " + allow);
		if (!allow)
			return;
		final ContactICQ c = findContact(from);
		// The awaiting contact's server item is rewritten without TLV 0x66; ACTION_AUTH_REPLY is
		// sent whether or not the contact is known.
		if (c != null && c.isNeedAuth) {
			c.isNeedAuth = false;
			sendSsi(0x09, c.uin, c.group, c.id, 0, contactTlvs(c.name, false), null);
		}
		updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT, ACTION_AUTH_REPLY, from, null);
	}

	/**
	 * SNAC 15/03: 0x42 ends the offline messages (acknowledged so the server drops them); 0x7DA
	 * carries the info replies 0xC8 (names, e-mail, city), 0xDC (age, gender, homepage), 0xE6
	 * (about, the last one) and 0x0C3F (own info saved).
	 */
	private void metaReply(ToIcqSrvPacket packet) {
		byte[] d = packet.data;
		if (packet.getSubcommand() == 0x42) {
			send(new ToIcqSrvPacket(nextReference(), nextIcqSequence(), uin, ToIcqSrvPacket.CLI_ACKOFFLINEMSGS_SUBCMD, new byte[0], new byte[0]));
			return;
		}
		if (packet.getSubcommand() != 0x7DA || d.length < 3)
			return;
		// Little-endian type word, result byte at 2 (0x0A read as success), fields from 3.
		int type = Util.getWord(d, 0, false);
		if (type == 0x0C3F) {
			// The saved info is fetched again under a new reference, so its answer goes out as
			// ACTION_USER_INFO.
			requestContactInfo(uin);
			return;
		}
		// Replies to references not in both tables are ignored.
		String target = infoRequests.get(packet.reference);
		ContactInfo info = infos.get(packet.reference);
		if (target == null || info == null)
			return;
		int[] off = { 3 };
		// With another result byte the fields stay empty, yet a 0xE6 reply still completes the
		// request.
		if (type == 0xC8 && d[2] == 0x0A) {
			info.nickName = readLNTS(d, off);
			info.firstName = readLNTS(d, off);
			info.lastName = readLNTS(d, off);
			info.email = readLNTS(d, off);
			info.homeCity = readLNTS(d, off);
		} else if (type == 0xDC && d[2] == 0x0A) {
			info.age = Util.getWord(d, 3, false);
			info.gender = Util.getByte(d, 5);
			// Homepage follows the age word and gender byte, at offset 6.
			off[0] = 6;
			info.homePage = readLNTS(d, off);
		} else if (type == 0xE6) {
			if (d[2] == 0x0A)
				info.about = readLNTS(d, off);
			infoRequests.remove(packet.reference);
			infos.remove(packet.reference);
			info.uin = target;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("info", info);
			// Own info replaces userInfo; the login request only takes the nickname, a later
			// request also raises ACTION_USER_INFO, and both raise ACTION_INFO_FOR_SMATOO with a
			// map of their own.
			if (target.equals(uin)) {
				userInfo = info;
				if (packet.reference == loginInfoReference)
					name = info.nickName;
				else
					updateListener.onUpdate(getId(), TYPE_SERVICE_MESSAGE, ACTION_USER_INFO, uin, map);
				map = new HashMap<String, Object>();
				map.put("info", info);
				updateListener.onUpdate(getId(), TYPE_SERVICE_MESSAGE, ACTION_INFO_FOR_SMATOO, uin, map);
			} else
				updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT, ACTION_CONTACT_INFO, target, map);
		}
	}

	/**
	 * Little-endian length that counts a trailing zero: length 6 gives a 5-byte string and moves
	 * off by 8; length 0 gives "" and moves off by 2.
	 */
	private static String readLNTS(byte[] d, int[] off) {
		int len = Util.getWord(d, off[0], false);
		String s = Util.utf8ToString(d, off[0] + 2, Math.max(0, len - 1));
		off[0] += 2 + len;
		return s;
	}

	//--------------------------------------------------------------------------
	// Server-side contact list
	//--------------------------------------------------------------------------

	/**
	 * SNAC 13/06: groups (type 1), contacts (0, alias in TLV 0x131, TLV 0x66 while authorization
	 * is awaited), visible (2) and invisible (3) lists and the privacy mode (4, TLV 0xCA).
	 */
	private void loadContactList(byte[] d) {
		// The mirror is rebuilt from scratch at each login.
		contacts.clear();
		groups.clear();
		visibleList.clear();
		invisibleList.clear();
		privacyId = 0;
		serverPrivacy = 0;
		// Item count word at 1; items start at 3.
		int count = Util.getWord(d, 1);
		int off = 3;
		for (int i = 0; i < count; i++) {
			// Item: name length word and UTF-8 name, group id, item id, type, TLV block length,
			// then the TLVs.
			int len = Util.getWord(d, off);
			String itemName = Util.utf8ToString(d, off + 2, len);
			off += 2 + len;
			int gid = Util.getWord(d, off);
			int iid = Util.getWord(d, off + 2);
			int type = Util.getWord(d, off + 4);
			int tlvLen = Util.getWord(d, off + 6);
			off += 8;
			// Covers every item type, so nextId stays above all ids in use.
			lastId = Math.max(lastId, Math.max(gid, iid));
			switch (type) {
			case 0: {
				byte[] alias = Util.getTLV(d, off, tlvLen, 0x131);
				contacts.add(new ContactICQ(iid, gid, itemName, alias == null ? itemName : Util.utf8ToString(alias, 0, alias.length),
						Util.getTLV(d, off, tlvLen, 0x66) != null));
				break;
			}
			case 1:
				// Group 0 is skipped, so contacts in it fall back to "General".
				if (gid != 0)
					groups.put(gid, itemName);
				break;
			case 2:
				visibleList.put(itemName, iid);
				break;
			case 3:
				invisibleList.put(itemName, iid);
				break;
			case 4: {
				byte[] mode = Util.getTLV(d, off, tlvLen, 0xCA);
				privacyId = iid;
				// The first byte of TLV 0xCA is the mode; no TLV gives 0.
				serverPrivacy = mode == null ? 0 : mode[0];
				break;
			}
			}
			off += tlvLen;
		}
		// A user who chose no mode takes the server's, or VISIBLE_FOR_ALL when the server has
		// none.
		if (privateStatus == 0)
			privateStatus = serverPrivacy == 0 ? Utils.VISIBLE_FOR_ALL : serverPrivacy;

		// Contacts of this account that the server list no longer holds leave the ContactList.
		for (int i = contactList.getNumContacts() - 1; i >= 0; i--) {
			Contact contact = contactList.getContactAt(i);
			if (contact.getIdService() == getId() && findContact(contact.getUin()) == null)
				contactList.deleteContact(contact.getId());
		}
		// Groups are announced before contacts so each contact's group exists.
		for (String group : groups.values())
			updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT_LIST, ACTION_ADDED_GROUP, group, null);
		for (ContactICQ c : contacts)
			updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT_LIST, ACTION_ADDED_CONTACT, c.uin, toContact(c));
		reloadContacts();
	}

	private Contact toContact(ContactICQ c) {
		// A contact whose group is unknown goes to "General".
		String group = groups.get(c.group);
		return new Contact(group == null ? "General" : group, c.name, c.uin, getId(), Utils.ICQ_PROTOCOL, null,
				c.isNeedAuth ? Utils.Authorization.NEEDAUTH : Utils.Authorization.AUTH, Contact.TypeContact.NORMAL, visibility(c.uin));
	}

	private Utils.VisibleStatus visibility(String contactUin) {
		if (visibleList.containsKey(contactUin))
			return Utils.VisibleStatus.CONTACT_IN_VISIBLE_LIST;
		if (invisibleList.containsKey(contactUin))
			return Utils.VisibleStatus.CONTACT_IN_INVISIBLE_LIST;
		return Utils.VisibleStatus.CONTACT_NOT_IN_LIST;
	}

	private ContactICQ findContact(String contactUin) {
		for (ContactICQ c : contacts)
			if (c.uin.equals(contactUin))
				return c;
		return null;
	}

	/**
	 * Linear search by name; the first group with that name wins, and null when none has it.
	 */
	private Integer findGroup(String group) {
		for (Integer gid : groups.keySet())
			if (groups.get(gid).equals(group))
				return gid;
		return null;
	}

	/**
	 * TLV 0x131 holds the alias; an empty TLV 0x66 marks the contact as awaiting authorization.
	 */
	private static byte[] contactTlvs(String alias, boolean needAuth) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		Util.writeTLV(b, 0x131, Util.stringToUtf8(alias), true);
		if (needAuth)
			Util.writeTLV(b, 0x66, null, true);
		return b.toByteArray();
	}

	/** One item per SNAC 13/08 (add), 13/09 (update) or 13/0A (delete); the 13/0E code goes to result. */
	private void sendSsi(int command, String itemName, int gid, int iid, int type, byte[] tlvs, SsiResult result) {
		// Same item layout that loadContactList reads.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] raw = Util.stringToUtf8(itemName);
		Util.writeWord(b, raw.length, true);
		Util.writeByteArray(b, raw);
		Util.writeWord(b, gid, true);
		Util.writeWord(b, iid, true);
		Util.writeWord(b, type, true);
		Util.writeWord(b, tlvs.length, true);
		Util.writeByteArray(b, tlvs);
		// The callback is registered before the packet leaves, so the reply cannot outrun it.
		long ref = nextReference();
		if (result != null)
			edits.put(ref, result);
		send(new SnacPacket(0x13, command, ref, b.toByteArray()));
	}

	/**
	 * Reports and returns true for any nonzero code.
	 */
	private boolean ssiFailed(int code) {
		if (code != 0)
			sendError("ICQ " + uin + ": server list error " + code);
		return code != 0;
	}

	private void reloadContacts() {
		updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT_LIST, ACTION_RELOAD_CONTACTS, uin, null);
	}

	public void addGroup(final String group) {
		// Stored before the server answers so addContact's findGroup right after finds it; removed
		// again if the add fails.
		final int gid = nextId();
		groups.put(gid, group);
		sendSsi(0x08, group, gid, 0, 1, new byte[0], new SsiResult() {
			public void done(int code) {
				if (ssiFailed(code)) {
					groups.remove(gid);
					return;
				}
				// The screen that asked has added the group to the contact list already.
				reloadContacts();
			}
		});
	}

	/**
	 * Adds the contact to the group on the server (creating the group first if needed). When the
	 * contact needs authorization (code 0x0E) it is added again as awaiting authorization and
	 * ACTION_NEED_AUTH follows.
	 */
	public void addContact(final String contactUin, final String contactName, String group) {
		if (findGroup(group) == null)
			addGroup(group);
		// addGroup has already stored the new group, so findGroup is not null here, and the
		// contact's add is sent after the group's.
		final int gid = findGroup(group);
		final int iid = nextId();
		sendSsi(0x08, contactUin, gid, iid, 0, contactTlvs(contactName, false), new SsiResult() {
			public void done(int code) {
				// Any other code, errors included, goes to contactAdded, which drops failures.
				if (code != 0x0E) {
					contactAdded(code, new ContactICQ(iid, gid, contactUin, contactName, false));
					return;
				}
				// Same ids again, now with TLV 0x66, so the item is stored as awaiting
				// authorization.
				sendSsi(0x08, contactUin, gid, iid, 0, contactTlvs(contactName, true), new SsiResult() {
					public void done(int code) {
						contactAdded(code, new ContactICQ(iid, gid, contactUin, contactName, true));
					}
				});
			}
		});
	}

	private void contactAdded(int code, ContactICQ c) {
		if (ssiFailed(code))
			return;
		contacts.add(c);
		updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT_LIST, ACTION_ADDED_CONTACT, c.uin, toContact(c));
		if (c.isNeedAuth)
			updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT, ACTION_NEED_AUTH, c.uin, null);
		reloadContacts();
	}

	public void renameContact(final String contactUin, final String newName) {
		final ContactICQ c = findContact(contactUin);
		if (c == null)
			return;
		// Keeps the authorization flag; the local name and the ContactList change only once the
		// server accepts.
		sendSsi(0x09, contactUin, c.group, c.id, 0, contactTlvs(newName, c.isNeedAuth), new SsiResult() {
			public void done(int code) {
				if (ssiFailed(code))
					return;
				c.name = newName;
				try {
					contactList.renameContact(contactList.getContact(getId(), contactUin).getId(), newName);
				}
				catch (XException e) {
					Log.d(TAG, "renameContact: " + e.getMessage());
				}
				reloadContacts();
			}
		});
	}

	public void deleteContact(final String contactUin) {
		final ContactICQ c = findContact(contactUin);
		// A uin missing from the server mirror.
		if (c == null) {
			// a contact "Not in list" lives only in the ContactList
			removeFromContactList(contactUin);
			return;
		}
		sendSsi(0x0A, contactUin, c.group, c.id, 0, new byte[0], new SsiResult() {
			public void done(int code) {
				if (ssiFailed(code))
					return;
				contacts.remove(c);
				removeFromContactList(contactUin);
			}
		});
	}

	private void removeFromContactList(String contactUin) {
		try {
			contactList.deleteContact(contactList.getContact(getId(), contactUin).getId());
		}
		catch (XException e) {
			Log.d(TAG, "deleteContact: " + e.getMessage());
		}
		reloadContacts();
	}

	public void renameGroup(final String oldName, final String newName) {
		final Integer gid = findGroup(oldName);
		if (gid == null)
			return;
		sendSsi(0x09, newName, gid, 0, 1, new byte[0], new SsiResult() {
			public void done(int code) {
				if (ssiFailed(code))
					return;
				groups.put(gid, newName);
				ContactList.Group group = contactList.getGroup(getId(), oldName);
				if (group != null)
					contactList.renameGroup(group.id, newName);
				reloadContacts();
			}
		});
	}

	/** Deletes the group's contacts, then the group, on the server and in the ContactList. */
	public void deleteGroup(final String group) {
		final Integer gid = findGroup(group);
		if (gid == null)
			return;
		// Walks a copy because the delete callbacks change contacts; the group delete is sent
		// without waiting for them.
		for (ContactICQ c : new Vector<ContactICQ>(contacts))
			if (c.group == gid)
				deleteContact(c.uin);
		sendSsi(0x0A, group, gid, 0, 1, new byte[0], new SsiResult() {
			public void done(int code) {
				if (ssiFailed(code))
					return;
				groups.remove(gid);
				ContactList.Group g = contactList.getGroup(getId(), group);
				if (g != null)
					contactList.deleteGroup(g.id);
				reloadContacts();
			}
		});
	}

	/**
	 * 0 takes the contact off both lists, 1 puts it on the invisible list, 2 on the visible list.
	 * The lists change at once, so a second call sees the first; a failed edit is undone.
	 */
	public void setVisibilityContact(String contactUin, int visibility) {
		// Example: a contact on the visible list asked into CONTACT_IN_INVISIBLE_LIST is first
		// deleted from the visible list, then added to the invisible one under a new id.
		Integer vis = visibleList.get(contactUin);
		Integer inv = invisibleList.get(contactUin);
		if (vis != null && visibility != Utils.CONTACT_IN_VISIBLE_LIST)
			editVisibility(0x0A, visibleList, 2, contactUin, vis);
		if (inv != null && visibility != Utils.CONTACT_IN_INVISIBLE_LIST)
			editVisibility(0x0A, invisibleList, 3, contactUin, inv);
		if (visibility == Utils.CONTACT_IN_VISIBLE_LIST && vis == null)
			editVisibility(0x08, visibleList, 2, contactUin, nextId());
		if (visibility == Utils.CONTACT_IN_INVISIBLE_LIST && inv == null)
			editVisibility(0x08, invisibleList, 3, contactUin, nextId());
	}

	private void editVisibility(final int command, final Hashtable<String, Integer> list, int type, final String contactUin, final int iid) {
		// The list changes before the server answers; the callback undoes it only on failure.
		if (command == 0x08)
			list.put(contactUin, iid);
		else
			list.remove(contactUin);
		showVisibility(contactUin);
		// Visibility items sit in group 0, type 2 for visible and 3 for invisible.
		sendSsi(command, contactUin, 0, iid, type, new byte[0], new SsiResult() {
			public void done(int code) {
				if (!ssiFailed(code))
					return;
				if (command == 0x08)
					list.remove(contactUin);
				else
					list.put(contactUin, iid);
				showVisibility(contactUin);
			}
		});
	}

	private void showVisibility(String contactUin) {
		try {
			contactList.getContact(getId(), contactUin).setVisibilityContact(visibility(contactUin));
		}
		catch (XException e) {
			Log.d(TAG, "setVisibilityContact: " + e.getMessage());
		}
	}

	/** Privacy mode on the server: the private status, or "invisible for all" under status 103. */
	private void applyPrivacy() {
		int mode = status == Utils.CONTACT_INVISIBLE_ALL ? Utils.INVIS_FOR_ALL : privateStatus;
		// 0 or an unchanged mode sends nothing.
		if (mode == 0 || mode == serverPrivacy)
			return;
		serverPrivacy = mode;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		Util.writeTLV(b, 0xCA, new byte[] { (byte) mode }, true);
		// Without a privacy item the mode is added under a new id; otherwise the item is updated.
		boolean add = privacyId == 0;
		if (add)
			privacyId = nextId();
		sendSsi(add ? 0x08 : 0x09, "", 0, privacyId, 4, b.toByteArray(), new SsiResult() {
			public void done(int code) {
				ssiFailed(code);
			}
		});
	}

	//--------------------------------------------------------------------------
	// Messages, authorization, info
	//--------------------------------------------------------------------------

	public void sendMessage(String contactUin, String message, int contactStatus) {
		// The message body built by MessagePacket goes out as SNAC 04/06.
		send(new SnacPacket(0x04, 0x06, nextReference(), new MessagePacket(contactUin, message, contactStatus).toByteArray()));
	}

	public void requestAuth(String contactUin, String message) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] reason = Util.stringToUtf8(message == null ? "" : message);
		// Uin as length byte and bytes, reason as word length and UTF-8, then a zero word.
		Util.writeByte(b, contactUin.length());
		Util.writeByteArray(b, contactUin.getBytes());
		Util.writeWord(b, reason.length, true);
		Util.writeByteArray(b, reason);
		Util.writeWord(b, 0, true);
		send(new SnacPacket(0x13, 0x18, nextReference(), b.toByteArray()));
	}

	public void replyAuthorize(String contactUin, boolean allow) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		Util.writeByte(b, contactUin.length());
		Util.writeByteArray(b, contactUin.getBytes());
		Util.writeByte(b, allow ? 1 : 0);
		Util.writeWord(b, 0, true);
		send(new SnacPacket(0x13, 0x1A, nextReference(), b.toByteArray()));
	}

	public void requestContactInfo(String contactUin) {
		requestInfo(contactUin);
	}

	private long requestInfo(String contactUin) {
		byte[] data = new byte[6];
		// Little-endian type word, then the uin as a little-endian dword.
		Util.putWord(data, 0, ToIcqSrvPacket.CLI_META_REQMOREINFO_TYPE, false);
		Util.putDWord(data, 2, Long.parseLong(contactUin), false);
		long ref = nextReference();
		// Registered before sending so metaReply can match the replies.
		infoRequests.put(ref, contactUin);
		infos.put(ref, new ContactInfo());
		send(new ToIcqSrvPacket(ref, nextIcqSequence(), uin, ToIcqSrvPacket.CLI_META_SUBCMD, new byte[0], data));
		return ref;
	}

	/** Meta 0x0C3A: little-endian TLVs of the own info; the server's 0x0C3F answer reloads it. */
	public void saveUserInfo(ContactInfo info) {
		userInfo = info;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Each text TLV: type, length raw + 3, string length raw + 1, the bytes and a zero; "Bob"
		// gives 6 and 4.
		Util.writeWord(b, ToIcqSrvPacket.CLI_SET_FULLINFO, false);
		String[] values = { info.nickName, info.firstName, info.lastName, info.email, info.homeCity, info.about, info.homePage };
		int[] types = { 0x154, 0x140, 0x14A, 0x15E, 0x190, 0x258, 0x213 };
		for (int i = 0; i < types.length; i++) {
			byte[] raw = Util.stringToUtf8(values[i] == null ? "" : values[i]);
			Util.writeWord(b, types[i], false);
			Util.writeWord(b, raw.length + 3, false);
			Util.writeWord(b, raw.length + 1, false);
			Util.writeByteArray(b, raw);
			Util.writeByte(b, 0);
		}
		// Age as a 2-byte TLV, gender as a 1-byte one.
		Util.writeWord(b, 0x172, false);
		Util.writeWord(b, 2, false);
		Util.writeWord(b, info.age, false);
		Util.writeWord(b, 0x17C, false);
		Util.writeWord(b, 1, false);
		Util.writeByte(b, info.gender);
		send(new ToIcqSrvPacket(nextReference(), nextIcqSequence(), uin, ToIcqSrvPacket.CLI_META_SUBCMD, new byte[0], b.toByteArray()));
	}

	//--------------------------------------------------------------------------
	// Avatars
	//--------------------------------------------------------------------------

	/** Sends over the avatar connection, asking the server for it (SNAC 01/04) on first use. */
	private void sendAvatarPacket(Packet packet) {
		Connection avatarConn = avatarConnection;
		if (avatarConn != null) {
			try {
				avatarConn.sendPacket(packet);
			}
			catch (XException e) {
				Log.e(TAG, "sendAvatarPacket: " + e.getMessage());
			}
			return;
		}
		// Queued; only the first packet queued while connected sends the request, checked under
		// the lock.
		avatarQueue.add(packet);
		synchronized (this) {
			if (avatarRequested || !connected)
				return;
			avatarRequested = true;
		}
		// Asks for a service of family 0x10, the family the icon SNACs use.
		send(new SnacPacket(0x01, 0x04, nextReference(), new byte[] { 0x00, 0x10 }));
	}

	/** SNAC 01/05: address (TLV 5) and cookie (TLV 6) of the avatar service. */
	private void openAvatarConnection(byte[] d) throws XException {
		// The address is split into host and port the same way as the BOS address.
		String host = new String(Util.getTLV(d, 0, d.length, 5));
		int colon = host.lastIndexOf(':');
		Connection avatarConn = new Connection(Connection.TypeConnection.ICQ_AVATAR, this, "avatar:");
		avatarConn.connect(colon < 0 ? host : host.substring(0, colon), colon < 0 ? Settings.ICQ_PORT : Integer.parseInt(host.substring(colon + 1)));
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		Util.writeDWord(b, 1, true);
		Util.writeTLV(b, 6, Util.getTLV(d, 0, d.length, 6), true);
		avatarConn.sendPacket(new FlapPacket(1, b.toByteArray()));
		// Published only after the login frame is sent; replies on it come in through the session
		// loop.
		avatarConnection = avatarConn;
		while (!avatarQueue.isEmpty())
			avatarConn.sendPacket(avatarQueue.remove(0));
	}

	public void requestAvatar(String contactUin, String hash) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The hex hash goes back to bytes for the request.
		byte[] raw = Util.fromHex(hash);
		Util.writeByte(b, contactUin.length());
		Util.writeByteArray(b, contactUin.getBytes());
		Util.writeByte(b, 1);
		Util.writeWord(b, 1, true);
		Util.writeByte(b, 1);
		Util.writeByte(b, raw.length);
		Util.writeByteArray(b, raw);
		sendAvatarPacket(new SnacPacket(0x10, 0x06, nextReference(), b.toByteArray()));
	}

	/** SNAC 10/07: uin, icon type, flags, hash, icon length and bytes. */
	private void avatarReply(byte[] d) {
		String from = readUin(d, 0);
		// Skips the 3 bytes of icon type and flags after the uin, to reach the hash length byte.
		int off = 1 + Util.getByte(d, 0) + 3;
		int hashLen = Util.getByte(d, off);
		String hash = Util.toHex(java.util.Arrays.copyOfRange(d, off + 1, off + 1 + hashLen));
		off += 1 + hashLen;
		int len = Util.getWord(d, off);
		// An empty icon reports nothing.
		if (len == 0)
			return;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("hash", hash);
		map.put("avatar", java.util.Arrays.copyOfRange(d, off + 2, off + 2 + len));
		updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT_LIST, ACTION_CHANGED_AVATAR, from, map);
	}

	/** Keeps the icon and, while connected, uploads it (SNAC 10/02) as a JPEG. */
	public void setAvatar(Drawable avatar) {
		this.avatar = avatar;
		// Offline or without a bitmap the icon is only kept.
		if (!connected || !(avatar instanceof BitmapDrawable))
			return;
		ByteArrayOutputStream icon = new ByteArrayOutputStream();
		((BitmapDrawable) avatar).getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, icon);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		Util.writeWord(b, 1, true);
		Util.writeWord(b, icon.size(), true);
		Util.writeByteArray(b, icon.toByteArray());
		sendAvatarPacket(new SnacPacket(0x10, 0x02, nextReference(), b.toByteArray()));
	}

	//--------------------------------------------------------------------------
	// Own status
	//--------------------------------------------------------------------------

	/**
	 * SNAC 01/1E: status word (TLV 6) and TLV 0x1D with the x-status as mood "icqmoodN" (N = code
	 * - 141, none for 140) and its text as the status note.
	 */
	private void sendStatus() {
		ByteArrayOutputStream ext = new ByteArrayOutputStream();
		// Only codes above X_NONE up to X_BOOK get a mood, e.g. X_THINKING + 3 gives "icqmood3";
		// otherwise an empty mood is sent.
		String mood = advStatus > Utils.CONTACT_X_NONE && advStatus <= Utils.CONTACT_X_BOOK ? "icqmood" + (advStatus - Utils.CONTACT_X_THINKING) : "";
		Util.writeWord(ext, 0x0E, true);
		Util.writeByte(ext, 0);
		Util.writeByte(ext, mood.length());
		Util.writeByteArray(ext, mood.getBytes());
		byte[] note = Util.stringToUtf8(advTextStatus == null ? "" : advTextStatus);
		Util.writeWord(ext, 0x02, true);
		// Note item: type 2, flags 4, length note + 4 for the length word, the text and a zero
		// word.
		Util.writeByte(ext, 0x04);
		Util.writeByte(ext, note.length + 4);
		Util.writeWord(ext, note.length, true);
		Util.writeByteArray(ext, note);
		Util.writeWord(ext, 0, true);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The status word fills the low two bytes of the 4-byte TLV 6.
		Util.writeTLV(b, 6, new byte[] { 0, 0, (byte) (statusWord(status) >> 8), (byte) statusWord(status) }, true);
		Util.writeTLV(b, 0x1D, ext.toByteArray(), true);
		send(new SnacPacket(0x01, 0x1E, nextReference(), b.toByteArray()));
	}

	public void setStatus(int status) {
		this.status = status;
		// Offline only stores the value; setDisconnect ends the session.
		if (connected && status != Utils.CONTACT_OFFLINE) {
			sendStatus();
			applyPrivacy();
		}
	}

	public void setAdvStatus(int advStatus, String text) {
		this.advStatus = advStatus;
		this.advTextStatus = text;
		if (connected)
			sendStatus();
	}

	/**
	 * Extended fields are set first so setStatus sends them with the status.
	 */
	public void setStatus(int status, int advStatus, String textStatus) {
		this.advStatus = advStatus;
		this.advTextStatus = textStatus;
		setStatus(status);
	}

	public void setPrivateStatus(int status) {
		privateStatus = status;
		// Offline the mode is kept and applied after the next login.
		if (connected)
			applyPrivacy();
	}

	/** Kept with the account; saveUserInfo sends it to the server. */
	public void setAge(int age) {
		userInfo.age = age;
	}

	/** Kept with the account; saveUserInfo sends it to the server. */
	public void setGender(int gender) {
		userInfo.gender = gender;
	}

	//--------------------------------------------------------------------------
	// Account data
	//--------------------------------------------------------------------------

	public void setState(x19.xlive.Utils.MessengerState state, String stateMessage) {
		this.state = state;
		this.stateMessage = stateMessage;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserName(String userName) {
		this.name = userName;
	}

	public String getUin() {
		return uin;
	}

	public x19.xlive.Utils.MessengerState getState() {
		return state;
	}

	public String getStateMessage() {
		return stateMessage;
	}

	public String getPassword() {
		return password;
	}

	public int getStatus() {
		return status;
	}

	public int getAdvStatus() {
		return advStatus;
	}

	public String getAdvTextStatus() {
		return advTextStatus;
	}

	public int getPrivateStatus() {
		return privateStatus;
	}

	public String getUserName() {
		return name;
	}

	public Drawable getAvatar() {
		return avatar;
	}

	public int getAge() {
		return userInfo.age;
	}

	public int getGender() {
		return userInfo.gender;
	}

	public int getType() {
		return Utils.ICQ_PROTOCOL;
	}

	public int getId() {
		return idService;
	}

	public ContactInfo getUserInfo() {
		return userInfo;
	}

	public String getNameProtocol() {
		return DataProtocolICQ.getNameProtocol();
	}
}
