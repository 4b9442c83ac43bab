/*
 * Supplies a list or grid widget with 32x32 image cells, each drawn from one stored int that is
 * either a drawable resource id or a color, depending on the mode fixed at construction.
 * addImgView and addColor append a value and tell the view to redraw, and getView reuses recycled
 * ImageViews where it can.
 */
package x19.xlive.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Vector;

public class ListImgAdapter extends BaseAdapter {

	private Vector<Integer> listImgRes = new Vector<Integer>();
	Context context;
	/**
	 * Chooses how getView reads each stored int: true draws it as a drawable resource id, false as
	 * a background color.
	 */
	boolean isImageAdapter = true;

	public ListImgAdapter(Context c, boolean isImageAdapter) {
		context = c;
		this.isImageAdapter = isImageAdapter;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The cell size is in pixels, so cells keep the same pixel size on every screen
			// density.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(32, 32);
			imageView.setLayoutParams(layoutParams);
		} else {
			imageView = (ImageView) convertView;
		}

		// Items are either drawable resource ids or colors
		if (isImageAdapter)
			imageView.setImageResource(listImgRes.get(position));
		else
			imageView.setBackgroundColor(listImgRes.get(position));

		return imageView;
	}

	public final int getCount() {
		return listImgRes.size();
	}

	public final Object getItem(int position) {
		return listImgRes.get(position);
	}

	public final long getItemId(int position) {
		// Positions double as ids, so ids are not stable across insertions.
		return position;
	}

	public void addImgView(final int resImg) {

		listImgRes.add(resImg);

		this.notifyDataSetChanged();

	}

	public void addColor(int color) {
		listImgRes.add(color);
		this.notifyDataSetChanged();
	}

	public int getResImg(int location) {
		return listImgRes.get(location);
	}

}
