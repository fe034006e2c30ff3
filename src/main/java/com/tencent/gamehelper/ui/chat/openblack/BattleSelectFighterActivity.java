/*
 * Lets the user pick one teammate from a paged list of group members and returns the chosen role
 * id as the activity result. Pages come from GroupOnlinesNetScene and accumulate in allContacts.
 * filterContacts copies the entries that match the search box into displayList, which
 * ContactAdapter renders. Scrolling until the footer shows loads the next page while more are
 * expected. A row tap or its checkbox sets selectedRoleId, which drives the check marks and the
 * confirm button.
 */
package com.tencent.gamehelper.ui.chat.openblack;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.GroupOnlinesNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.LoadingFooterView;
import com.tencent.gamehelper.view.commonheader.CommonLeftView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择替换的队友
 */
public class BattleSelectFighterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Injected by ViewInjector in initViews, so these are null until that call.
     */
    @InjectView(R.id.et_search)
    private EditText searchEdit;

    @InjectView(R.id.funcation)
    private TextView confirmButton;

    @InjectView(R.id.lv_members)
    private ListView listView;

    /**
     * Paging state: hasMore stays true while pages come back non-empty, pageIndex is the last page
     * requested, and loading blocks overlapping requests.
     */
    private boolean hasMore;
    private int pageIndex;
    private boolean loading;
    private LoadingFooterView footerView;
    private ContactAdapter adapter;
    /**
     * allContacts keeps every loaded page; displayList is the filtered view the adapter shows and
     * is rebuilt on each filter.
     */
    private List<Contact> allContacts = new ArrayList<>();
    private List<Contact> displayList = new ArrayList<>();
    private RoleFriendShip roleFriendShip;
    /**
     * Role id of the chosen teammate; 0 means nothing is selected.
     */
    private long selectedRoleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_members);
        // Views must exist before initData, because the load callback uses footerView, searchEdit
        // and adapter.
        initViews();
        initData();
    }

    private void initViews() {
        ViewInjector.from(this).inject();
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it again.
        int dimen = (int) getResources().getDimension(R.dimen.textsize_22px);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setBackgroundColor(0);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen);
        confirmButton.setOnClickListener(this);
        confirmButton.setText(getString(R.string.confirm));
        // Disabled until a teammate is selected.
        confirmButton.setEnabled(false);
        findViewById(R.id.back).setOnClickListener(this);
        searchEdit.addTextChangedListener(textWatcher);
        footerView = new LoadingFooterView(getApplicationContext());
        footerView.setVisibility(View.GONE);
        // The footer is added before setAdapter, an order older ListView implementations require.
        listView.addFooterView(footerView);
        View emptyView = getLayoutInflater().inflate(R.layout.layout_search_member_empty, null);
        emptyView.setVisibility(View.GONE);
        listView.setEmptyView(emptyView);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setOnScrollListener(scrollListener);
        listView.requestFocus();
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
    }

    private void initData() {
        // Pages are numbered from 1.
        pageIndex = 1;
        roleFriendShip = (RoleFriendShip) getIntent().getSerializableExtra("CHAT_ROLE_FRIEND_SHIP");
        loadContacts();
    }

    private void loadContacts() {
        // Set before sending so the scroll listener cannot start a second request while this one
        // is pending.
        loading = true;
        GroupOnlinesNetScene groupOnlinesNetScene = new GroupOnlinesNetScene(roleFriendShip, pageIndex);
        groupOnlinesNetScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int errSubCode, final String errMsg, final JSONObject responseData, Object callbackObject) {
                // The result is handled on the UI thread because it touches the footer, the
                // adapter and toasts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        footerView.setVisibility(View.GONE);
                        if (errCode == 0 && errSubCode == 0) {
                            JSONObject data = responseData.optJSONObject("data");
                            if (data != null) {
                                JSONArray jsonArray = data.optJSONArray("list");
                                // Any non-empty page keeps paging on. An empty list, missing data
                                // or an error stops it. For example, if pages 1 and 2 have rows
                                // and page 3 is empty, no request follows page 3.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Contact contact = Contact.parseContact(jsonArray.optJSONObject(i));
                                        allContacts.add(contact);
                                    }
                                    // Re-filters so newly loaded contacts respect the current
                                    // search text.
                                    filterContacts();
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                            } else {
                                hasMore = false;
                            }
                        } else {
                            hasMore = false;
                            showToast("" + errMsg);
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(groupOnlinesNetScene);
    }

    private void filterContacts() {
        displayList.clear();
        String search = searchEdit.getText().toString();
        // An empty query shows everything. Otherwise a contact is kept when its user name or role
        // name contains the text as a case-sensitive substring.
        if (TextUtils.isEmpty(search)) {
            displayList.addAll(allContacts);
        } else {
            for (Contact contact : allContacts) {
                String name = contact.f_userName;
                String roleName = contact.f_roleName;
                if ((!TextUtils.isEmpty(name) && name.contains(search)) || (!TextUtils.isEmpty(roleName) && roleName.contains(search))) {
                    displayList.add(contact);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-filters after every edit, against the full loaded set.
            filterContacts();
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // With no headers, the footer's position equals the adapter count. For example, with
            // 20 rows shown the footer is position 20, so the next page loads once scrolling stops
            // with the footer visible. The count is the filtered size, so a short filtered list
            // can trigger loading early.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == adapter.getCount()) {
                if (hasMore && !loading) {
                    footerView.setVisibility(View.VISIBLE);
                    // Incremented before the request so the scene asks for the following page.
                    pageIndex++;
                    loadContacts();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.funcation:
                // Requires a selection; the id is returned even if the current filter hides that
                // contact.
                if (selectedRoleId > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("KEY_INVITE_REPLACE_TEAMMATE_NEWID", selectedRoleId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("请选择队友");
                }
                break;

            default:
                break;
        }
    }

    class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Object getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_invoke_chat_role, null, false);
            }
            CommonLeftView commonHeaderView = (CommonLeftView) ViewHolderUtil.findViewCached(convertView, R.id.common_header_view);
            CheckBox checkBox = (CheckBox) ViewHolderUtil.findViewCached(convertView, R.id.checkBox);
            ImageView iv_state = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.iv_state);
            Contact contact = displayList.get(position);
            RoleInfo roleInfo = RoleInfo.fromContact(contact);
            commonHeaderView.bind(BattleSelectFighterActivity.this, roleInfo);
            int resID;
            // Online status codes 1 to 4 each map to their own drawable; any other value uses the
            // offline drawable.
            switch (contact.f_onlineStatus) {
                case 1:
                    resID = R.drawable.contact_moblie_online;
                    break;
                case 2:
                    resID = R.drawable.contact_chatting;
                    break;
                case 3:
                    resID = R.drawable.contact_game_online;
                    break;
                case 4:
                    resID = R.drawable.contact_gaming;
                    break;
                default:
                    resID = R.drawable.contact_offline;
                    break;
            }
            iv_state.setImageResource(resID);

            // The checked state is set both ways because rows are recycled; selection is keyed by
            // role id, so it survives filtering and paging.
            if (selectedRoleId == contact.f_roleId) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // The contact is tagged on both the checkbox and the row so the shared listener can
            // recover it.
            checkBox.setTag(R.id.contact, contact);
            checkBox.setOnClickListener(checkClickListener);

            convertView.setTag(R.id.contact, contact);
            // The row's id is replaced with tgt_id_item so the shared listener's switch can tell a
            // row tap from a checkbox tap.
            convertView.setId(R.id.tgt_id_item);
            convertView.setOnClickListener(checkClickListener);

            Role currentRole = AccountMgr.getInstance().getCurrentRole();
            // The user's own current role cannot be chosen. The enable flags are reset in the else
            // branch for recycled rows.
            if (currentRole != null && contact.f_roleId == currentRole.f_roleId) {
                convertView.setEnabled(false);
                checkBox.setEnabled(false);
            } else {
                convertView.setEnabled(true);
                checkBox.setEnabled(true);
            }
            return convertView;
        }

        private View.OnClickListener checkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.checkBox:
                        CheckBox checkBox = (CheckBox) v;
                        Contact contact = (Contact) v.getTag(R.id.contact);
                        // A CheckBox toggles itself before onClick runs, so isChecked already
                        // shows the new state.
                        if (checkBox.isChecked()) {
                            if (contact.f_roleId != selectedRoleId) {
                                selectedRoleId = contact.f_roleId;
                                ContactAdapter.this.notifyDataSetChanged();
                            }
                            confirmButton.setEnabled(true);
                        } else {
                            // Unchecking clears the selection without a refresh, since only this
                            // box changed.
                            selectedRoleId = 0;
                            confirmButton.setEnabled(false);
                        }
                        break;
                    case R.id.tgt_id_item:
                        Contact tappedContact = (Contact) v.getTag(R.id.contact);
                        // A row tap always selects and never deselects; tapping the selected row
                        // just keeps it and re-enables confirm.
                        if (tappedContact.f_roleId != selectedRoleId) {
                            selectedRoleId = tappedContact.f_roleId;
                            ContactAdapter.this.notifyDataSetChanged();
                        }
                        confirmButton.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
