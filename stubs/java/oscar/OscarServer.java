/*
 * Stand-in for the ICQ login and BOS servers, which are gone: a small OSCAR server (FLAP framing,
 * SNAC commands, TLV fields) that speaks the subset the ICQ engine of this project uses. One port
 * serves login (FLAP channel 1 with uin and roasted password, answered on channel 4 with a cookie
 * and this server's own address), the BOS session opened with that cookie and the avatar service.
 *
 * Accounts come from a text file, one per line (blank lines and lines starting with # skipped):
 *   uin;password;nick;first;last;email;city;age;gender;auth;avatarFile;list
 * gender 1 female, 2 male; auth 1 means others need this account's authorization to add it;
 * avatarFile is read relative to the accounts file; list is the starting server-side contact
 * list as group=uin,uin/group=uin,... Trailing fields may be left out.
 * Everything the clients change (server-side list, info, avatars, offline messages) lives in
 * memory while the server runs.
 *
 * Run: java -cp target/classes oscar.OscarServer [port] [accountsFile]
 * (defaults 5190 and stubs/oscar-accounts.txt; port 0 picks a free port, printed at start).
 */
package oscar;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves OSCAR clients over plain sockets. The accept loop gives each connection its own Session
 * thread, and each frame a session reads is handled while holding the server's lock. A login on
 * channel 1 is answered with a cookie that can be used once; presenting it opens the BOS session,
 * registers it in online and closes any older session of that account, while a cookie from
 * avatarCookies opens an avatar-only session. Client ready, status changes, list edits,
 * authorization replies, icon uploads and a session ending call syncPresence. It compares each
 * ready watcher's known map with fresh user info and sends only the differences. SNACs passed to
 * deliver for an account without a ready session wait in its pending list until its client-ready
 * command.
 */
public class OscarServer implements Runnable {

	static final int[] ROAST = { 0xF3, 0x26, 0x81, 0xC4, 0x39, 0x86, 0xDB, 0x92,
		0x71, 0xA3, 0xB9, 0xE6, 0x53, 0x7A, 0x95, 0x7C };

	/** One server-side list entry: name, group id, item id, type, raw TLV block. */
	static class Item {
		String name;
		int gid, iid, type;
		byte[] tlvs;
	}

	static class Account {
		String uin, password;
		String[] info = new String[7]; // nick, first, last, email, city, about, homepage
		int age, gender;
		boolean auth;
		byte[] avatar, avatarHash;
		List<Item> items = new ArrayList<Item>();
		Set<String> granted = new HashSet<String>();
		List<byte[]> offline = new ArrayList<byte[]>(); // sender uin, time, message TLV 2
		List<byte[][]> pending = new ArrayList<byte[][]>(); // SNACs kept until the next login
	}

	final ServerSocket serverSocket;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Account> cookies = new HashMap<String, Account>();
	final Map<String, Account> avatarCookies = new HashMap<String, Account>();
	final Map<String, Session> online = new HashMap<String, Session>();
	final List<Session> sessions = new ArrayList<Session>();
	final SecureRandom random = new SecureRandom();

	public OscarServer(int port, String accountsFile) throws IOException {
		File file = new File(accountsFile);
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = Arrays.copyOf(line.split(";", -1), 12);
			Account a = new Account();
			a.uin = f[0].trim();
			a.password = f[1];
			for (int i = 0; i < 5; i++)
				a.info[i] = f[2 + i] == null ? "" : f[2 + i];
			a.info[5] = a.info[6] = "";
			a.age = f[7] == null || f[7].isEmpty() ? 0 : Integer.parseInt(f[7].trim());
			a.gender = f[8] == null || f[8].isEmpty() ? 0 : Integer.parseInt(f[8].trim());
			a.auth = "1".equals(f[9]);
			if (f[10] != null && !f[10].isEmpty())
				setAvatar(a, Files.readAllBytes(new File(file.getParentFile(), f[10]).toPath()));
			accounts.put(a.uin, a);
			for (String group : f[11] == null || f[11].isEmpty() ? new String[0] : f[11].split("/")) {
				String[] g = group.split("=", 2);
				int gid = a.items.size() + 1;
				a.items.add(item(g[0], gid, 0, 1, new byte[0]));
				for (String uin : g.length > 1 ? g[1].split(",") : new String[0])
					a.items.add(item(uin.trim(), gid, a.items.size() + 1, 0, new byte[0]));
			}
		}
		// This stub accepts connections on the loopback address only, unlike the public servers,
		// which took clients from the network.
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public OscarServer start() {
		Thread t = new Thread(this, "oscar-accept");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void run() {
		try {
			while (true) {
				Session s = new Session(serverSocket.accept());
				synchronized (this) {
					sessions.add(s);
				}
				Thread t = new Thread(s, "oscar-session");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// the server socket was closed
		}
	}

	public synchronized void close() throws IOException {
		serverSocket.close();
		for (Session s : new ArrayList<Session>(sessions))
			s.close();
	}

	public static void main(String[] args) throws Exception {
		OscarServer server = new OscarServer(args.length > 0 ? Integer.parseInt(args[0]) : 5190,
				args.length > 1 ? args[1] : "stubs/oscar-accounts.txt");
		System.out.println("OSCAR stand-in listening on 127.0.0.1:" + server.getPort());
		server.run();
	}

	//------------------------------------------------------------------ rules

	static void setAvatar(Account a, byte[] icon) {
		try {
			a.avatar = icon;
			a.avatarHash = MessageDigest.getInstance("MD5").digest(icon);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Item item(String name, int gid, int iid, int type, byte[] tlvs) {
		Item i = new Item();
		i.name = name;
		i.gid = gid;
		i.iid = iid;
		i.type = type;
		i.tlvs = tlvs;
		return i;
	}

	static Item find(Account a, int type, String name) {
		for (Item i : a.items)
			if (i.type == type && i.name.equals(name))
				return i;
		return null;
	}

	/** Privacy mode of the list's type 4 item (1 all, 2 nobody, 3 permit list, 4 all but deny list, 5 buddies). */
	static int privacyMode(Account a) {
		for (Item i : a.items)
			if (i.type == 4) {
				byte[] v = tlv(i.tlvs, 0, i.tlvs.length, 0xCA);
				if (v != null && v.length > 0)
					return v[0];
			}
		return 1;
	}

	/** May watcher see owner online? Invisible status leaves only the permit (visible) list. */
	static boolean canSee(Session owner, Account watcher) {
		Account o = owner.account;
		int mode = privacyMode(o);
		boolean permit = find(o, 2, watcher.uin) != null;
		if (mode == 2)
			return false;
		if ((owner.status & 0x0100) != 0)
			return permit;
		switch (mode) {
		case 3:
			return permit;
		case 4:
			return find(o, 3, watcher.uin) == null;
		case 5:
			return find(o, 0, watcher.uin) != null;
		default:
			return true;
		}
	}

	/** User info block of 03/0B and 04/07: uin, warning level, TLV 6 status, TLV 0x1D icon and moods. */
	static byte[] userInfo(Session s) {
		ByteArrayOutputStream ext = new ByteArrayOutputStream();
		if (s.account.avatarHash != null) {
			word(ext, 1);
			ext.write(1);
			ext.write(16);
			ext.write(s.account.avatarHash, 0, 16);
		}
		ext.write(s.extStatus, 0, s.extStatus.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bstr(out, s.account.uin);
		word(out, 0);
		word(out, ext.size() > 0 ? 2 : 1);
		tlv(out, 6, dword(s.status));
		if (ext.size() > 0)
			tlv(out, 0x1D, ext.toByteArray());
		return out.toByteArray();
	}

	/**
	 * Brings every watcher's view of every other account up to date: 03/0B when an account it lists
	 * and may see is online with new info, 03/0C when that stops.
	 */
	void syncPresence() {
		for (Session w : online.values()) {
			if (!w.ready)
				continue;
			Set<String> uins = new HashSet<String>(w.known.keySet());
			uins.addAll(online.keySet());
			for (String uin : uins) {
				Session o = online.get(uin);
				Item buddy = find(w.account, 0, uin);
				boolean visible = o != null && o != w && o.ready && buddy != null && tlv(buddy.tlvs, 0, buddy.tlvs.length, 0x66) == null
						&& (!o.account.auth || o.account.granted.contains(w.account.uin)) && canSee(o, w.account);
				byte[] info = visible ? userInfo(o) : null;
				byte[] known = w.known.get(uin);
				if (info != null && !Arrays.equals(info, known)) {
					w.known.put(uin, info);
					w.snac(3, 0x0B, 0, info);
				} else if (info == null && known != null) {
					w.known.remove(uin);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					bstr(out, uin);
					word(out, 0);
					word(out, 0);
					w.snac(3, 0x0C, 0, out.toByteArray());
				}
			}
		}
	}

	/** Sends a SNAC to the account's session, or keeps it for its next login. */
	void deliver(Account to, int family, int command, byte[] data) {
		Session s = online.get(to.uin);
		if (s != null && s.ready)
			s.snac(family, command, 0, data);
		else
			to.pending.add(new byte[][] { { (byte) family, (byte) command }, data });
	}

	//------------------------------------------------------------------ session

	class Session implements Runnable {
		final Socket socket;
		final OutputStream out;
		int seq = 1;
		Account account;
		boolean avatarOnly, ready;
		long status;
		byte[] extStatus = new byte[0];
		Map<String, byte[]> known = new HashMap<String, byte[]>();

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = socket.getOutputStream();
		}

		synchronized void flap(int channel, byte[] data) {
			byte[] head = new byte[6];
			head[0] = 0x2A;
			head[1] = (byte) channel;
			head[2] = (byte) (seq >> 8);
			head[3] = (byte) seq;
			head[4] = (byte) (data.length >> 8);
			head[5] = (byte) data.length;
			seq = (seq + 1) & 0x7FFF;
			try {
				out.write(head);
				out.write(data);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void snac(int family, int command, long ref, byte[] data) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			word(b, family);
			word(b, command);
			word(b, 0);
			b.write(dword(ref), 0, 4);
			b.write(data, 0, data.length);
			flap(2, b.toByteArray());
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				flap(1, dword(1));
				while (true) {
					byte[] head = new byte[6];
					in.readFully(head);
					if (head[0] != 0x2A)
						break;
					byte[] data = new byte[word(head, 4)];
					in.readFully(data);
					synchronized (OscarServer.this) {
						if (head[1] == 1 && data.length > 4)
							signOn(data);
						else if (head[1] == 2 && data.length >= 10 && account != null)
							handle(word(data, 0), word(data, 2), dword(data, 6), Arrays.copyOfRange(data, 10, data.length));
						else if (head[1] == 4)
							break;
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
				synchronized (OscarServer.this) {
					sessions.remove(this);
					if (account != null && online.get(account.uin) == this) {
						online.remove(account.uin);
						syncPresence();
					}
				}
			}
		}

		/** Channel 1 after the version dword: a login (TLV 1 uin, TLV 2 password) or a cookie (TLV 6). */
		void signOn(byte[] data) {
			byte[] cookie = tlv(data, 4, data.length - 4, 6);
			if (cookie != null) {
				account = cookies.remove(hex(cookie));
				avatarOnly = account == null;
				if (account == null)
					account = avatarCookies.remove(hex(cookie));
				if (account == null) {
					close();
					return;
				}
				if (!avatarOnly) {
					Session old = online.put(account.uin, this);
					if (old != null)
						old.close();
				}
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (int f : avatarOnly ? new int[] { 1, 0x10 } : new int[] { 1, 2, 3, 4, 9, 0x10, 0x13, 0x15 })
					word(b, f);
				snac(1, 3, 0, b.toByteArray());
				return;
			}
			String uin = new String(tlv(data, 4, data.length - 4, 1), StandardCharsets.ISO_8859_1);
			byte[] pw = tlv(data, 4, data.length - 4, 2);
			for (int i = 0; pw != null && i < pw.length; i++)
				pw[i] ^= ROAST[i % ROAST.length];
			Account a = accounts.get(uin);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			tlv(b, 1, uin.getBytes(StandardCharsets.ISO_8859_1));
			if (a == null || pw == null || !a.password.equals(new String(pw, StandardCharsets.ISO_8859_1))) {
				tlv(b, 8, new byte[] { 0, (byte) (a == null ? 1 : 5) });
			} else {
				tlv(b, 5, (socket.getLocalAddress().getHostAddress() + ":" + getPort()).getBytes(StandardCharsets.ISO_8859_1));
				tlv(b, 6, newCookie(cookies, a));
			}
			flap(4, b.toByteArray());
			close();
		}

		byte[] newCookie(Map<String, Account> map, Account a) {
			byte[] c = new byte[16];
			random.nextBytes(c);
			map.put(hex(c), a);
			return c;
		}

		void handle(int family, int command, long ref, byte[] d) {
			switch ((family << 8) | command) {
			case 0x0102: // client ready
				ready = true;
				for (byte[][] p : account.pending)
					snac(p[0][0], p[0][1], 0, p[1]);
				account.pending.clear();
				syncPresence();
				break;
			case 0x0104: { // service request: the avatar family
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				tlv(b, 0x0D, new byte[] { 0, 0x10 });
				tlv(b, 5, (socket.getLocalAddress().getHostAddress() + ":" + getPort()).getBytes(StandardCharsets.ISO_8859_1));
				tlv(b, 6, newCookie(avatarCookies, account));
				snac(1, 5, ref, b.toByteArray());
				break;
			}
			case 0x011E: { // set status
				byte[] st = tlv(d, 0, d.length, 6);
				byte[] ext = tlv(d, 0, d.length, 0x1D);
				if (st != null)
					status = dword(st, 0);
				if (ext != null)
					extStatus = ext;
				syncPresence();
				break;
			}
			case 0x1304: { // list request
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(0);
				word(b, account.items.size());
				for (Item i : account.items) {
					byte[] name = i.name.getBytes(StandardCharsets.UTF_8);
					word(b, name.length);
					b.write(name, 0, name.length);
					word(b, i.gid);
					word(b, i.iid);
					word(b, i.type);
					word(b, i.tlvs.length);
					b.write(i.tlvs, 0, i.tlvs.length);
				}
				b.write(dword(0), 0, 4);
				snac(0x13, 6, ref, b.toByteArray());
				break;
			}
			case 0x1308: case 0x1309: case 0x130A: { // add, update, delete list items
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (int p = 0; p + 10 <= d.length;) {
					int nl = word(d, p);
					p += 2 + nl;
					Item it = item(new String(d, p - nl, nl, StandardCharsets.UTF_8), word(d, p), word(d, p + 2), word(d, p + 4),
							Arrays.copyOfRange(d, p + 8, p + 8 + word(d, p + 6)));
					p += 8 + it.tlvs.length;
					word(b, editItem(command, it));
				}
				snac(0x13, 0x0E, ref, b.toByteArray());
				syncPresence();
				break;
			}
			case 0x1318: { // authorization request
				String to = new String(d, 1, d[0] & 0xFF, StandardCharsets.ISO_8859_1);
				Account target = accounts.get(to);
				if (target != null) {
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					bstr(b, account.uin);
					b.write(d, 1 + (d[0] & 0xFF), d.length - 1 - (d[0] & 0xFF));
					deliver(target, 0x13, 0x19, b.toByteArray());
				}
				break;
			}
			case 0x131A: { // authorization reply
				String to = new String(d, 1, d[0] & 0xFF, StandardCharsets.ISO_8859_1);
				Account target = accounts.get(to);
				if (target != null) {
					if (d[1 + (d[0] & 0xFF)] == 1)
						account.granted.add(to);
					else
						account.granted.remove(to);
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					bstr(b, account.uin);
					b.write(d, 1 + (d[0] & 0xFF), d.length - 1 - (d[0] & 0xFF));
					deliver(target, 0x13, 0x1B, b.toByteArray());
					syncPresence();
				}
				break;
			}
			case 0x0406: // message
			case 0x0414: { // typing notification
				int ul = d[10] & 0xFF;
				Account target = accounts.get(new String(d, 11, ul, StandardCharsets.ISO_8859_1));
				if (target == null || find(target, 3, account.uin) != null)
					break;
				Session s = online.get(target.uin);
				if (command == 0x14) {
					if (s != null && s.ready) {
						ByteArrayOutputStream b = new ByteArrayOutputStream();
						b.write(d, 0, 10);
						bstr(b, account.uin);
						b.write(d, 11 + ul, d.length - 11 - ul);
						s.snac(4, 0x14, 0, b.toByteArray());
					}
					break;
				}
				byte[] body = tlv(d, 11 + ul, d.length - 11 - ul, 2);
				if (word(d, 8) != 1 || body == null)
					break;
				if (s != null && s.ready)
					s.snac(4, 7, 0, message(d, userInfo(this), body, 0));
				else if (tlv(d, 11 + ul, d.length - 11 - ul, 6) != null)
					target.offline.add(message(d, userInfo(this), body, System.currentTimeMillis() / 1000));
				break;
			}
			case 0x1002: { // icon upload
				setAvatar(account, Arrays.copyOfRange(d, 4, 4 + word(d, 2)));
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				word(b, 0);
				b.write(1);
				b.write(16);
				b.write(account.avatarHash, 0, 16);
				snac(0x10, 3, ref, b.toByteArray());
				syncPresence();
				break;
			}
			case 0x1006: { // icon request: uin, count, type, flags, hash
				String uin = new String(d, 1, d[0] & 0xFF, StandardCharsets.ISO_8859_1);
				int p = 1 + (d[0] & 0xFF) + 1 + 3;
				byte[] hash = Arrays.copyOfRange(d, p + 1, p + 1 + (d[p] & 0xFF));
				Account a = accounts.get(uin);
				byte[] icon = a != null && a.avatar != null && Arrays.equals(hash, a.avatarHash) ? a.avatar : new byte[0];
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				bstr(b, uin);
				word(b, 1);
				b.write(1);
				b.write(hash.length);
				b.write(hash, 0, hash.length);
				word(b, icon.length);
				b.write(icon, 0, icon.length);
				snac(0x10, 7, ref, b.toByteArray());
				break;
			}
			case 0x1502:
				meta(ref, d);
				break;
			}
		}

		/** Applies one list edit; returns the OSCAR result code (0 ok, 2 not found, 3 exists, 0x0E needs authorization). */
		int editItem(int command, Item it) {
			Item old = null;
			for (Item i : account.items)
				if (i.gid == it.gid && i.iid == it.iid && (i.type == it.type || command == 8))
					old = i;
			if (command == 0x0A) {
				if (old == null)
					return 2;
				account.items.remove(old);
				return 0;
			}
			if (command == 9) {
				if (old == null)
					return 2;
				account.items.set(account.items.indexOf(old), it);
				return 0;
			}
			if (old != null)
				return 3;
			Account target = accounts.get(it.name);
			if (it.type == 0 && target != null && target.auth && !target.granted.contains(account.uin)
					&& tlv(it.tlvs, 0, it.tlvs.length, 0x66) == null)
				return 0x0E;
			account.items.add(it);
			return 0;
		}

		/** ICQ meta requests (SNAC 15/02): offline messages, info get and set. */
		void meta(long ref, byte[] d) {
			byte[] t = tlv(d, 0, d.length, 1);
			if (t == null || t.length < 10)
				return;
			int sub = le(t, 6), icqSeq = le(t, 8);
			if (sub == 0x3C) {
				for (byte[] m : account.offline)
					snac(4, 7, 0, m);
				metaReply(ref, 0x42, icqSeq, new byte[] { 0 });
			} else if (sub == 0x3E) {
				account.offline.clear();
			} else if (sub == 0x7D0 && le(t, 10) == 0x04B2) {
				Account a = accounts.get(String.valueOf(leDword(t, 12)));
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				if (a == null) {
					leWord(b, 0xE6);
					b.write(0x32);
					metaReply(ref, 0x7DA, icqSeq, b.toByteArray());
					return;
				}
				leWord(b, 0xC8);
				b.write(0x0A);
				for (int i = 0; i < 5; i++)
					lnts(b, a.info[i]);
				metaReply(ref, 0x7DA, icqSeq, b.toByteArray());
				b.reset();
				leWord(b, 0xDC);
				b.write(0x0A);
				leWord(b, a.age);
				b.write(a.gender);
				lnts(b, a.info[6]);
				metaReply(ref, 0x7DA, icqSeq, b.toByteArray());
				b.reset();
				leWord(b, 0xE6);
				b.write(0x0A);
				lnts(b, a.info[5]);
				metaReply(ref, 0x7DA, icqSeq, b.toByteArray());
			} else if (sub == 0x7D0 && le(t, 10) == 0x0C3A) {
				// little-endian TLVs: nick, first, last, email, city, about, homepage, age, gender
				int[] types = { 0x154, 0x140, 0x14A, 0x15E, 0x190, 0x258, 0x213 };
				for (int p = 12; p + 4 <= t.length; p += 4 + le(t, p + 2)) {
					int type = le(t, p);
					for (int i = 0; i < types.length; i++)
						if (type == types[i])
							account.info[i] = new String(t, p + 6, Math.max(0, le(t, p + 4) - 1), StandardCharsets.UTF_8);
					if (type == 0x172)
						account.age = le(t, p + 4);
					if (type == 0x17C)
						account.gender = t[p + 4];
				}
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				leWord(b, 0x0C3F);
				b.write(0x0A);
				metaReply(ref, 0x7DA, icqSeq, b.toByteArray());
			}
		}

		void metaReply(long ref, int sub, int icqSeq, byte[] data) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			leWord(b, data.length + 8);
			b.write(leDwordBytes(Long.parseLong(account.uin)), 0, 4);
			leWord(b, sub);
			leWord(b, icqSeq);
			b.write(data, 0, data.length);
			ByteArrayOutputStream t = new ByteArrayOutputStream();
			tlv(t, 1, b.toByteArray());
			snac(0x15, 3, ref, t.toByteArray());
		}
	}

	/** SNAC 04/07 body: cookie and channel of the request, sender info, message TLV, offline time. */
	static byte[] message(byte[] request, byte[] senderInfo, byte[] body, long offlineTime) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(request, 0, 10);
		b.write(senderInfo, 0, senderInfo.length);
		tlv(b, 2, body);
		if (offlineTime != 0)
			tlv(b, 0x16, dword(offlineTime));
		return b.toByteArray();
	}

	//------------------------------------------------------------------ bytes

	static int word(byte[] b, int off) {
		return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
	}

	static long dword(byte[] b, int off) {
		return ((long) word(b, off) << 16) | word(b, off + 2);
	}

	static int le(byte[] b, int off) {
		return ((b[off + 1] & 0xFF) << 8) | (b[off] & 0xFF);
	}

	static long leDword(byte[] b, int off) {
		return ((long) le(b, off + 2) << 16) | le(b, off);
	}

	static byte[] dword(long v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	static byte[] leDwordBytes(long v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	static void word(ByteArrayOutputStream b, int v) {
		b.write(v >> 8);
		b.write(v);
	}

	static void leWord(ByteArrayOutputStream b, int v) {
		b.write(v);
		b.write(v >> 8);
	}

	static void bstr(ByteArrayOutputStream b, String s) {
		byte[] raw = s.getBytes(StandardCharsets.ISO_8859_1);
		b.write(raw.length);
		b.write(raw, 0, raw.length);
	}

	static void lnts(ByteArrayOutputStream b, String s) {
		byte[] raw = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
		leWord(b, raw.length + 1);
		b.write(raw, 0, raw.length);
		b.write(0);
	}

	static void tlv(ByteArrayOutputStream b, int type, byte[] value) {
		word(b, type);
		word(b, value.length);
		b.write(value, 0, value.length);
	}

	static byte[] tlv(byte[] b, int off, int len, int type) {
		for (int p = off; p + 4 <= off + len; p += 4 + word(b, p + 2))
			if (word(b, p) == type && p + 4 + word(b, p + 2) <= off + len)
				return Arrays.copyOfRange(b, p + 4, p + 4 + word(b, p + 2));
		return null;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xFF));
		return sb.toString();
	}
}
