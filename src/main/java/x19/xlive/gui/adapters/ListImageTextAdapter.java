/*
 * An adapter whose row count and items come from listText, while the icon of row i comes from
 * index i of listImgRes or listImage. The TypeAdapter chosen at construction decides which of
 * these vectors getView reads. Rows therefore have to be added through the addImageText overload
 * that matches the type, so the icon vector keeps step with listText.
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

/**
 * Rows of an icon and a text. The TypeAdapter passed to the constructor decides whether the icon
 * is a drawable resource id, a Drawable, or absent.
 */
public class ListImageTextAdapter extends BaseAdapter {

	/**
	 * PARE_RESIMG_TEXT reads listImgRes, PARE_DRAWABLE_TEXT reads listImage, and TEXT never shows
	 * an icon.
	 */
	public enum TypeAdapter {
		PARE_RESIMG_TEXT,
		PARE_DRAWABLE_TEXT,
		TEXT
	}

	private Context context;
	private TypeAdapter type;
	private Vector<Integer> listImgRes = new Vector<Integer>();
	private Vector<Drawable> listImage = new Vector<Drawable>();
	/**
	 * Its size is getCount, and each icon vector is indexed by the same row position.
	 */
	private Vector<String> listText = new Vector<String>();

	public ListImageTextAdapter(Context context, TypeAdapter type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * A resource id of 0 shows no icon.
	 */
	public void addImageText(int resImg, String text) {
		listImgRes.add(resImg);
		listText.add(text);
		notifyDataSetChanged();
	}

	public void addImageText(Drawable image, String text) {
		listImage.add(image);
		listText.add(text);
		notifyDataSetChanged();
	}

	public void addText(String text) {
		listText.add(text);
		notifyDataSetChanged();
	}

	public void setImageDrawable(Drawable image, int position) {
		// The row must already exist, because Vector.set throws for a position past the end.
		listImage.set(position, image);
		notifyDataSetChanged();
	}

	public void clear() {
		listImgRes.clear();
		listImage.clear();
		listText.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return listText.size();
	}

	public Object getItem(int position) {
		return listText.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_icon_text, parent, false);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView text = (TextView) convertView.findViewById(R.id.text);

		text.setText(listText.get(position));
		// Each branch sets visibility, because a recycled row may still show the icon of an
		// earlier row. For example, a resource id of 0 goes to the GONE branch.
		if (type == TypeAdapter.PARE_RESIMG_TEXT && listImgRes.get(position) != 0) {
			icon.setImageResource(listImgRes.get(position));
			icon.setVisibility(View.VISIBLE);
		} else if (type == TypeAdapter.PARE_DRAWABLE_TEXT && listImage.get(position) != null) {
			icon.setImageDrawable(listImage.get(position));
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		return convertView;
	}
}
