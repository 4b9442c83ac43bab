/*
 * Holds one roster entry, storing the constructor's id, group, UIN, name and authorization flag as
 * given; the visible status is set separately.
 */
package x19.xlive.messenger.protocols.icq;

import x19.xlive.messenger.Utils;

public class ContactICQ {
	int id;
	String uin;
	int group;
	String name;
	boolean isNeedAuth;
	/**
	 * Stays null until setVisibleStatus is called, since the constructor does not set it.
	 */
	Utils.VisibleStatus visStatus;
	
	public ContactICQ(int id, int group, String uin, String name, boolean isNeedAuth) {
		super();
		this.id = id;
		this.uin = uin;
		this.group = group;
		this.name = name;
		this.isNeedAuth = isNeedAuth;
	}
	
	public void setVisibleStatus(Utils.VisibleStatus vis) {
		visStatus = vis;
	}
}
