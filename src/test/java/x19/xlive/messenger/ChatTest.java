/*
 * Tests chat, unread-message notification, history and own status by clicking through the
 * activities that Session starts. Each test logs Alice in with start(), usually brings Bob online
 * first, and then checks the screens, the notification and the sounds. Messages Bob sends arrive
 * from other threads, so every check on them polls with Host.await. The static helpers here wrap
 * key presses, chat long presses, the unread badge and the chat adapter.
 */
package x19.xlive.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import x19.xlive.Account;
import x19.xlive.Host;
import x19.xlive.Messenger;
import x19.xlive.R;
import x19.xlive.gui.adapters.ListMessageAdapter;
import x19.xlive.messenger.protocols.icq.ICQService;
import x19.xlive.messenger.services.IMService;
import x19.xlive.messenger.settings.Settings;

/** Chat, unread messages, history and own status, from the contact list as the user meets them. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends Session {

	/**
	 * Sends a down and an up event through the activity, then idles so the handlers' posted work
	 * runs before the caller asserts.
	 */
	static void press(android.app.Activity a, int key) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		Host.idle();
	}

	/** Long press on a chat row, then Copy (0) or Quote (1). */
	static void longPress(ChatWindowActivity chat, int row, int item) {
		// The long-click listener is called directly with a null view, and the row serves as both
		// position and id.
		ListView list = chat.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The unread badge's text: empty while a message is unread. */
	static TextView badge(ActivityController<Messenger> m) {
		// The badge is child 1 of the btnXLiveState group.
		return (TextView) ((ViewGroup) m.get().findViewById(R.id.btnXLiveState)).getChildAt(1);
	}

	static ListMessageAdapter rows(ChatWindowActivity chat) {
		return (ListMessageAdapter) chat.getListAdapter();
	}

	@Test
	public void chatSendsReceivesEditsAndGoesBack() throws Exception {
		bobOnline();
		ActivityController<Messenger> m = start();
		ChatWindowActivity chat = openChat(m, "100002").get();
		EditText edit = (EditText) chat.findViewById(R.id.idEditMessage);
		// The first click happens while the field is still empty. The toBob check below shows that
		// it sends nothing.
		chat.findViewById(R.id.btnSend).performClick();
		edit.setText("by button");
		chat.findViewById(R.id.btnSend).performClick();
		edit.setText("by enter");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Exactly two texts must reach Bob, the button send and the Enter send.
		assertTrue(Host.await(() -> toBob.size() == 2, 5000));
		assertEquals("the empty message is not sent", Arrays.asList("by button", "by enter"), toBob);
		assertEquals("", edit.getText().toString());

		fromBob("hi :-)");
		assertTrue(Host.await(() -> rows(chat).getCount() == 2, 5000));
		// Builds row 0 in compact mode, then asks for it again in full mode with the compact view
		// as the recycled view. The adapter has to inflate a new view instead of reusing it.
		Settings.IS_COMPACT_MODE_CHAT = true;
		android.view.View compactRow = rows(chat).getView(0, null, chat.getListView());
		Settings.IS_COMPACT_MODE_CHAT = false;
		assertTrue("a compact row is not reused in full mode", compactRow != rows(chat).getView(0, compactRow, chat.getListView()));
		assertEquals("an open chat raises no unread message", 0, Account.getNumNotReadedMsg());

		chat.findViewById(R.id.btnSmile).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid)).performItemClick(null, 0, 0);
		assertEquals(":-)", edit.getText().toString());

		// Item 0, Copy, puts row 1's text (Bob's message) on the clipboard.
		longPress(chat, 1, 0);
		String received = rows(chat).getMessage(1).message;
		assertEquals(received, ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// Item 1, Quote, puts the text into the field as newline, quote mark, text, quote mark,
		// newline.
		longPress(chat, 1, 1);
		assertEquals("\n\"" + received + "\"\n", edit.getText().toString());
		press(chat, KeyEvent.KEYCODE_MENU);
		// Menu item 1 appends the received text after the existing quote, as the next assertion
		// spells out.
		ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.idListView).performItemClick(null, 1, 1);
		assertEquals("\n\"" + received + "\"\n" + received, edit.getText().toString());

		press(chat, KeyEvent.KEYCODE_BACK);
		assertTrue("back returns to the contact list", chat.isFinishing());
	}

	@Test
	public void messageWhileChatClosedNotifiesAndOpeningTheChatReadsIt() throws Exception {
		bobOnline();
		ActivityController<Messenger> m = start();
		TextView badge = badge(m);
		fromBob("ping");
		// The badge text empties when the unread message arrives.
		assertTrue("unread badge", Host.await(() -> badge.getText().length() == 0, 5000));
		assertEquals(1, Account.getNumNotReadedMsg());
		assertEquals("New message: 100002", statusBarText());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		ShadowMediaPlayer sound = played();
		assertEquals(R.raw.inc_msg, sound.getSourceResId());
		// Advances the clock by 2 s so the short sound completes. The player then has to reach
		// END, which shows it was released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("released once played", ShadowMediaPlayer.State.END, sound.getState());

		m.get().findViewById(R.id.btnXLiveState).performClick();
		// Tapping the badge opens a list, and item 0 opens the chat with the unread message.
		ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.idListView).performItemClick(null, 0, 0);
		ActivityController<ChatWindowActivity> chat = next(m, ChatWindowActivity.class);
		assertTrue(rows(chat.get()).getMessage(0).message.endsWith("ping"));
		assertEquals(0, Account.getNumNotReadedMsg());
		assertEquals(app.getString(R.string.online), statusBarText());
		press(chat.get(), KeyEvent.KEYCODE_BACK);
		chat.pause().stop().destroy();
		m.resume();
		Host.idle();
		assertEquals(app.getString(R.string.accounts), badge.getText().toString());

		// a user sound that cannot be opened is skipped, and the message still arrives
		Resources.SND_INC_MSG = "/sdcard/gone.ogg";
		// Makes the player throw IOException for this file, so the sound fails to load. The badge
		// check below shows the message is still delivered.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(Resources.SND_INC_MSG)), new IOException("gone"));
		fromBob("pong");
		assertTrue(Host.await(() -> badge.getText().length() == 0, 5000));
	}

	@Test
	public void historyKeepsMessagesForTheNextStartAndClearEmptiesIt() throws Exception {
		bobOnline();
		ActivityController<Messenger> m = start();
		ActivityController<ChatWindowActivity> chat = openChat(m, "100002");
		// With i = 1 and 3, Alice sends m1 and Bob m2 (count 2), then m3 and m4 (count 4). That
		// leaves four messages in history.
		for (int i = 1; i < 5; i += 2) {
			final int count = i + 1;
			((EditText) chat.get().findViewById(R.id.idEditMessage)).setText("m" + i);
			chat.get().findViewById(R.id.btnSend).performClick();
			fromBob("m" + count);
			assertTrue(Host.await(() -> rows(chat.get()).getCount() == count, 5000));
		}
		chat.pause().stop().destroy();
		m.resume();

		// the next start: the service loads the account and its contacts from their stores
		service.onDestroy();
		service = Host.startService();
		m = messenger();
		contextMenu(m.get(), "100002", app.getString(R.string.view_history));
		ActivityController<HistoryActivity> history = next(m, HistoryActivity.class);
		assertEquals(4, history.get().getListAdapter().getCount());
		history.pause().stop().destroy();
		m.resume();
		ActivityController<ChatWindowActivity> reopened = openChat(m, "100002");
		// Of m1 to m4, only the last three are loaded, so the first row is m2.
		assertEquals("the last Settings.NUM_MSG_FROM_HISTORY messages", 3, rows(reopened.get()).getCount());
		assertTrue(rows(reopened.get()).getMessage(0).message.endsWith("m2"));
		reopened.pause().stop().destroy();
		m.resume();

		// clearing takes the unread message with it
		online(m);
		fromBob("unread");
		TextView badge = badge(m);
		assertTrue(Host.await(() -> badge.getText().length() == 0, 5000));
		contextMenu(m.get(), "100002", app.getString(R.string.clear_history));
		assertEquals(0, Account.getNumNotReadedMsg());
		assertEquals(app.getString(R.string.accounts), badge.getText().toString());
		contextMenu(m.get(), "100002", app.getString(R.string.view_history));
		assertEquals(0, next(m, HistoryActivity.class).get().getListAdapter().getCount());
	}

	@Test
	public void ownStatusInStatusBarAndReconnectAfterDrop() throws Exception {
		start();
		assertEquals(app.getString(R.string.online), statusBarText());
		// the same account logging in elsewhere drops this session
		ICQService elsewhere = new ICQService(app, (id, type, action, from, data) -> {}, new ContactList(app), "", "100001", "alpha1", null);
		IMService alice = Account.getServiceAt(0);
		elsewhere.connect();
		assertTrue(Host.await(() -> !alice.isConnect(), 10000));
		// The reconnect has to happen within 15 s of the drop being seen.
		assertTrue("reconnects after 5 s", Host.await(() -> alice.isConnect(), 15000));
		assertEquals(app.getString(R.string.online), statusBarText());

		Settings.IS_RECONNECT = false;
		elsewhere.connect();
		assertTrue(Host.await(() -> !alice.isConnect(), 10000));
		assertTrue(Host.await(() -> app.getString(R.string.offline).equals(statusBarText()), 5000));
		// The 6 s wait is longer than the 5 s reconnect delay, so it shows that no reconnect
		// follows once IS_RECONNECT is false.
		Thread.sleep(6000);
		assertFalse(alice.isConnect());
		elsewhere.setDisconnect();
	}

	@Test
	public void notificationOfADeletedContactOpensNoChat() throws Exception {
		bobOnline();
		ActivityController<Messenger> m = start();
		fromBob("ping");
		assertTrue(Host.await(() -> "New message: 100002".equals(statusBarText()), 5000));
		contextMenu(m.get(), "100002", app.getString(R.string.delete_contact));
		// Takes the intent saved in the notification's PendingIntent. Building the chat from it
		// after the contact was deleted must make the activity finish in onCreate.
		Intent tap = shadowOf(statusBar().contentIntent).getSavedIntent();
		ActivityController<ChatWindowActivity> chat = Robolectric.buildActivity(ChatWindowActivity.class, tap).create();
		assertTrue(chat.get().isFinishing());
		chat.destroy();
	}
}
