/*
 * Robolectric tests that show each dialog on a bare Activity and act on its views as a user would.
 * They check what reaches the dialog's listener and which icon or text the dialog shows for the
 * choice. The status and x-status tests loop over every row or grid cell. Each pass builds a fresh
 * dialog and result holder, so one choice cannot leak into the next check.
 */
package x19.xlive.messenger.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import x19.xlive.R;
import x19.xlive.gui.adapters.ListImageTextAdapter;
import x19.xlive.messenger.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	Activity activity;

	@Before
	public void setUp() {
		// setup() takes the bare activity through create, start and resume, so dialogs can be
		// shown on it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void click(ListView list, int position) {
		// Without a layout pass the list has no child views; populateItems creates them, so
		// getChildAt returns the row being clicked.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void addContactPicksGroupFromXSpinnerAndNeedsNameAndUin() {
		final List<String> result = new ArrayList<String>();
		AddContactDialog dialog = new AddContactDialog(activity, AddContactDialog.TypeDialogAddContact.ADD_CONTACT,
				Arrays.asList("Friends", "Work"), new AddContactDialog.OnAddContactListener() {
					public void onAddContact(String group, String name, String uin) {
						result.addAll(Arrays.asList(group, name, uin));
					}
				});
		dialog.show();
		View spinner = dialog.findViewById(R.id.idSpinnerGroupContact);
		((android.view.ViewGroup) spinner).getChildAt(1).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		click((ListView) list.findViewById(R.id.idListView), 1);
		assertFalse(list.isShowing());

		((EditText) dialog.findViewById(R.id.idEditNameContact)).setText("Bob");
		// With a name but no uin, the listener is not called.
		dialog.findViewById(R.id.btnAddContact).performClick();
		assertTrue("no uin: nothing added", result.isEmpty());
		((EditText) dialog.findViewById(R.id.idEditUinContact)).setText("222222");
		dialog.findViewById(R.id.btnAddContact).performClick();
		assertEquals(Arrays.asList("Work", "Bob", "222222"), result);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void addToContactListHidesUinAndAcceptsNone() {
		final List<String> result = new ArrayList<String>();
		AddContactDialog dialog = new AddContactDialog(activity, AddContactDialog.TypeDialogAddContact.ADD_TO_CONTACTLIST,
				Arrays.asList("General"), new AddContactDialog.OnAddContactListener() {
					public void onAddContact(String group, String name, String uin) {
						result.addAll(Arrays.asList(group, name, uin));
					}
				});
		dialog.show();
		assertEquals(View.GONE, dialog.findViewById(R.id.idEditUinContact).getVisibility());
		((EditText) dialog.findViewById(R.id.idEditNameContact)).setText("Ann");
		dialog.findViewById(R.id.btnAddContact).performClick();
		// The hidden uin field reaches the listener as an empty string.
		assertEquals(Arrays.asList("General", "Ann", ""), result);
	}

	@Test
	public void statusRowsShowTheIconAndNameOfTheCodeTheyChoose() {
		for (int row = 0; row < 14; row++) {
			final int[] code = { -1 };
			UserStatusDialog dialog = new UserStatusDialog(activity, new UserStatusDialog.OnSetUserStatusListener() {
				public void setUserStatus(int statusCode) {
					code[0] = statusCode;
				}
			});
			dialog.show();
			ListView list = (ListView) dialog.findViewById(R.id.idListView);
			ListImageTextAdapter adapter = (ListImageTextAdapter) list.getAdapter();
			// The row text is read before the click and compared with the name of the code the
			// click reports.
			String text = (String) adapter.getItem(row);
			click(list, row);
			assertEquals(ResourceManager.getStringUserStatus(activity, code[0]), text);
			// Ties row order to status codes: the icon for the chosen code must be the icon at
			// that row.
			assertEquals(ResourceManager.getResImgUserStatus(code[0]), ResourceManager.getResImgUserStatusAt(row));
		}
	}

	@Test
	public void xStatusGridPositionGivesCodeAndItsIcon() {
		for (int pos = 0; pos < 36; pos++) {
			final int[] code = { -1 };
			// The first argument is the code of grid position 0, so position p reports 140 + p;
			// position 3, for example, gives 143.
			XStatusDialog dialog = new XStatusDialog(activity, 140, "", new XStatusDialog.OnSetXStatusListener() {
				public void setXStatus(int xStatusCode, String text) {
					code[0] = xStatusCode;
				}
			});
			dialog.show();
			GridView grid = (GridView) dialog.findViewById(R.id.idGridXStatus);
			grid.performItemClick(null, pos, pos);
			dialog.findViewById(R.id.idBtnSetXStatus).performClick();
			assertEquals(140 + pos, code[0]);
			// resImg is the icon the dialog holds for the chosen cell.
			assertEquals(ResourceManager.getImageXStatus(code[0], 0), dialog.resImg);
		}
	}

	@Test
	public void smileFromDialogIsShownAsImageInText() {
		final String[] smile = { null };
		new SmileDialog(activity, new SmileDialog.OnSetSmileListener() {
			public void setSmile(String s) {
				smile[0] = s;
			}
		}).show();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid);
		grid.performItemClick(null, 3, 3);
		// The smile appears twice, once lower-cased, and both copies must become image spans.
		CharSequence text = x19.xlive.messenger.Utils.parseTextForSmiles(activity, "a " + smile[0] + " b " + smile[0].toLowerCase());
		assertEquals(2, ((android.text.Spanned) text).getSpans(0, text.length(), android.text.style.ImageSpan.class).length);
	}
}
