/*
 * Base for contact-list adapters built on BaseExpandableListAdapter. It stores the click,
 * long-click and touch listeners and a service id that subclasses pass back in their callbacks. It
 * also defines the ContactData record that adapters keep, and declares the add, remove, rename and
 * update operations each concrete adapter implements.
 */
package x19.xlive.gui.adapters;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

import x19.xlive.messenger.Utils;

public abstract class IContactsAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Package-private, so subclasses in this package read the listeners directly when they fire
	 * callbacks.
	 */
	OnItemClickListener onChildClickListener;
	public void setOnChildClickListener(OnItemClickListener onChildClickListener){
		this.onChildClickListener = onChildClickListener;
	}
	
	OnItemLongClickListener onItemLongClickListener;
	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
		this.onItemLongClickListener = onItemLongClickListener;
	}
	
	OnTouchPageListener onTouchListener;
	public void setOnTouchPageListener(OnTouchPageListener onTouchListener){
		this.onTouchListener = onTouchListener;
	}

	/**
	 * Stays 0 unless a subclass assigns it, as ContactListAdapter does in its constructor.
	 */
	int idService = 0; 
	public int getIdService(){
		return idService;
	}
	
    public abstract void clear();
	
    /**
     * Mutable record for one contact; ContactListAdapter changes its fields in place on update
     * instead of replacing it.
     */
    public class ContactData{

    	
    	/**
	     * Данные об контакте - имя, картинка статуса, иконка настроения
	     */
	    public int id = -1;
	    public String name;
	    public Drawable resImgStatus;
	    public Drawable resImgAdvStatus;
	    public String advTextStatus;
	    public Drawable avatar;
	    public Utils.VisibleStatus visibleStatus;
	    /**
	     * A boxed Integer: sorting compares it with compareTo, and the weight checks unbox it;
	     * smaller weights sort first.
	     */
	    public Integer weight;
	    
	    public ContactData(int id, String name, Drawable resImgSatus, Drawable resImgAdvStatus, String advTextStatus, Drawable avatar, Utils.VisibleStatus visibleStatus, int weight) {
	    	this.id = id;
	        this.name = name;
	        this.resImgStatus = resImgSatus;
	        this.resImgAdvStatus = resImgAdvStatus;
	        this.advTextStatus = advTextStatus;
	        this.avatar = avatar;
	        this.visibleStatus = visibleStatus;
	        this.weight = weight;
	    }

    }
    
    /**
     * Called with the adapter's service id, the group and child positions and the contact id.
     */
    public interface OnItemClickListener{
        public boolean onChildClick(final int idService, final int groupPosition, final int childPosition, int id);
    }

    /**
     * ContactListAdapter always passes ExpandableListView.PACKED_POSITION_TYPE_CHILD as type.
     */
    public interface OnItemLongClickListener{
        public boolean onItemLongClick(int idService, int type, final int groupPosition, final int childPosition, int id_contact);
    }
    
    /**
     * Receives raw touch events forwarded from grids and tiles.
     */
    public interface OnTouchPageListener{
    	public boolean onTouch(View v, MotionEvent event);
    }

	public abstract void addContactView(int idGroup, int id, String name, String uin, Drawable avatar, Drawable resImgStatus, Drawable resImgAdv, String status, Utils.VisibleStatus visibleStatus, int weight);

	public abstract void removeContactView(int id);

	public abstract ContactData getContactData(int idContact);

	public abstract void removeGroupViewById(int id);

	public abstract void addGroupView(final int idGroup, final String groupName);

	public abstract void renameGroupView(int id, String newName);

	public abstract void updateContact(int id, String name, String uin, Drawable avatar, Drawable resImgStatus, Drawable resImgAdv, String status, Utils.VisibleStatus visibleStatus, final int weight);
}
