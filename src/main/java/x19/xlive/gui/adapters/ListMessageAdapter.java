/*
 * Holds chat messages for a list view and renders each one as a row in either a full or a compact
 * layout, chosen by Settings.IS_COMPACT_MODE_CHAT each time a row is drawn. addMessageView turns a
 * millisecond timestamp into a day/month/year date plus a time prefix on the text. It then folds
 * consecutive messages in the same direction into one entry joined by newlines. getView caches
 * each row's child views in a MessageHolder stored in the row tag, and it reads colors from
 * Settings on every call.
 */
package x19.xlive.gui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

import x19.xlive.R;
import x19.xlive.messenger.Utils;
import x19.xlive.messenger.settings.Settings;

public class ListMessageAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this initial vector, so only the instance made there is live.
	 */
	public Vector<MessageData> listMessage = new Vector<MessageData>();
	private LayoutInflater inflater;
	private Context context;

	public class MessageData {
		public String name, date, message;
		public int resImgStatus;
		/**
		 * Compared with == both to decide merging and to pick the incoming or outgoing colors.
		 */
		Utils.DirectionMessage direct;

		public MessageData(String name, String date, String message,
				int resImgStatus, Drawable drawable, Utils.DirectionMessage dir) {
			this.name = name;
			this.date = date;
			this.message = message;
			this.resImgStatus = resImgStatus;
			this.direct = dir;
		}

	}

	public ListMessageAdapter(Context c) {
		context = c;
		listMessage = new Vector<MessageData>();
		inflater = LayoutInflater.from(context);
	}

	public void addMessageView(String userName, long millitime,
			String message, Drawable drawable, int resImgSatus,
			Utils.DirectionMessage direct) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millitime);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		// Calendar.MONTH counts from zero, so March comes back as 2 and is shown as 3.
		month++;
		int year = calendar.get(Calendar.YEAR);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);

		String date = Utils.makeTwo(day) + "/"
				+ Utils.makeTwo(month) + "/"
				+ year;

		String time = Utils.makeTwo(hour) + ":"
				+ Utils.makeTwo(minutes) + ":"
				+ Utils.makeTwo(seconds);
		// The time goes into the text rather than a field so that merged entries keep each part's
		// own time.
		message = time + ": " + message;

		// The group's name, date and status come from its first message, because a merge only
		// changes the last entry's text.
		MessageData msg = new MessageData(userName, date, message,
				resImgSatus, drawable, direct);

		// Consecutive messages in the same direction are merged into one item
		if (listMessage.size() != 0) {
			// Example: incoming "hi" at 10:00:01, then incoming "ok" at 10:00:05 give one item
			// whose text is the two timestamped lines.
			if (listMessage.lastElement().direct == direct) {
				listMessage.lastElement().message += '\n';
				listMessage.lastElement().message += message;

			} else
				listMessage.add(msg);
		} else
			listMessage.add(msg);

		this.notifyDataSetChanged();

	}

	public void clear() {
		listMessage.clear();
		// Invalidated, not just changed, because every earlier position is gone.
		this.notifyDataSetInvalidated();
	}

	public MessageData getMessage(int childPosition) {
		return listMessage.get(childPosition);
	}

	public int getCount() {
		return listMessage.size();
	}

	public Object getItem(int childPosition) {

		// Returns the position, not the message; callers use getMessage for the data.
		return childPosition;
	}

	public long getItemId(int childPosition) {

		return childPosition;
	}

	static class MessageHolder {
		public TextView tvName, tvDate, tvMessage;
		public ImageView imgStatus;
		public LinearLayout layout;

	}

	public View getView(int position, View v, ViewGroup parent) {

		MessageHolder holder;
		// A recycled row inflated under the other chat mode (only full rows have a layout) is
		// inflated again.
		if (v == null || (((MessageHolder) v.getTag()).layout == null) != Settings.IS_COMPACT_MODE_CHAT) {
			holder = new MessageHolder();
			// The layout is chosen when a row is inflated. Recycled rows keep the font size from
			// that time.
			if (!Settings.IS_COMPACT_MODE_CHAT) {

				v = inflater.inflate(R.layout.message, null);
				holder.tvName = (TextView) v.findViewById(R.id.tvName);
				holder.tvDate = (TextView) v.findViewById(R.id.tvDate);
				holder.tvMessage = (TextView) v.findViewById(R.id.tvMessage);
				holder.imgStatus = (ImageView) v.findViewById(R.id.imgStatus);
				holder.layout = (LinearLayout) v.findViewById(R.id.layoutMain);

			} else {
				v = inflater.inflate(R.layout.message_compact, null);
				holder.tvName = (TextView) v.findViewById(R.id.tvName);
				holder.tvDate = (TextView) v.findViewById(R.id.tvDate);
				holder.tvMessage = (TextView) v.findViewById(R.id.tvMessage);
			}
			// These sizes apply only to newly inflated rows.
			holder.tvMessage.setTextSize(Settings.CHAT_FONT_SIZE);
			holder.tvDate.setTextSize(Settings.CHAT_FONT_SIZE);
			holder.tvName.setTextSize(Settings.CHAT_FONT_SIZE);
			v.setTag(holder);
		} else {
			holder = (MessageHolder) v.getTag();
		}

		MessageData data = getMessage(position);

		holder.tvName.setText(data.name);
		holder.tvDate.setText(data.date);
		holder.tvMessage.setText(Utils.parseTextForSmiles(context, data.message));
		holder.tvMessage.setTextColor(Settings.TEXT_COLOR);

		// imgStatus and layout are found only in the full layout and stay null in compact rows, so
		// they are touched only in full mode.
		if (!Settings.IS_COMPACT_MODE_CHAT) {
			holder.imgStatus.setImageResource(data.resImgStatus);
			holder.tvName.setTextColor(Settings.TEXT_COLOR);
			holder.tvDate.setTextColor(Settings.TEXT_COLOR);
		}

		if (!Settings.IS_COMPACT_MODE_CHAT) {
			if (data.direct == Utils.DirectionMessage.INCOME)
				holder.layout
						.setBackgroundColor(Settings.BACKGROUND_INCOME_MSG);
			else
				holder.layout
						.setBackgroundColor(Settings.BACKGROUND_OUTCOME_MSG);
		} else {

			// Compact rows have no background layout, so the incoming or outgoing color is shown
			// through the name and date text instead.
			if (data.direct == Utils.DirectionMessage.INCOME) {
				holder.tvName.setTextColor(Settings.BACKGROUND_INCOME_MSG);
				holder.tvDate.setTextColor(Settings.BACKGROUND_INCOME_MSG);
			} else {
				holder.tvName.setTextColor(Settings.BACKGROUND_OUTCOME_MSG);
				holder.tvDate.setTextColor(Settings.BACKGROUND_OUTCOME_MSG);
			}
		}

		return v;
	}

}
