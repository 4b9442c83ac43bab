/*
 * Keeps contacts in groups for an expandable list in which each group expands into a single grid
 * of contact tiles. The outer adapter owns listGroups, and each Group wraps an inner ListAdapter
 * that holds that group's contacts in sorted order and renders one tile per contact. Add, remove
 * and update calls find a group or contact through linear scans, change it, then notify the outer
 * adapter so the list redraws. getChildView computes tile sizes into two static fields from the
 * settings and the display, and the inner getView reads those same fields, so all grids share one
 * tile size.
 */
package x19.xlive.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import x19.xlive.R;
import x19.xlive.Utils;
import x19.xlive.messenger.settings.ColorScheme;
import x19.xlive.messenger.settings.Settings;

public class ContactListAdapter 
	extends IContactsAdapter{
	
	/**
	 * список всех групп
	 */
    public Vector<Group> listGroups;
    
    /**
     * контекст для ListView
     */
    private Context context;
    
    /**
     * Holds the views found in one inflated tile so getView looks them up once and reuses them
     * through the view tag.
     */
    static class ContactHolder {
        ImageView imgAvatar;
        ImageView imgStatus; 
        ImageView imgAdvStatus;
        TextView tvName;
        TextView tvAdvStatus;
        ImageView imgVisibility;
    }
    

    /**
     * тег для логов
     */
	private static final String TAG = "ListContactsAdapter";
	/**
	 * Static and shared across instances: getChildView overwrites both before a grid gets its
	 * adapter, and every tile's layout params are built from them.
	 */
	private static int HEIGHT_TILE_CONTACT = 120;
	private static int WIDTH_TILE_CONTACT = 100;
	
	/**
	 * конструктор 
	 * @param context контекст
	 */
    public ContactListAdapter(Context context, int idService, Display window) {
        this.context = context;
        listGroups = new Vector<Group>();
        inflater = LayoutInflater.from(context);
        this.window = window;
        this.idService = idService;
    }
    
    private LayoutInflater inflater;
    Display window;
     
	/**
	 * добавить макет контакта
	 * @param idGroup индетификатор группы в которую нужно добавить контакт
	 * @param id индентификатор контакта
	 * @param name имя контакта
	 * @param uin уин контакта
	 * @param avatar аватар контакта
	 * @param resImgStatus картинка статуса контакта
	 * @param resImgAdv дополнительный статус контакта в виде картинки
	 * @param status тектовое описание статуса
	 * @param visibleStatus видимость контакта
	 * @param weight вес по которому осуществляется сортировка 
	 */
	public void addContactView(int idGroup,
			                 int id,
			                 String name,
			                 String uin,
			                 Drawable avatar,
			                 Drawable resImgStatus,
			                 Drawable resImgAdv,
			                 String status,
			                 Utils.VisibleStatus visibleStatus,
			                 int weight){
		
		// добавляем новый контакт
		ContactData contact = new ContactData(id, name, resImgStatus, resImgAdv, status, avatar, visibleStatus, Utils.getWeight(weight));
		// The contact goes into the first group whose id matches, where the inner adapter places
		// it by weight.
		for (int i = 0; i < listGroups.size(); i++){
			if (listGroups.get(i).id == idGroup){
				listGroups.get(i).addContact(contact);
				super.notifyDataSetChanged();
				return;
			}
		}
		// With no matching group, only the NOT_IN_LIST id creates a new "Not in list" group and
		// adds the contact to it; any other unknown group id leaves the contact unadded.
		if (idGroup == Utils.NOT_IN_LIST){
			addGroupView(Utils.NOT_IN_LIST, "Not in list");
		    getGroupById(idGroup).addContact(contact);
		}
	}
	
	/**
	 * удалить конт по его id
	 * @param id индентификатор контакта
	 */
	public void removeContactView(int id){
		// удаляем контакт только с id == id
		for (int i = 0; i < listGroups.size(); i++){
			
			// Scans each group's contacts in order and stops at the first contact with this id.
			for (int j = 0; j < listGroups.get(i).adapter.getCount(); j++){
			  if (listGroups.get(i).getContact(j).id == id){
				  listGroups.get(i).adapter.removeContact(j);
				  // A group left with no contacts is dropped too, so removing by id does not leave
				  // empty groups behind.
				  if (listGroups.get(i).adapter.getCount() == 0)
				    listGroups.remove(i);
				  super.notifyDataSetChanged();
				  return;
			  }
			}
		}
	}
	
	/**
	 * Получить данные о контакте по его id
	 * @param id - индетификатор контакта 
	 * @return данные о контакте
	 */
	public ContactData getContactData(int id){
		// Linear search over all groups; returns null when no contact has this id.
		for (int i = 0; i < listGroups.size(); i++){
			
			for (int j = 0; j < listGroups.get(i).adapter.getCount(); j++){
			  if (listGroups.get(i).adapter.getContact(j).id == id){
				  return listGroups.get(i).adapter.getContact(j);
			  }
			}
		}
		return null;
	}
	
	/**
	 * удалить макет группы по ее id
	 */
	public void removeGroupViewById(int id){
		// Removes only the first group with this id, together with its contacts.
		for (int i = 0; i < listGroups.size(); i++){
			if (listGroups.get(i).id == id){
			    listGroups.remove(i);
			    super.notifyDataSetChanged();
			    return;
		    }
		}
	}
	
	
	/**
	 * добавить макет группы
	 * @param id индетификатор группы
	 * @param group_name имя группы
	 */
	public void addGroupView(int id, String group_name){
		// Groups are appended, so they are shown in the order they were added.
		Group g = new Group(id, group_name);
		listGroups.add(g);
		super.notifyDataSetChanged();
	}
	
	/**
	 * удалить группу по ее индексу
	 * @param group_pos позиция группы 
	 */
	public void removeGroupView(int group_pos){
		listGroups.remove(group_pos);
		super.notifyDataSetChanged();
	}
		
	/**
	 * удалить контакт
	 * @param group_pos позиция группы в которой является контакт;
	 * @param child_pos позиция контакта в группе
	 */
	public void removeContact(int group_pos, int child_pos){
		// Unlike removeContactView, removing by position keeps the group even if it is left empty.
		listGroups.get(group_pos).adapter.removeContact(child_pos);
		super.notifyDataSetChanged();
	}
	
	/**
	 * переименоавть группу
	 * @param id индентификатор группы
	 * @param newName новое имя группы
	 */
	public void renameGroupView(int id, String newName){
		// getGroupById returns null for an unknown id, so this needs an existing group.
		getGroupById(id).name = newName;
		super.notifyDataSetChanged();
	}
	
	/**
	 * обновить параметры контакта
	 * @param id индетификатор контакта
	 * @param name имя контакта
	 * @param uin уин контакта
	 * @param avatar аватар контакта
	 * @param resImgStatus картинка статуса контакта
	 * @param resImgAdv дополнительный статус контакта в виде картинки
	 * @param status тектовое описание статуса
	 * @param visibleStatus видимость контакта
	 * @param weight вес по которому осуществляется сортировка 
	 */
	public void updateContact(int id,
			                 String name, 
			                 String uin,
			                 Drawable avatar, 
			                 Drawable resImgStatus, 
			                 Drawable resImgAdv,
			                 String status,
			                 Utils.VisibleStatus visibleStatus, 
			                 int weight){
		for (int i = 0; i < listGroups.size(); i++){
			for (int j = 0; j < listGroups.get(i).adapter.getCount(); j++){
				if (listGroups.get(i).getContact(j).id == id){
					// The positional overload takes the status text before the avatar, so the
					// arguments are reordered in this call.
					updateContact(i, j, name, resImgStatus, resImgAdv, status, avatar, visibleStatus, weight);
				    return;
				}
			}
		}
	}
	
	/**
	 * обновить параметры контакта
	 * @param group_pos позиция группы в которой есть контакт
	 * @param child_pos позиция контакта в данной группе
	 * @param name имя контакта, если передать != null, то изменится у данного контакта
	 * @param resImgStatus иконка для статуса
	 * @param resImgAdv дополнительный статус в виде картинки, если передать null, то не изменится
	 * @param advTextStatus текстовое описание статуса, если передать null, то не изменится
	 * @param avatar аватар контакта, если передать != null, то изменится у данного контакта
	 * @param visibleStatus видимость, если передать null, то не изменится 
	 * @param weight новый вес для сортировки, -1 значит не изменится
	 */
	public void updateContact(int group_pos, 
			                  int child_pos, 
			                  String name, 
			                  Drawable resImgStatus,
			                  Drawable resImgAdv, 
			                  String advTextStatus,
			                  Drawable avatar, 
			                  Utils.VisibleStatus visibleStatus, 
			                  int weight){
		
		// Both positions must be valid indexes; the inner getContact returns null for a child
		// index past the end.
		Group group = listGroups.get(group_pos); 
		ContactData contact = group.adapter.getContact(child_pos);
		
		if (name != null)
			contact.name = name;
		if (advTextStatus != null)
		    contact.advTextStatus = advTextStatus;
		if (resImgStatus != null)
			contact.resImgStatus = resImgStatus;

		if (resImgAdv != null)
			contact.resImgAdvStatus = resImgAdv;
		if (avatar != null)
			contact.avatar = avatar;
		if (visibleStatus != null)
			contact.visibleStatus = visibleStatus;
		
		
		// The raw weight is mapped through Utils.getWeight before comparing, and the contact is
		// moved only when the mapped value differs, so an unchanged weight keeps the current
		// order.
		if (weight != -1)
			if (contact.weight.intValue() != Utils.getWeight(weight)){
				contact.weight = Utils.getWeight(weight);
				group.changePos(child_pos, Utils.getWeight(weight));
			}
		
		super.notifyDataSetChanged();
	}
	
	@Override
    public void clear(){
		listGroups.clear();
		super.notifyDataSetChanged();
	}
	
	/**
	 * получить контакт
	 * @param groupPosition позиция группы в которой есть контакт
	 * @param childPosition позиция данного контакта в группе
	 * @return данные о контакте
	 */
	public ContactData  getContact(int groupPosition, int childPosition)
    {
		return listGroups.get(groupPosition).getContact(childPosition);
    }
	
	@Override
    public Object getChild(int groupPosition, int childPosition) {
    	// Returns the whole Group, because a group's only child is its grid rather than a single
    	// contact.
    	return listGroups.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
    	// все контакты группы показываются одной сеткой
    	return 1;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) 
    {
    	// A recycled convertView is taken to be a grid built here; spacing, auto-fit columns and
    	// focus settings are applied only when a new grid is made.
    	GridView g = (GridView) convertView;		
        if (g == null) {
        	g = new GridView(context);
        	g.setHorizontalSpacing(10);
        	g.setVerticalSpacing(10);
        	g.setNumColumns(GridView.AUTO_FIT);
        	g.setVerticalScrollBarEnabled(false);
        	g.setClickable(false);
        	g.setFocusable(false);
        	g.setSelected(false);
        }

        int summSpacing = 0;

        int numColumns = 0;
        // 1003 - мини-плитки, 1000 - большие плитки
		if (Settings.DISPLAY_MODE_CONTACTS == 1003){
			numColumns = Settings.NUM_COLUMNS;
			// Example: NUM_COLUMNS 3 on a 480-pixel side gives spacing (3-1)*10 = 20 and tile
			// width (480-20)/3 = 153, then columns are recomputed from the window width, 480/153 =
			// 3.
			summSpacing = (numColumns - 1)*10;
			// When getOrientation returns 1 the width is divided, otherwise the height; the column
			// count is always recomputed from the width.
			if (Utils.getOrientation(context, window) == 1){
				WIDTH_TILE_CONTACT = (window.getWidth() - summSpacing) / numColumns;
			}else{
				WIDTH_TILE_CONTACT = (window.getHeight() - summSpacing) / numColumns;

			}
			numColumns = window.getWidth() / WIDTH_TILE_CONTACT;
			g.setColumnWidth(WIDTH_TILE_CONTACT);
			// Mini tiles have a fixed height of 40.
			HEIGHT_TILE_CONTACT = 40;
			g.setStretchMode(GridView.STRETCH_SPACING);
			
		}else if (Settings.DISPLAY_MODE_CONTACTS == 1000){
			numColumns = Settings.NUM_COLUMNS;
			summSpacing = (numColumns - 1)*10;
			if (Utils.getOrientation(context, window) == 1){
				WIDTH_TILE_CONTACT = (window.getWidth() - summSpacing) / numColumns;
			}else{
				WIDTH_TILE_CONTACT = (window.getHeight() - summSpacing) / numColumns;

			}
			numColumns = window.getWidth() / WIDTH_TILE_CONTACT;
			g.setColumnWidth(WIDTH_TILE_CONTACT);
			// Large tiles are 1.2 times as tall as they are wide, so a width of 153 gives a height
			// of 183.
			HEIGHT_TILE_CONTACT = (int)(WIDTH_TILE_CONTACT * 1.2);
			g.setStretchMode(GridView.STRETCH_SPACING);
		}
		
		int line = 0;
		// Rows are the contact count divided by the columns, rounded up: 7 contacts in 3 columns
		// give 3 rows.
		if (listGroups.get(groupPosition).adapter.getCount() % numColumns == 0)
			line = listGroups.get(groupPosition).adapter.getCount() / numColumns;    			
		else
			line = listGroups.get(groupPosition).adapter.getCount() / numColumns + 1;
			
		// The grid height fits every row, e.g. 3 rows of 183 plus (3-1)*10 spacing gives 569, so
		// the whole group shows inside the expandable list.
		summSpacing = (line-1)*10;
		
		AbsListView.LayoutParams	lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (HEIGHT_TILE_CONTACT*line + summSpacing));
		
		
		g.setLayoutParams(lp);

        // The adapter is set after the static tile sizes are updated, so the tiles built for this
        // grid use the new sizes.
        g.setAdapter(listGroups.get(groupPosition).adapter);

        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int childPosition, long id) {
				// Reports the service id, the group position, the tile position and the contact id
				// taken from getItemId.
				if (onChildClickListener != null)
					onChildClickListener.onChildClick(ContactListAdapter.this.idService, groupPosition, childPosition, (int)id);
			}
        	
        });
        
        g.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView parent, View v, int childPosition, long id) {
				if (onItemLongClickListener != null)
					onItemLongClickListener.onItemLongClick(ContactListAdapter.this.idService, ExpandableListView.PACKED_POSITION_TYPE_CHILD, groupPosition, childPosition, (int)id);
				// Returning false reports the long press as not consumed.
				return false;
			}
        	
        });

        g.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
				// Touches go to the page listener, and returning false lets the grid still handle
				// them itself.
				onTouchListener.onTouch(v, event);
				return false;
			}
        });
        return g;
}

    @Override
    public Group getGroup(int groupPosition) {
        return listGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listGroups.size();
    }
    
    
    /**
     * Returns null when no group has this id.
     */
    public Group getGroupById(int id){
    	for (int i = 0; i < listGroups.size(); i++){
    		if (listGroups.get(i).id == id)
    			return listGroups.get(i);
    	}
    	return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return listGroups.get(groupPosition).id;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, final View convertView,
            ViewGroup parent) {
    	
    	TextView textView ;
    	
    	// Styling is applied only when a header TextView is first created; a recycled header keeps
    	// its colours and size and only gets new text.
    	if (convertView == null) {

		    textView = new TextView(context);
    	
		    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		    textView.setLayoutParams(lp);
		    
		    textView.setBackgroundColor(ColorScheme.BACKGROUND_GROUP);
		    textView.setTextColor(ColorScheme.COLOR_GROUP_NAME);
		    
		    textView.setGravity(Gravity.CENTER);
		    textView.setTextSize(Settings.FONT_SIZE_GROUP);
		    textView.setPadding(0, 6, 0, 6);
		    
    	}else{
    		textView = (TextView) convertView;
    	}
    	
	    textView.setText(listGroups.get(groupPosition).name);
	    return textView;
	}
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

	/**
	 * One section of the list: its id, its display name and the inner adapter that holds its
	 * contacts.
	 */
	public class Group{

		public int id;
    	private String name;
    	public boolean isCollapse = true;
    	
    	ListAdapter adapter;
    	    	
    	public Group(int id, String name){
    		// Needs the outer adapter's context, so a Group can only be made through a
    		// ContactListAdapter instance.
    		adapter = new ListAdapter(context); 
    		this.id = id;
    		this.name = name;
    	}
    	
    	public void addContact(ContactData contact){
    		adapter.addContact(contact);
    	}
    	
    	public ContactData getContact(int index){
    		return adapter.getContact(index);
    	}
    	
    	public void changePos(int pos, int weight){
    		adapter.changePos(pos, weight);
    	}
    } 
	
	/**
	 * Backs the grid of one group; the order of listContact is the display order.
	 */
	public class ListAdapter
	extends BaseAdapter {
		
		private LayoutInflater inflater;
	    
		public Vector<ContactData> listContact = new Vector<ContactData>();
	    
	    public ListAdapter(Context context) {
	        inflater = LayoutInflater.from(context);
	    }

	    public void addContact(ContactData contact){
	    	if (listContact.size() > 0){
	    		// 4000 - сортировка по весу, затем по имени
	    		if (Settings.SORT_MODE != 4000){
			    	for (int i = 0; i < listContact.size(); i++){
			    		// Inserts before the first contact whose weight is at least as large: with
			    		// weights 0, 10, 20, a new contact of weight 10 lands at index 1, ahead of
			    		// the existing 10. A weight above all others is appended.
			    		if (contact.weight <= listContact.get(i).weight){
			    			listContact.insertElementAt(contact, i);
			    			return;
			    		}
			    	}
		    		listContact.add(contact);
	    		}else{
		    		// In mode 4000 the contact is appended and the whole list is re-sorted by
		    		// weight, with ties broken by name.
		    		listContact.add(contact);
	    			Collections.sort(listContact, new Comparator<ContactData>(){
	    	            public int compare(ContactData object1, ContactData object2){
	    	            		// Both branches of the ternary return the name comparison, so
	    	            		// equal weights are ordered by name.
	    	            		if(object1.weight.compareTo(object2.weight) == 0)
	    	            			return (object1.name.compareTo(object2.name) == 0) ? 0 : object1.name.compareTo(object2.name);
	    	        			else
	    	        				return object1.weight.compareTo(object2.weight); 
	    	            }
	    			});
	    		}
	    	}else{
	    		listContact.add(contact);
	    	}
	    	
	    	super.notifyDataSetChanged();
	    }

	    public ContactData getContact(int index){
	    	// An index past the end yields null instead of throwing.
	    	return (index < listContact.size()) ? listContact.get(index) : null;
	    }
	    
	    public void removeContact(int index){
	    	listContact.remove(index);
	    	super.notifyDataSetChanged();
	    }
	    
	    public void changePos(int pos, int weight){
	    	// With a single contact there is nothing to reorder, but the grid is still notified.
	    	if (listContact.size() > 1){
		    	if (Settings.SORT_MODE != 4000){
		    		// The contact at pos is taken out and reinserted by the same rule as
		    		// addContact, using the weight already stored on it.
		    		ContactData contact = listContact.remove(pos);
			    	for (int i = 0; i < listContact.size(); i++){
			    		if (contact.weight <= listContact.get(i).weight){
			    			listContact.insertElementAt(contact, i);
			    			return;
			    		}
			    	}
			    	listContact.add(contact); 
		    	}else{
	    			Collections.sort(listContact, new Comparator<ContactData>(){
	    	            public int compare(ContactData object1, ContactData object2){
	    		            	if(object1.weight.compareTo(object2.weight) == 0)
	    	            			return (object1.name.compareTo(object2.name) == 0) ? 0 : object1.name.compareTo(object2.name);
	    	        			else
	    	        				return object1.weight.compareTo(object2.weight);
	    		            }
	    			});
		    	}
	    	}
	    	super.notifyDataSetChanged();
	    }
	    
	    @Override
	    public final int getCount() {
	        return listContact.size();
	    }
	
	    @Override
	    public final Object getItem(int position) {
	        return listContact.get(position);
	    }
	
	    @Override
	    public final long getItemId(int position) {
	        // The contact id becomes the item id that the click listeners receive.
	        return listContact.get(position).id;
	    }
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        	
    	    ContactHolder holder;
            if (convertView == null) {
            	holder = new ContactHolder();
                // The layout is chosen when a tile is first inflated; a recycled tile keeps the
                // layout it was built with.
                switch(Settings.DISPLAY_MODE_CONTACTS){
	                case 1003 : 
	                     convertView = inflater.inflate(R.layout.contact_mini, null);
	                     break;
	                case 1000 : 
	                     convertView = inflater.inflate(R.layout.contact_tile, null);
		            }
                
                
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                
                // Mini tiles skip the avatar and status text lookups, and the binding below checks
                // the same mode before it uses those fields.
                if (Settings.DISPLAY_MODE_CONTACTS != 1003)
                holder.imgAvatar = (ImageView)convertView.findViewById(R.id.imgAvatar);
                holder.imgStatus = (ImageView)convertView.findViewById(R.id.imgStatus);
                holder.imgAdvStatus = (ImageView)convertView.findViewById(R.id.imgAdvStatus);

                if (Settings.DISPLAY_MODE_CONTACTS != 1003)
                holder.tvAdvStatus = (TextView) convertView.findViewById(R.id.tvAdvTextStatus);
                convertView.setTag(holder);
            } else {
                holder = (ContactHolder) convertView.getTag();
            }
            
    	    ContactData data = listContact.get(position);
            holder.tvName.setText(data.name);
            holder.tvName.setTextColor(ColorScheme.COLOR_NAME_CONTACT);
            holder.tvName.setTextSize(Settings.FONT_SIZE_NAME);

            holder.imgStatus.setImageDrawable(data.resImgStatus);
            // Clearing the image when there is no extra status stops a recycled tile from showing
            // the previous contact's icon.
            if (data.resImgAdvStatus != null)
                holder.imgAdvStatus.setImageDrawable(data.resImgAdvStatus);
            else
                holder.imgAdvStatus.setImageDrawable(null);

            
            if (Settings.DISPLAY_MODE_CONTACTS != 1003){
            	holder.imgAvatar.setImageDrawable(data.avatar);
            	holder.imgAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            
            if (Settings.DISPLAY_MODE_CONTACTS != 1003){
                holder.tvAdvStatus.setText(data.advTextStatus);
                holder.tvAdvStatus.setTextColor(ColorScheme.COLOR_STATUS_CONTACT);
                holder.tvAdvStatus.setTextSize(Settings.FONT_SIZE_STATUS);
            	
            }
            
            // Weight 20 gets the offline background and weight 0 the message background, except
            // that in mini mode only weight 0 sets a colour and other cells are made transparent.
            if (data.weight == 20 && Settings.DISPLAY_MODE_CONTACTS != 1003){
            	convertView.setBackgroundColor(ColorScheme.BACKGROUND_CONTACT_OFFLINE);
            }else{
            	
            	if (data.weight == 0){
            		convertView.setBackgroundColor(ColorScheme.BACKGROUND_CONTACT_MESSAGE);
            	}else
            		if (Settings.DISPLAY_MODE_CONTACTS != 1003)
            			convertView.setBackgroundColor(ColorScheme.BACKGROUND_CONTACT_ONLINE);
            		else
            			convertView.setBackgroundColor(Color.TRANSPARENT);
            			
            }
            // Every tile takes the static size that getChildView last computed.
            convertView.setLayoutParams(new AbsListView.LayoutParams(WIDTH_TILE_CONTACT, HEIGHT_TILE_CONTACT));
            

    	  // Forwards touches the same way the grid does, so touches on a tile also reach the page
    	  // listener without being consumed.
    	  convertView.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
  				onTouchListener.onTouch(v, event);
  				return false;
  			}
          });
          return convertView;
    }
	  }
}
