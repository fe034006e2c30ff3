/*
 * Backs a list for picking group members to mention: rows are either contacts (Contact or
 * AppContact) with a checkbox, or section titles. Selections live in selectedMap keyed by user id,
 * and bindContactView redraws every checkbox from that map rather than from recycled view state.
 * Tapping a row flips its checkbox. The checkbox's change listener then enforces the maxMembers
 * cap, updates the map, informs the SelectionListener and rebinds the list. Users already in the
 * group, plus any passed to addDisabledUserIds, are shown unchecked and cannot be selected. When
 * the cap is hit, a limit dialog shows and is dismissed 2 seconds later on the PushManager
 * handler.
 */
package com.tencent.gamehelper.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.appcompat.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.view.commonheader.CommonLeftView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 提及群成员adapter
 *
 */
public class InvokeMemberAdapter extends BaseAdapter {

    private final String userTypeKey = "USER";
    private final String roleTypeKey = "ROLE";
    private Context context;
    private List<Object> items;
    private SelectionListener selectionListener;
    private Dialog limitDialog;
    private Handler handler;
    /**
     * Selected contacts keyed by f_userId; a repeated id overwrites the earlier entry, so one user
     * counts once toward maxMembers.
     */
    private Map<Long, Object> selectedMap;
    /**
     * Selection cap, read from the INVOKE_GROUP_MAX_MEMBERS preference in the constructor.
     */
    private int maxMembers;
    /**
     * Ids whose rows are shown disabled and unchecked; starts with the group's current members.
     */
    private List<Long> disabledUserIds;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Blocks a new check once the map already holds maxMembers entries. For example, with
            // a cap of 5 and 5 selected, checking a sixth box reverts it and shows the dialog.
            // Unchecking always goes to the else branch.
            if (selectedMap.size() == maxMembers && isChecked) {
                limitDialog.show();
                // The listener is detached while the box is forced back to unchecked, so the
                // revert does not re-enter this method and remove an entry.
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(false);
                buttonView.setOnCheckedChangeListener(this);
                // Auto-dismisses the limit dialog after 2000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        limitDialog.dismiss();
                    }
                }, 2000);
            } else {
                long userId = 0;
                // The tag is the row's item, set in bindContactView; userId stays 0 for any other
                // type.
                Object object = buttonView.getTag();
                if (object instanceof Contact) {
                    userId = ((Contact) object).f_userId;
                } else if (object instanceof AppContact) {
                    userId = ((AppContact) object).f_userId;
                }
                if (isChecked) {
                    selectedMap.put(userId, object);
                } else {
                    selectedMap.remove(userId);
                }

                // The third argument is true here and false from removeSelected, so the listener
                // can tell user toggles from programmatic removals.
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(object, isChecked, true);
                }
                // Rebinds all rows so every checkbox is redrawn from selectedMap.
                notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's checkbox comes from the tag set in bindContactView; only enabled rows get
            // this listener, and those rows always carry the tag.
            CheckBox checkBox = (CheckBox) v.getTag(R.id.checkbox);
            // At the cap, tapping an unchecked row only shows the dialog, and only if it is not
            // already showing. Otherwise the toggle goes through setChecked and therefore through
            // checkedChangeListener.
            if (selectedMap.size() == maxMembers && (!checkBox.isChecked())) {
                if (!limitDialog.isShowing()) {
                    limitDialog.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            limitDialog.dismiss();
                        }
                    }, 2000);
                }
            } else {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    };

    public InvokeMemberAdapter(Context context, List<Object> items, long groupId) {
        this.context = context;
        this.items = items;
        limitDialog = new Dialog(this.context, com.tencent.gamehelper.codol.R.style.transprarent_dialog);
        limitDialog.setContentView(com.tencent.gamehelper.codol.R.layout.dialog_limit_alert);
        handler = PushManager.getInstance().getHandler();
        selectedMap = new HashMap<>();

        maxMembers = GlobalPreferences.getInstance().getInt("INVOKE_GROUP_MAX_MEMBERS");
        disabledUserIds = new ArrayList<>();
        // Current members of the group are added to the disabled ids, so their rows cannot be
        // selected.
        List<Contact> list = ContactManager.getInstance().getAllMembersByGroupId(groupId);
        if (list != null && list.size() > 0) {
            for (Contact contact : list) {
                disabledUserIds.add(contact.f_userId);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        // Contacts of either model use view type 0; anything else, such as section title strings,
        // uses type 1, matching the two types in getViewTypeCount.
        if (object instanceof Contact || object instanceof AppContact) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                convertView = bindContactView(convertView, position);
                break;
            case 1:
                convertView = bindTitleView(convertView, position);
                break;
        }
        return convertView;
    }

    private View bindContactView(View cellView, int position) {
        if (cellView == null) {
            cellView = LayoutInflater.from(context).inflate(com.tencent.gamehelper.codol.R.layout.item_invoke_chat_role, null, false);
        }
        CommonLeftView commonLeftView = (CommonLeftView) cellView.findViewById(com.tencent.gamehelper.codol.R.id.common_header_view);
        CheckBox cbSelected = (CheckBox) cellView.findViewById(com.tencent.gamehelper.codol.R.id.checkBox);
        View viewState = cellView.findViewById(com.tencent.gamehelper.codol.R.id.iv_state);
        viewState.setVisibility(View.INVISIBLE);
        Object object = getItem(position);
        long userId = 0;
        if (object instanceof Contact) {
            Contact contact = (Contact) object;
            RoleInfo roleInfo = RoleInfo.fromContact(contact);
            commonLeftView.bind(context, roleInfo);
            commonLeftView.setAvatarClickable(false);
            userId = contact.f_userId;
        } else if (object instanceof AppContact) {
            AppContact appContact = (AppContact) object;
            RoleInfo roleInfo = RoleInfo.fromAppContact(appContact);
            commonLeftView.bind(context, roleInfo);
            commonLeftView.setAvatarClickable(false);
            userId = appContact.f_userId;
        }
        // Detaching the listener first stops setChecked on a recycled view from firing a selection
        // change for the previous row's item.
        cbSelected.setOnCheckedChangeListener(null);
        // Disabled users render unchecked even if they are in selectedMap.
        if (selectedMap.containsKey(userId) && !disabledUserIds.contains(userId)) {
            cbSelected.setChecked(true);
        } else {
            cbSelected.setChecked(false);
        }
        if (disabledUserIds.contains(userId)) {
            cbSelected.setEnabled(false);
            cellView.setEnabled(false);
            // Disabled rows lose the checkbox tag and the click listener, so taps on them do
            // nothing.
            cellView.setTag(R.id.checkbox, null);
            cellView.setOnClickListener(null);
        } else {
            cbSelected.setEnabled(true);
            cellView.setEnabled(true);
            cellView.setTag(R.id.checkbox, cbSelected);
            cellView.setOnClickListener(clickListener);
        }
        cbSelected.setTag(object);
        // The listener is reattached last, after the checked state and the tag are set.
        cbSelected.setOnCheckedChangeListener(checkedChangeListener);
        return cellView;
    }

    private View bindTitleView(View cellView, int position) {
        if (cellView == null) {
            cellView = LayoutInflater.from(context).inflate(com.tencent.gamehelper.codol.R.layout.item_contact_title, null, false);
        }
        Object object = getItem(position);
        TextView titleView = (TextView) cellView.findViewById(com.tencent.gamehelper.codol.R.id.tv_title);
        TextView tipsView = (TextView) cellView.findViewById(com.tencent.gamehelper.codol.R.id.tv_tips);
        if (object != null) {
            String title = object.toString();
            titleView.setText(title);
            // The tips line shows only for a String item equal to the game_friends resource text.
            if (context.getString(com.tencent.gamehelper.codol.R.string.game_friends).equals(title) && (object instanceof String)) {
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.GONE);
            }
        }
        return cellView;
    }

    /**
     * Removes a selection from outside the list. The listener hears isChecked false, with the
     * third argument false, before the map entry is removed. Items without a positive user id are
     * ignored.
     */
    public void removeSelected(Object contact) {
        long userId = 0;
        if (contact instanceof Contact) {
            userId = ((Contact) contact).f_userId;
        } else if (contact instanceof AppContact) {
            userId = ((AppContact) contact).f_userId;
        }
        if (userId > 0) {
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(contact, false, false);
            }
            selectedMap.remove(userId);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds ids to the disabled set without rebinding, so rows change on the next bind; null or
     * empty input is ignored.
     */
    public void addDisabledUserIds(List<Long> users) {
        if (users == null || users.size() == 0) {
            return;
        }
        disabledUserIds.addAll(users);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface SelectionListener {
        void onSelectionChanged(Object contact, boolean isChecked, boolean isEmpty);
    }
}
