/*
 * Shows one expandable contact list per messaging service inside a view flipper, and a horizontal
 * swipe moves between them. addService builds each list with its adapter and appends the list, the
 * adapter and the flipper child in the same order, so index i refers to the same service in all
 * three. The RingList cursor on adapters tracks which one is showing. Per-service updates are
 * routed by service id through getAdapter, while group collapse state is read from and written
 * back to the ContactList given to setContactList. The listener setters and initCollapseListener
 * only touch lists that already exist, so they must be called after the addService calls.
 */
package x19.xlive.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ViewFlipper;

import java.util.LinkedList;

import x19.xlive.Log;
import x19.xlive.R;
import x19.xlive.Utils;
import x19.xlive.XException;
import x19.xlive.gui.adapters.ContactListAdapter;
import x19.xlive.gui.adapters.IContactsAdapter;
import x19.xlive.gui.adapters.ListContactsAdapter;
import x19.xlive.messenger.ContactList;
import x19.xlive.messenger.services.IMService;
import x19.xlive.messenger.settings.Settings;

public class ContactListView extends ViewFlipper {

    ContactList contactList;
    protected static final String TAG = "ContactListView";
    Context context;
    RingList<ExpandableListView> lists;
    RingList<IContactsAdapter> adapters;
    ContactListAdapter curAdapter;
    /**
     * X coordinate of the last ACTION_DOWN, or of the release point of the last completed swipe;
     * onTouchEvent measures the horizontal drag from it.
     */
    float fromPosition;
    /**
     * Minimum horizontal travel in pixels between press and release that counts as a swipe to the
     * neighbouring service list.
     */
    float MOVE_LENGTH = 150;
    /**
     * Receives the id of the service whose list a swipe has just shown; it must be set before any
     * swipe completes, because onTouchEvent calls it without a check.
     */
    OnChangeAdapterListener onChangeAdapterListener;

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        lists = new RingList<ExpandableListView>();
        adapters = new RingList<IContactsAdapter>();

    }

    boolean blockedViews = false;

    /**
     * Any exception thrown by the framework's detach is caught and logged instead of propagating,
     * and the flipper's automatic flipping is then stopped.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            Log.e("HER ZNAET ZACHEM!!!!!!!!!!!!!!!");
            stopFlipping();
        }
    }


    public void setContactList(ContactList contactList) {
        this.contactList = contactList;
    }

    /**
     * Builds a full-size list with a transparent cache hint for the service and picks its adapter
     * by the display mode setting; ContactListAdapter also receives the window's default display.
     * The adapter's page-touch callback and the list's own touch listener both forward events to
     * onTouchEvent, so a swipe is seen wherever it starts. Both return false, so the list still
     * scrolls and handles clicks itself.
     */
    public void addService(IMService service, WindowManager window) {
        ExpandableListView listView = new ExpandableListView(context);
        listView.setLayoutParams(new ExpandableListView.LayoutParams(
                ExpandableListView.LayoutParams.FILL_PARENT,
                ExpandableListView.LayoutParams.FILL_PARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        IContactsAdapter adapter;
        // display modes 1001 and 1002 use the standard adapter
        if (Settings.DISPLAY_MODE_CONTACTS == 1001 || Settings.DISPLAY_MODE_CONTACTS == 1002){
            adapter = new ListContactsAdapter(context, service
                    .getId());
        }else{
            adapter = new ContactListAdapter(context, service
                .getId(), window.getDefaultDisplay());

        }
        listView.setAdapter(adapter);
        listView.setChildDivider(getResources().getDrawable(R.color.transparent));
        adapter.setOnTouchPageListener(new IContactsAdapter.OnTouchPageListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                return false;
            }
        });
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                return false;
            }
        });
        // These three appends must stay together, because setOnItemLongClickListener and
        // setCurAdapter pair lists, adapters and flipper children by index.
        lists.add(listView);
        adapters.add(adapter);
        this.addView(listView);
    }


    /**
     * Adapters are emptied of their contents before the ring lists are cleared, since clear()
     * walks the adapters. The cursor is reset to 0 so that the next service added becomes the
     * current one.
     */
    public void clearServices() {
        this.clear();
        lists.clear();
        adapters.clear();
        adapters.setCur(0);
        super.removeAllViews();
    }

    /**
     * Linear search by service id that returns the first matching adapter. It returns null for a
     * service that was never added, and the forwarding methods below treat that as nothing to do.
     */
    public IContactsAdapter getAdapter(int idService) {
        for (IContactsAdapter adapter : adapters) {
            if (adapter.getIdService() == idService) {
                return adapter;
            }
        }
        return null;
    }

    public void clear() {
        for (IContactsAdapter adapter : adapters) {
            adapter.clear();
        }
    }

    /**
     * In the standard list modes the list's own child click is wrapped: 0 is passed as the first
     * argument, the row id is narrowed to int, and false is returned so the list keeps its default
     * click handling. In the other mode each adapter gets the listener and handles clicks itself.
     * Only lists that exist at call time are affected.
     */
    public void setOnChildClickListener(final IContactsAdapter.OnItemClickListener onChildClickListener) {
        if(Settings.DISPLAY_MODE_CONTACTS == 1001 || Settings.DISPLAY_MODE_CONTACTS == 1002) {
            for (final ExpandableListView listView : lists) {
                listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()  {

                            @Override
                            public boolean onChildClick(
                                    ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
                                onChildClickListener.onChildClick(0, groupPosition, childPosition, (int)id);
                                return false;
                            }
                        }
                );
            }
        }else {
            for (IContactsAdapter adapter : adapters) {
                adapter.setOnChildClickListener(onChildClickListener);
            }
        }
    }

    /**
     * Adds a context-menu hook to each list, paired with the adapter at the same index. In the
     * standard modes a long press on either a group or a contact is reported, with the id taken
     * from getChildId or getGroupId. In the other mode the adapter receives the listener itself,
     * and the menu hook reports group headers only.
     */
    public void setOnItemLongClickListener(final IContactsAdapter.OnItemLongClickListener onItemLongClickListener) {
        if(Settings.DISPLAY_MODE_CONTACTS == 1001 || Settings.DISPLAY_MODE_CONTACTS == 1002) {
            for (int i=0; i<lists.size(); i++){
                final IContactsAdapter adapter = adapters.get(i);
                lists.get(i).setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // The menu info is cast to the expandable-list kind, which ExpandableListView
                    // supplies for its own rows. The packed position is then split into the row
                    // type, the group index and the child index.
                    ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
                    int type = ExpandableListView.getPackedPositionType(info.packedPosition);
                    int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
                    int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
                    int idService = adapter.getIdService();
                    if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                        int id = (int) adapter.getChildId(groupPosition, childPosition);
                        onItemLongClickListener.onItemLongClick(idService, type, groupPosition, childPosition, id);
                    } else {
                        int id = (int) adapter.getGroupId(groupPosition);
                        onItemLongClickListener.onItemLongClick(idService, type, groupPosition, childPosition, id);
                    }
                }
            });
            }
        } else {
            for (int i=0; i<lists.size(); i++){
                final IContactsAdapter adapter = adapters.get(i);
                adapter.setOnItemLongClickListener(onItemLongClickListener);
                lists.get(i).setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                                                    ContextMenu.ContextMenuInfo menuInfo) {
                        ExpandableListView.ExpandableListContextMenuInfo info =
                                (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
                        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
                        int groupPosition = ExpandableListView
                                .getPackedPositionGroup(info.packedPosition);
                        int childPosition = ExpandableListView
                                .getPackedPositionChild(info.packedPosition);
                        int idService = adapter.getIdService();
                        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                            int id = (int) adapter.getGroupId(groupPosition);
                            onItemLongClickListener.onItemLongClick(idService, type, groupPosition,
                                    childPosition, id);
                        }
                    }
                });
            }
        }
    }

    /**
     * Forwards to the adapter of the given service. Calls for a service with no list are dropped
     * silently, as they are in updateContact and in the group and delete methods below.
     */
    public void addContactView(int idService, int idGroup, int id, String name,
                               String uin, Drawable avatar, Drawable resImgStatus,
                               Drawable resImgAdv, String status,  Utils.VisibleStatus visibleStatus, int weight) {
        IContactsAdapter adapter = getAdapter(idService);
        if (adapter != null) {
            adapter.addContactView(idGroup, id, name, uin, avatar, resImgStatus,
                    resImgAdv, status, visibleStatus, weight);
        }
    }

    public void updateContact(int idService, int id, String name,
                              String uin, Drawable avatar, Drawable resImgStatus, Drawable resImgAdv,
                              String status,  Utils.VisibleStatus visibleStatus, int weight) {
        IContactsAdapter adapter = getAdapter(idService);
        if (adapter != null) {
            adapter.updateContact(id,name, uin, avatar, resImgStatus,
                    resImgAdv, status, visibleStatus, weight);
        }
    }

    /**
     * Unlike the other forwarding methods, this one does not check for null, so idService must
     * belong to a service that has been added.
     */
    public IContactsAdapter.ContactData getContactData(int idService, int id) {
        return getAdapter(idService).getContactData(id);
    }

    public void addGroupView(int idService, int idGroup, String name) {
        IContactsAdapter adapter = getAdapter(idService);
        if (adapter != null) {
            adapter.addGroupView(idGroup, name);
        }
    }

    public void renameGroupView(int idService, int idGroup, String name) {
        IContactsAdapter adapter = getAdapter(idService);
        if (adapter != null) {
            adapter.renameGroupView( idGroup, name);
        }
    }

    public void deleteGroupView(int idService,int idGroup) {
        IContactsAdapter adapter = getAdapter(idService);
        if (adapter != null) {
            adapter.removeGroupViewById(idGroup);
        }
    }

    public void deleteContactView(int idService,int id) {
        IContactsAdapter adapter = getAdapter(idService);
        if (adapter != null) {
            adapter.removeContactView(id);
        }
    }

    /**
     * For every list, collapses each group that the ContactList marks as collapsed, or every group
     * when the setting hides groups. A missing contactList ends the whole method, not just the
     * current list. A group id that the ContactList does not know is logged and skipped.
     */
    public void collapseGroups() {
        for (final ExpandableListView listView : lists) {
            for (int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
                try {
                    if (contactList == null) return;
                    int idGroup = (int) listView.getExpandableListAdapter().getGroupId(i);
                    if (contactList.getGroup(idGroup).isCollapse||!Settings.IS_SHOW_GROUPS)
                        listView.collapseGroup(i);
                } catch (XException e) {
                    Log.e("group not find");
                }
            }
        }
    }

    /**
     * Works like collapseGroups in the other direction: it expands the groups that are not marked
     * collapsed, or every group when groups are hidden, and it has the same early return and error
     * handling.
     */
    public void expandGroup() {
        for (final ExpandableListView listView : lists) {
            for (int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
                try {
                    if (contactList == null) return;
                    int idGroup = (int) listView.getExpandableListAdapter().getGroupId(i);
                    if (!Settings.IS_SHOW_GROUPS || !contactList.getGroup(idGroup).isCollapse)
                        listView.expandGroup(i);
                } catch (XException e) {
                    Log.e("group not find");
                }
            }
        }
    }

    /**
     * Tracks a horizontal swipe across any list. Example: down at x=100 and up at x=300 gives
     * 100-300=-200, which is below -150, so the previous service is shown. Down at 300 and up at
     * 100 gives 200, which is above 150, so the next service is shown. A drag of 150 px or less
     * changes nothing. The method returns false, so the event is never consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fromPosition = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:

                // Once the finger has moved more than 50 px sideways, each list is scrolled to
                // y=1; a completed swipe puts them back at 0 below.
                if (Math.abs(fromPosition - event.getX()) > 50) {
                    for (ExpandableListView view : lists) {
                        view.scrollTo(0, 1);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                float toPosition = event.getX();
                if (fromPosition - toPosition < -MOVE_LENGTH) {

                    int id = previousContactList().getIdService();
                    onChangeAdapterListener.onChange(id);
                    // The start point moves to the release point so the finished gesture is
                    // measured afresh.
                    fromPosition = event.getX();
                    for (ExpandableListView view : lists) {
                        view.scrollTo(0, 0);
                    }

                    break;
                } else if (fromPosition - toPosition > MOVE_LENGTH) {
                    int id = nextContactList().getIdService();
                    onChangeAdapterListener.onChange(id);
                    fromPosition = event.getX();
                    for (ExpandableListView view : lists) {
                        view.scrollTo(0, 0);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * With a single adapter, that adapter is returned and the flipper does not move. Otherwise the
     * next child slides in from the right and the ring cursor steps forward with it, wrapping from
     * the last service to the first. At least one service must have been added.
     */
    public IContactsAdapter nextContactList() {
        if(adapters.size()==1) return adapters.getFirst();

        this.setInAnimation(AnimationHelper.inFromRightAnimation());
        this.setOutAnimation(AnimationHelper.outToLeftAnimation());
        super.showNext();
        return adapters.next();
    }

    /**
     * Mirrors nextContactList: the view slides in from the left, and the cursor wraps from the
     * first service to the last.
     */
    public IContactsAdapter previousContactList() {
        if(adapters.size()==1) return adapters.getFirst();

        this.setInAnimation(AnimationHelper.inFromLeftAnimation());
        this.setOutAnimation(AnimationHelper.outToRightAnimation());
        super.showPrevious();
        return adapters.previous();

    }

    /**
     * Jumps straight to the service with the given id, without animation, and sets the flipper
     * child and the ring cursor to the same index. An unknown id leaves both unchanged; if ids
     * repeat, the last match wins.
     */
    public void setCurAdapter(int curIdService) {
        for (int i = 0; i < adapters.size(); i++)
            if (adapters.get(i).getIdService() == curIdService) {
                this.setInAnimation(null);
                this.setOutAnimation(null);
                super.setDisplayedChild(i);
                adapters.setCur(i);
            }
    }



    public void setOnChangeAdapterListener(OnChangeAdapterListener onChangeAdapterListener) {
        this.onChangeAdapterListener = onChangeAdapterListener;
    }

    /**
     * Call after the lists are added. When groups are hidden, taps on group headers are consumed
     * so groups cannot be toggled, and the indicator arrow is removed. Collapse and expand events
     * write back each group's isCollapse flag, which collapseGroups and expandGroup later read. A
     * collapse is recorded only while groups are shown, but an expand is always recorded.
     */
    public void initCollapseListener() {
        for (final ExpandableListView listView : lists) {
            if(!Settings.IS_SHOW_GROUPS) {
                listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        return true;
                    }
                });
                listView.setGroupIndicator(null);
            }
            listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                @Override
                public void onGroupCollapse(int groupPosition) {
                    try {
                        if (Settings.IS_SHOW_GROUPS && contactList != null) {
                            int idGroup = (int) listView.getExpandableListAdapter().getGroupId(groupPosition);
                            contactList.getGroup(idGroup).isCollapse = true;
                        }
                    } catch (XException e) {
                        ;
                    }
                }
            });
            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    try {
                        if (contactList != null) {
                            int idGroup = (int) listView.getExpandableListAdapter().getGroupId(groupPosition);
                            contactList.getGroup(idGroup).isCollapse = false;
                        }
                    } catch (XException e) {

                    }
                }
            });

        }
    }

    /**
     * Each animation slides a view horizontally by one full parent width over 350 ms, speeding up
     * as it goes. The "in" variants end at the view's resting place, and the "out" variants start
     * there.
     */
    public static class AnimationHelper {
        public static Animation inFromRightAnimation() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, +1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f
            );
            inFromRight.setDuration(350);
            inFromRight.setInterpolator(new AccelerateInterpolator());
            return inFromRight;
        }

        public static Animation outToLeftAnimation() {
            Animation outtoLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f
            );
            outtoLeft.setDuration(350);
            outtoLeft.setInterpolator(new AccelerateInterpolator());
            return outtoLeft;
        }

        public static Animation inFromLeftAnimation() {
            Animation inFromLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f
            );
            inFromLeft.setDuration(350);
            inFromLeft.setInterpolator(new AccelerateInterpolator());
            return inFromLeft;
        }

        public static Animation outToRightAnimation() {
            Animation outtoRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, +1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f
            );
            outtoRight.setDuration(350);
            outtoRight.setInterpolator(new AccelerateInterpolator());
            return outtoRight;
        }
    }

    /**
     * Called with the id of the service that a swipe brought into view; this class ignores the
     * returned flag.
     */
    public interface OnChangeAdapterListener {
        boolean onChange(int idService);
    }

    /**
     * LinkedList with a cursor that next and previous move around in a loop. Adding, removing or
     * clearing elements does not adjust cur, so callers reset it, as clearServices does.
     */
    public class RingList<E> extends LinkedList<E> {
        private static final long serialVersionUID = 1L;
        int cur = 0;

        /**
         * Advances the cursor and wraps to 0 past the last element. With 3 elements and cur at 2,
         * cur becomes 0. The list needs at least one element.
         */
        public E next() {
            if (this.size() > cur + 1) {
                return get(++cur);
            } else if (this.size() <= cur + 1) {
                cur = 0;
                return get(cur);
            }
            return null;
        }

        /**
         * Matches by reference, not by equals. An element that is not in the list sets the cursor
         * to 0.
         */
        public void setCur(E elem) {
            for (int i = 0; i < this.size(); i++) {
                if (this.get(i) == elem) {
                    cur = i;
                    return;
                }
            }
            cur = 0;
        }

        /**
         * The index is stored without a range check, so getCur throws if it lies outside the list.
         */
        public void setCur(int cur) {
            this.cur = cur;
        }

        public E getCur() {
            return this.get(cur);
        }

        /**
         * Steps back and wraps from 0 to the last index. With 3 elements and cur at 0, cur becomes
         * 2.
         */
        public E previous() {
            if (cur - 1 >= 0) {
                return get(--cur);
            } else if (cur - 1 < 0) {
                cur = this.size() - 1;
                return get(cur);
            }
            return null;
        }

    }

}
