/*
 * Holds one MSN contact's id, group, display name, uin, avatar and a required flag behind
 * IContact, as private fields with plain getters and setters.
 */
package x19.xlive.messenger.protocols.msn;

import android.graphics.drawable.Drawable;

import x19.xlive.messenger.Utils;
import x19.xlive.messenger.protocols.IContact;

public class ContactMSN implements IContact {
	private String group, name, uin;
	private int id;
	/**
	 * Starts false and changes only through setRequired.
	 */
	private boolean required = false;
	private Drawable avatar;
	/**
	 * Leaves id at 0, required false and the string and avatar fields null until setters fill
	 * them.
	 */
	public ContactMSN() {
		
	}
	/**
	 * Sets every field except required, which stays false until setRequired is called.
	 */
	public ContactMSN(int id, String group, String name, String uin, Drawable avatar) {
		this.group = group;
		this.name = name;
		this.id = id;
		this.uin = uin;
		this.avatar = avatar;
	}
	@Override
	public void setId() {
		this.id = id;
	}
	@Override
	public int getId() {
		return id;
	}
	@Override
	public void setRequired(boolean required) {
		this.required = required;	
	}
	@Override
	public boolean getRequired() {
		return required;
	}
	@Override
	public void setUin() {
		this.uin = uin;
	}
	@Override
	public String getUin() {
		return uin;
	}
	@Override
	public void setGroup(String group) {
		this.group = group;
	}
	@Override
	public String getGroup() {
		return group;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setAvatar(Drawable avatar) {
		this.avatar = avatar;	
	}
	@Override
	public Drawable getAvatar() {
		return avatar;
	}
	@Override
	public Utils.VisibleStatus getVisibility() {
		return null;
	}
	
}
