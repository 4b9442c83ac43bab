/*
 * Feeds a grid or list with images from one of two sources chosen at construction: Drawables for
 * PARE_DRAWABLE, or drawable resource ids for PARE_RESIMG. The constructor creates only the
 * matching vector. Because of that, addImage and getImage work only in drawable mode, and
 * addImageResource and getImageResource work only in resource mode. getView reuses an ImageView
 * when the list offers one, and sets its image from whichever vector is active.
 */
package x19.xlive.gui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Vector;

public class ListImageAdapter extends BaseAdapter {
	Context context;
	TypeAdapter type;
	private Vector<Drawable> listImage;
	private Vector<Integer> listImgRes;
	
	boolean isImageAdapter = true;
	
	public ListImageAdapter(Context context, TypeAdapter type) {
		this.context = context;
		this.type = type;
		// The other vector stays null.
		if (type == TypeAdapter.PARE_RESIMG) listImgRes = new Vector<Integer>();
    		else if (type == TypeAdapter.PARE_DRAWABLE) listImage = new Vector<Drawable>(); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImageView i;
		
		if (convertView == null) {
            i = new ImageView(context);
            i.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        } else {
            i = (ImageView) convertView;
        }
		
        
        // Each bind sets the image again, because a recycled ImageView still shows the image from
        // its previous position.
        if (type == TypeAdapter.PARE_RESIMG) i.setImageResource(listImgRes.get(position));
        	else if (type == TypeAdapter.PARE_DRAWABLE) i.setImageDrawable(listImage.get(position));
		
		return i;
	}

	@Override
	public final int getCount() {
		// Any type other than PARE_RESIMG counts listImage.
		return (type == TypeAdapter.PARE_RESIMG) ? listImgRes.size() : listImage.size();
	}

	@Override
	public final Object getItem(int position) {
		return (type == TypeAdapter.PARE_RESIMG) ? listImgRes.get(position) : listImage.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Positions double as ids, so ids change when items shift.
		return position;
	}
	
	public void addImage (Drawable image) {
		listImage.add(image);
		// notifyDataSetChanged makes the view pick up the added image immediately.
		notifyDataSetChanged();
	}
	
	public void addImageResource (Integer image) {
		listImgRes.add(image);
		notifyDataSetChanged();
	}
	
	public Drawable getImage (int location) {
		return listImage.get(location);
	}
	
	public Integer getImageResource (int location) {
		return listImgRes.get(location);
	}
	
	 public enum TypeAdapter {
			PARE_DRAWABLE,
			PARE_RESIMG;
	}
}
