/*
 * Backs an expandable contact list in which groups, each holding contacts kept ordered by weight,
 * are stored in listGroups. Every mutator edits that structure and then calls notifyDataSetChanged
 * so the list view asks again for group and child views. Callers add a group first and then add
 * contacts by group id. Contacts are later found by their own id through linear scans over every
 * group. The ordering rules live in the inner Group class and follow Settings.SORT_MODE.
 * getChildView reads Settings and ColorScheme each time it binds a row, and getGroupView reads
 * them only when it builds a new row.
 */
package x19.xlive.gui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import x19.xlive.R;
import x19.xlive.messenger.Utils;
import x19.xlive.messenger.settings.ColorScheme;
import x19.xlive.messenger.settings.Settings;

public class ListContactsAdapter extends IContactsAdapter
{
	private static final String TAG = "ListContactsAdapter";
	private LayoutInflater inflater;
	/**
	 * Groups are shown in insertion order, and the group positions taken by the position-based
	 * methods are indices into this vector.
	 */
	public Vector<Group> listGroups;
	private Context context;

	public ListContactsAdapter(Context context)
	{
		// Delegates with an idService of 0.
		this(context, 0);
	}

	public ListContactsAdapter(Context context, int idService)
	{
		this.context = context;
		listGroups = new Vector<Group>();
		inflater = LayoutInflater.from(context);
		this.idService = idService;
	}

	@Override
	public void addContactView(int idGroup, int id, String name, String uin, Drawable avatar, Drawable resImgStatus, Drawable resImgAdv, String status, Utils.VisibleStatus visibleStatus, int weight)
	{
		// The raw weight is normalised through Utils.getWeight before it is stored, and
		// Group.addContact and changePos compare that stored value.
		ContactData contact = new ContactData(id, name, resImgStatus, resImgAdv, status, avatar, visibleStatus, Utils.getWeight(weight));

		// Only the first group with a matching id receives the contact, and addContact places it
		// by weight.
		for (int i = 0; i < listGroups.size(); i++) if (listGroups.get(i).id == idGroup)
		{
			listGroups.get(i).addContact(contact);
			notifyDataSetChanged();
			return;
		}

		// group for contacts that are not in the contact list
		if (idGroup == Utils.NOT_IN_LIST)
		{
			// When no group matches, only the NOT_IN_LIST id creates its group on demand, through
			// addGroupView, which also notifies. For any other missing group id the contact is
			// dropped.
			addGroupView(Utils.NOT_IN_LIST, "Not in list");
			getGroupById(idGroup).addContact(contact);
		}
	}
	
	/**
	 * Icons given as drawable resource ids; -1 leaves an icon unset.
	 */
	public void addContactView(int idGroup, int id, String name, String uin, Drawable avatar, int resImgStatus, int resImgAdv, String status, Utils.VisibleStatus visibleStatus, int weight)
	{
		// A -1 id becomes a null icon.
		addContactView(idGroup, id, name, uin, avatar, getDrawable(resImgStatus), getDrawable(resImgAdv), status, visibleStatus, weight);
	}

	public void updateContact(int id, String name, String uin, Drawable avatar, int resImgStatus, int resImgAdv, String status, Utils.VisibleStatus visibleStatus, int weight)
	{
		updateContact(id, name, uin, avatar, getDrawable(resImgStatus), getDrawable(resImgAdv), status, visibleStatus, weight);
	}

	private Drawable getDrawable(int resImg)
	{
		// The null returned for -1 is read by updateContact as "keep the current icon".
		return (resImg == -1) ? null : context.getResources().getDrawable(resImg);
	}

	@Override
	public void updateContact(int id, String name, String uin, Drawable avatar, Drawable resImgStatus, Drawable resImgAdv, String status, Utils.VisibleStatus visibleStatus, int weight)
	{
		// Scans the groups in order and updates only the first contact with this id.
		for (int i = 0; i < listGroups.size(); i++)
			for (int j = 0; j < listGroups.get(i).listContact.size(); j++) if (listGroups.get(i).listContact.get(j).id == id)
			{
				updateContact(i, j, name, resImgStatus, resImgAdv, status, avatar, visibleStatus, weight);
				return;
			}
	}

	/**
	 * A null argument or a weight of -1 leaves that field unchanged, so callers can send only what
	 * changed.
	 */
	public void updateContact(int group_pos, int child_pos, String name, Drawable resImgStatus, Drawable resImgAdv, String advTextStatus, Drawable avatar, Utils.VisibleStatus visibleStatus, int weight)
	{
		Group group = listGroups.get(group_pos);
		ContactData contact = group.listContact.get(child_pos);
		if (name != null) contact.name = name;
		if (advTextStatus != null) contact.advTextStatus = advTextStatus;
		if (resImgStatus != null) contact.resImgStatus = resImgStatus;
		if (resImgAdv != null) contact.resImgAdvStatus = resImgAdv;
		if (avatar != null) contact.avatar = avatar;
		if (visibleStatus != null) contact.visibleStatus = visibleStatus;
		// Reorders only when the normalised weight really changes. The field must be written
		// before changePos, because changePos reinserts using the contact's stored weight.
		// Example: with weights 1,2,5, if the first contact moves to 4, it is removed and then
		// placed before 5, giving 2,4,5.
		if (weight != -1 && contact.weight.intValue() != Utils.getWeight(weight))
		{
			contact.weight = Utils.getWeight(weight);
			group.changePos(child_pos, Utils.getWeight(weight));
		}
		notifyDataSetChanged();
	}

	@Override
	public void removeContactView(int id)
	{
		for (int i = 0; i < listGroups.size(); i++)
		{
			for (int j = 0; j < listGroups.get(i).listContact.size(); j++) if (listGroups.get(i).listContact.get(j).id == id)
			{
				listGroups.get(i).listContact.remove(j);
				// Removing the last contact also removes its group. A later addContactView for
				// that group id then finds no group unless the id is NOT_IN_LIST.
				if (listGroups.get(i).listContact.size() == 0) listGroups.remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public ContactData getContactData(int id)
	{
		for (int i = 0; i < listGroups.size(); i++)
			for (int j = 0; j < listGroups.get(i).listContact.size(); j++) if (listGroups.get(i).listContact.get(j).id == id)
				return listGroups.get(i).listContact.get(j);
		return null;
	}

	@Override
	public void removeGroupViewById(int id)
	{
		// Removes the first group with this id together with all of its contacts.
		for (int i = 0; i < listGroups.size(); i++) if (listGroups.get(i).id == id)
		{
			listGroups.remove(i);
			notifyDataSetChanged();
			return;
		}
	}

	@Override
	public void addGroupView(int id, String group_name)
	{
		// There is no duplicate check. A second group with the same id is appended, but lookups by
		// id reach the earlier one.
		Group g = new Group(id, group_name);

		listGroups.add(g);
		notifyDataSetChanged();
	}

	public void removeGroupView(int group_pos)
	{
		// Position-based, so Vector throws on an index outside the list.
		listGroups.remove(group_pos);
		notifyDataSetChanged();
	}

	public void removeContact(int group_pos, int pos)
	{
		// Unlike removeContactView, this leaves an emptied group in place.
		listGroups.get(group_pos).listContact.remove(pos);
		notifyDataSetChanged();
	}

	@Override
	public void renameGroupView(int idGroup, String newName)
	{
		// idGroup must name an existing group, because getGroupById returns null for an unknown
		// id.
		getGroupById(idGroup).name = newName;
		notifyDataSetChanged();
	}

	@Override
	public void clear()
	{
		listGroups.clear();
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Returns null when childPosition is past the end of the group, because Group.getContact
		// does.
		return listGroups.get(groupPosition).getContact(childPosition);
	}

	public ContactData getContact(int groupPosition, int childPosition)
	{
		return listGroups.get(groupPosition).getContact(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Contact ids are used as child ids, which the true returned by hasStableIds depends on.
		return listGroups.get(groupPosition).getContact(childPosition).id;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// With no groups this returns 0 rather than indexing into the empty vector.
		if (listGroups.size() == 0) return 0;
		else return listGroups.get(groupPosition).listContact.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ContactHolder holder;

		// контакт еще не создан
		if (convertView == null)
		{
			// The holder caches the findViewById lookups and travels with the row as its tag, so
			// recycled rows skip those lookups.
			holder = new ContactHolder();

			// 1001 - normal mode, 1002 - compact mode
			if (Settings.DISPLAY_MODE_CONTACTS == 1001)
			{
				convertView = inflater.inflate(R.layout.contact, null);

				holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
				holder.tvAdvStatus = (TextView)convertView.findViewById(R.id.tvAdvTextStatus);
				holder.imgAvatar = (ImageView)convertView.findViewById(R.id.imgAvatar);
				holder.imgStatus = (ImageView)convertView.findViewById(R.id.imgStatus);
				holder.imgAdvStatus = (ImageView)convertView.findViewById(R.id.imgAdvStatus);
				holder.imgVisibility = (ImageView)convertView.findViewById(R.id.imgIcon);
			}
			else if (Settings.DISPLAY_MODE_CONTACTS == 1002)
			{
				// The compact layout has no avatar or text status, so those holder fields stay
				// null. They are only touched again in the mode 1001 branch below.
				convertView = inflater.inflate(R.layout.contact_compact, null);
				holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
				holder.imgStatus = (ImageView)convertView.findViewById(R.id.imgStatus);
				holder.imgAdvStatus = (ImageView)convertView.findViewById(R.id.imgAdvStatus);
				holder.imgVisibility = (ImageView)convertView.findViewById(R.id.imgIcon);
			}

			convertView.setTag(holder);
		}
		// уже есть готовый контакт
		else
			holder = (ContactHolder)convertView.getTag();

		// данные по контакту для отображения
		ContactData data = getContact(groupPosition, childPosition);
		
		// Every field is set on each bind because a recycled row may still show the previous
		// contact.
		holder.tvName.setText(data.name);
		holder.tvName.setTextColor(ColorScheme.COLOR_NAME_CONTACT);
		holder.tvName.setTextSize(Settings.FONT_SIZE_NAME);

		holder.imgStatus.setImageDrawable(data.resImgStatus);

		// Passing null explicitly clears an icon left over from the row's previous contact.
		if (data.resImgAdvStatus != null) holder.imgAdvStatus.setImageDrawable(data.resImgAdvStatus);
		else holder.imgAdvStatus.setImageDrawable(null);

		// A contact that is not in the list hides the visibility icon, and the visible and
		// invisible lists each show their own icon.
		if (data.visibleStatus == Utils.VisibleStatus.CONTACT_NOT_IN_LIST) 
			holder.imgVisibility.setVisibility(View.GONE); 
		else if (data.visibleStatus == Utils.VisibleStatus.CONTACT_IN_VISIBLE_LIST)
		{
			holder.imgVisibility.setVisibility(View.VISIBLE);
			holder.imgVisibility.setImageResource(R.drawable.visible);
		}
		else if (data.visibleStatus == Utils.VisibleStatus.CONTACT_IN_INVISIBLE_LIST)
		{
			holder.imgVisibility.setVisibility(View.VISIBLE);
			holder.imgVisibility.setImageResource(R.drawable.invise);
		}

		if (Settings.DISPLAY_MODE_CONTACTS == 1001)
		{
			holder.tvAdvStatus.setText(data.advTextStatus);
			holder.tvAdvStatus.setTextColor(ColorScheme.COLOR_STATUS_CONTACT);
			holder.tvAdvStatus.setTextSize(Settings.FONT_SIZE_STATUS);

			holder.imgAvatar.setImageDrawable(data.avatar);
		}
		
		// A new listener is attached on every bind, replacing the one from the row's earlier use.
		// It forwards to the adapter's onTouchListener and returns false, so the event is not
		// consumed and the list's own click handling still runs.
		convertView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				onTouchListener.onTouch(v, event);
				return false;
			}
		});

		return convertView;
	}

	@Override
	public Group getGroup(int groupPosition)
	{
		return listGroups.get(groupPosition);
	}
	
	@Override
	public int getGroupCount()
	{
		return listGroups.size();
	}

	public Group getGroupById(int id)
	{
		// Linear search that returns the first group with this id, or null when there is none.
		for (int i = 0; i < listGroups.size(); i++) if (listGroups.get(i).id == id) return listGroups.get(i);
		return null;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return listGroups.get(groupPosition).id;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		TextView textView;

		/*
		 * Метод должен вернуть View, который используется для отображения содержимого групп.
		 * Здесь мы создаем экземпляр класса TextView, который будет отвечать за имя группы, затем
		 * устанавливаем для него имя, определяем внешний вид TextView. 
		 */
		if (convertView == null)
		{
			// Styling is applied only to newly created views, so a recycled TextView keeps the
			// colours and font size it was built with. The padding values are in pixels.
			textView = new TextView(context);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(lp);
			textView.setBackgroundColor(ColorScheme.BACKGROUND_GROUP);
			textView.setTextColor(ColorScheme.COLOR_GROUP_NAME);
			textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
			textView.setTextSize(Settings.FONT_SIZE_GROUP);
			textView.setPadding(0, 6, 0, 6);
		}
		else textView = (TextView)convertView;

		textView.setText(listGroups.get(groupPosition).name);
		return textView;
	}
	
	@Override
	public boolean hasStableIds()
	{
		// Group ids and contact ids serve as item ids, so ids are stable only while they are
		// unique.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	/**
	 * Holds the views of one contact row. tvAdvStatus and imgAvatar are null in compact mode.
	 */
	static class ContactHolder
	{
		TextView tvName;
		TextView tvAdvStatus;
		ImageView imgStatus;
		ImageView imgAvatar;
		ImageView imgAdvStatus;
		ImageView imgVisibility;
	}

	// данные о группе
	public class Group
	{
		/**
		 * Private, yet the adapter reads and renames it directly, because Group is an inner class.
		 */
		private String name;	// имя группы
		public int id;						// id группы
		public boolean isCollapse = true;	// развернута группа или свернута
		public Vector<ContactData> listContact = new Vector<ContactData>();

		public Group(int id, String name)
		{
			this.id = id;
			this.name = name;
		}

		/**
		 * An empty group just appends. Otherwise, unless SORT_MODE is 4000, the contact goes
		 * before the first contact whose weight is equal or greater, keeping the list ascending by
		 * weight.
		 */
		public void addContact(ContactData contact)
		{
			if (listContact.size() > 0)
			{
				if (Settings.SORT_MODE != 4000)
				{
					// по позиции
					for (int i = 0; i < listContact.size(); i++)
					{
						// Example: with weights 1,3,3,5 and a new weight of 3, the loop stops at
						// index 1, so the newcomer lands before the existing 3s. If the new weight
						// is larger than all of them, the loop ends and the contact is appended.
						if (contact.weight <= listContact.get(i).weight)
						{
							listContact.insertElementAt(contact, i);
							return;
						}
					}

					listContact.add(contact);
				}
				else
				{
					listContact.add(contact);
					// Orders by weight ascending and breaks ties with String.compareTo on the
					// name, which is case-sensitive. Collections.sort is stable, so fully equal
					// entries keep their order.
					Collections.sort(listContact, new Comparator<ContactData>()
					{
						@Override
						public int compare(ContactData object1, ContactData object2)
						{
							if (object1.weight.compareTo(object2.weight) == 0)
								return (object1.name.compareTo(object2.name) == 0) ? 0 : object1.name.compareTo(object2.name);
							else return object1.weight.compareTo(object2.weight);
						}
					});
				}
			}
			else listContact.add(contact);
		}
		
		public ContactData getContact(int index)
		{
			// Returns null for an index past the end, while a negative index still throws from
			// Vector.
			if (index < listContact.size()) return listContact.get(index);
			else return null;
		}

		/**
		 * Does nothing for a group of one contact. The weight parameter is not read, and the
		 * contact's stored weight drives the reordering.
		 */
		public void changePos(int pos, int weight)
		{
			if (listContact.size() > 1)
			{
				if (Settings.SORT_MODE != 4000)
				{
					// по позиции
					ContactData contact = listContact.remove(pos);

					for (int i = 0; i < listContact.size(); i++)
					{
						if (contact.weight <= listContact.get(i).weight)
						{
							listContact.insertElementAt(contact, i);
							return;
						}
					}

					listContact.add(contact);
				}
				else
				{
					// In this mode the whole list is re-sorted by weight and then name, so pos is
					// not needed.
					Collections.sort(listContact, new Comparator<ContactData>()
					{
						@Override
						public int compare(ContactData object1, ContactData object2)
						{
							if (object1.weight.compareTo(object2.weight) == 0)
								return (object1.name.compareTo(object2.name) == 0) ? 0 : object1.name.compareTo(object2.name);
							else return object1.weight.compareTo(object2.weight);
						}
					});
				}
			}
		}
	}
}
