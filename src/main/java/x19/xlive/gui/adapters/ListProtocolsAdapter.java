/*
 * Keeps four parallel vectors, holding the icon, top text, bottom text and status drawable,
 * indexed by row position, and binds them into rows inflated from the protocol layout. Status
 * resource ids are turned into drawables when an item is added or updated, so rendering needs no
 * resource lookups. Every method that changes the data notifies the view, and getView reuses row
 * views through a tagged ViewHolder.
 */
package x19.xlive.gui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import x19.xlive.R;

public class ListProtocolsAdapter extends BaseAdapter {

	/**
	 * All four vectors must stay the same length and in step, because getCount uses only this one
	 * and getView reads the same index from each.
	 */
	Vector<Drawable> listImages;
	Vector<String> listStringsTop;
	Vector<String> listStringsBottom;
	Vector<Drawable> listStatuses;
	private LayoutInflater mInflater;
	Context context;

	public ListProtocolsAdapter(Context a) {
		context = a;
		mInflater = LayoutInflater.from(context);
		listImages = new Vector<Drawable>();
		listStringsTop = new Vector<String>();
		listStringsBottom = new Vector<String>();
		listStatuses = new Vector<Drawable>();

	}

	static class ViewHolder {
		TextView textTop;
		TextView textBottom;
		ImageView icon;
		ImageView status;
	}

	public void addItem(Drawable image, String stringTop, String stringDown,
			int resImgStatus) {
		listImages.add(image);
		listStringsTop.add(stringTop);
		listStringsBottom.add(stringDown);
		// Resolves the id at once, so a bad id makes Resources throw NotFoundException here,
		// before any vector is changed except the three added above.
		listStatuses.add(context.getResources().getDrawable(resImgStatus));
		
		this.notifyDataSetChanged();
	}

	public void clear() {
		listImages.clear();
		listStringsTop.clear();
		listStringsBottom.clear();
		listStatuses.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Only the status icon and bottom text change, and location must be an existing index.
	 */
	public void updateStatus(int location, int resImg, String status) {
		listStatuses.set(location, context.getResources().getDrawable(resImg));
		listStringsBottom.set(location, status);
		this.notifyDataSetChanged();
	}

	/**
	 * Later items shift down by one; removing index 1 of three items moves the old index 2 to 1.
	 */
	public void removeItem(int location) {
		listImages.remove(location);
		listStringsTop.remove(location);
		listStringsBottom.remove(location);
		listStatuses.remove(location);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return listImages.size();
	}

	public Object getItem(int position) {
		// Returns the position itself; callers read text through getTextTop and getTextBottom.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.protocol, null);
			holder = new ViewHolder();
			holder.textBottom = (TextView) convertView
					.findViewById(R.id.idTextBottom);

			holder.textTop = (TextView) convertView
					.findViewById(R.id.idTextTop);
			holder.icon = (ImageView) convertView.findViewById(R.id.idIcon);
			holder.status = (ImageView) convertView.findViewById(R.id.imgStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textTop.setText(listStringsTop.get(position));
		holder.textBottom.setText(listStringsBottom.get(position));
		holder.icon.setImageDrawable(listImages.get(position));
		holder.status.setImageDrawable(listStatuses.get(position));

		return convertView;
	}

	public String getTextTop(int i) {
		return listStringsTop.get(i);
	}

	public String getTextBottom(int i) {
		return listStringsBottom.get(i);
	}

}
