/*
 * A mutable contact record for the MSN service, kept behind the IContact getters and setters,
 * holding an id, group, identifier, display name and avatar, plus a required flag that starts
 * false and changes only through setRequired.
 */
package x19.xlive.messenger.services.msn;

import android.graphics.drawable.Drawable;

import x19.xlive.Utils;
import x19.xlive.messenger.services.IContact;

public class ContactMSN implements IContact {
    private int id;
    private String group;
    private String uin;
    private String name;
    private Drawable avatar;
    private boolean required = false;

    public ContactMSN(){}
    /**
     * Arguments arrive in the order id, group, name, uin, avatar, so the name comes before the
     * uin; swapping them would store the display name as the identifier.
     */
    public ContactMSN(int id, String group, String name, String uin, Drawable avatar) {
        this.group = group;
        this.name = name;
        this.id = id;
        this.uin = uin;
        this.avatar = avatar;
    }

    @Override
    public void setId(){
        id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * A plain flag store; getRequired is the only thing in this class that reads it back.
     */
    @Override
    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public boolean getRequired() {
        return required;
    }

    @Override
    public void setUin(){
        uin = uin;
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
