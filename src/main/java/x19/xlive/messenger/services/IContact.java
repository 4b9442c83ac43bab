/*
 * Contract for a contact entry: identifier, display name, numeric id, avatar, group, a required
 * flag, and a visibility status from Utils.
 */
package x19.xlive.messenger.services;

import android.graphics.drawable.Drawable;

import x19.xlive.Utils;

public interface IContact {
	
	void setUin();
	String getUin();
	
	void setName(String name);
	String getName();
	
	void setId();
	int getId();
	
	void setAvatar(Drawable avatar);
	Drawable getAvatar();
	
	void setGroup(String group);
	String getGroup();
	
	boolean getRequired();
	void setRequired(boolean required);
	
	Utils.VisibleStatus getVisibility();
}
