package com.tencent.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.base.inject.ContentView;
import com.tencent.base.ui.HolderListAdapter;
import com.tencent.base.ui.ViewInflatingHolder;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.collection.ThreadManager;
import com.tencent.common.log.TLog;
import com.tencent.common.ui.ListEmptyView;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.PermissionDialog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.InjectView;

import permissions.dispatcher.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

public class RejectRecordFragment extends BaseFragment {

    /**
     * Call this before the fragment is added, since onCreateView reads the type back from these
     * arguments; a null type is stored as phone.
     */
    public static void setRejectType(RejectRecordFragment fragment, RejectType rejectType) {
        Bundle arguments = new Bundle();
        if (rejectType == null) {
            rejectType = RejectType.phone;
        }
        arguments.putSerializable("rejectType", rejectType);
        fragment.setArguments(arguments);
    }

    private ListEmptyView emptyView;
    private ListView listView;
    private RejectAdapter adapter;
    private RejectType rejectType;
    private TextView summaryView;

    public void onReadContactsGranted() {
        TLog.i("RejectRecordFragment", "onReadContacts");
        reloadRecords();
    }

    public void onNeverAskAgain() {
        TLog.i("RejectRecordFragment", "onNeverAskAgain");
        reloadRecords();
    }

    public void onReadContactsDenied() {
        TLog.i("RejectRecordFragment", "readContactsDenied");
        reloadRecords();
    }

    /**
     * Confirming the dialog makes the permission request through callback.proceed(). Cancelling it
     * reloads the records directly, so the list appears without contact names being resolved.
     */
    public void showContactsRationale(final PermissionRequest callback) {
        TLog.i("RejectRecordFragment", "onShowReadContactsRationale");
        PermissionDialog.show(getActivity(), "访问联系人", new PermissionDialog.PermissionDialogCallback() {
            @Override
            public void onConfirm() {
                callback.proceed();
            }

            @Override
            public void onCancel() {
                reloadRecords();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every result; the helper ignores any request code other than 9.
        ContactsPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reject_notify, container, false);
        // Must run before the click listener or reloadRecords reads rejectType. If setRejectType
        // was never called, getArguments() is null here.
        readRejectTypeArgument();
        listView = (ListView) root.findViewById(R.id.pull_2_refresh);
        emptyView = (ListEmptyView) root.findViewById(R.id.error_layout);
        summaryView = (TextView) root.findViewById(R.id.tv_reject_total);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        emptyView.setEmptyText("当前没有拦截内容");

        adapter = new RejectAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Calls open the call log through the calls MIME type. Any other type targets
                    // the com.android.mms conversation list, and a missing target app is caught
                    // and logged.
                    if (rejectType == RejectType.phone){
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setType("vnd.android.cursor.dir/calls");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        (getActivity()).startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClassName("com.android.mms", "com.android.mms.ui.ConversationList");
                        (getActivity()).startActivity(intent);
                    }
                } catch (Throwable throwable) {
                    TLog.e("RejectRecordFragment", "", throwable);
                }
            }
        });
        return root;
    }

    private void readRejectTypeArgument() {
        rejectType = (RejectType) getArguments().getSerializable("rejectType");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the phone list needs contact names, so only it asks for READ_CONTACTS. The request
        // runs on every resume; when the permission is already granted, the helper reloads
        // straight away.
        if (rejectType == RejectType.phone) {
            ContactsPermissionHelper.requestContactsPermission(this);
        } else {
            reloadRecords();
        }
    }

    protected void reloadRecords() {
        ThreadManager.getInstance().postWithPriority(new Runnable() {
            @Override
            public void run() {
                int rejectCount = 0;
                int totalCount = 0;
                final List entryList = new ArrayList();
                // The notify type builds no entries and leaves both counts at zero, so its screen
                // shows the empty view and zeros.
                switch (rejectType) {
                    case phone:
                        List<RejectedPhone> rejectPhones = RejectManager.getInstance(getContext()).getRejectedPhones();
                        if (rejectPhones != null) {
                            for (RejectedPhone rejectedPhone : rejectPhones) {
                                RejectEntry entry = new RejectEntry();
                                String name;
                                // The name shows the contact when there is one and the number
                                // otherwise; the content always holds the number.
                                if (TextUtils.isEmpty(rejectedPhone.f_username)) {
                                    name = rejectedPhone.f_phone_number;
                                } else {
                                    name = rejectedPhone.f_username;
                                }
                                entry.name = name;
                                entry.time = RejectManager.formatRejectTime(rejectedPhone.f_phone_time);
                                entry.content = rejectedPhone.f_phone_number;
                                entryList.add(entry);
                            }
                        }
                        rejectCount = RejectManager.getInstance(getContext()).getTodayPhoneRejectCount();
                        totalCount = RejectManager.getInstance(getContext()).getPhoneRejectCount();
                        break;
                    case message:
                        List<RejectedMessage> messages = RejectManager.getInstance(getContext()).getRejectedMessages();
                        if (messages != null) {
                            for (RejectedMessage message : messages) {
                                RejectEntry entry = new RejectEntry();
                                if (TextUtils.isEmpty(message.f_username)) {
                                    entry.name = message.f_phone_number;
                                } else {
                                    // A message from a known contact shows as the name followed by
                                    // the number in parentheses; the content is the message text.
                                    entry.name = message.f_username + "(" + message.f_phone_number + ")";
                                }
                                entry.time = RejectManager.formatRejectTime(message.f_msg_time);
                                entry.content = message.f_msg_str;
                                entryList.add(entry);
                            }
                        }
                        rejectCount = RejectManager.getInstance(getContext()).getTodayMessageRejectCount();
                        totalCount = RejectManager.getInstance(getContext()).getMessageRejectCount();
                        break;
                    case notify:
                        break;
                }
                // The counts are copied into final locals so the main-thread runnable can read
                // them.
                final int todayRejects = rejectCount;
                final int totalRejects = totalCount;
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Both counts are wrapped in font tags with color fbbf43, and
                        // Html.fromHtml turns the markup into styled text for the summary.
                        summaryView.setText(Html.fromHtml("今日为您拦截" + "" + "<font color='#fbbf43'>" + todayRejects + "</font>" +
                                "" + "，共累计<font color='#fbbf43'>" + totalRejects + "</font>" + ""));
                        adapter.setDataList(entryList);
                        if (entryList.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // Setting STATUS_EMPTY on every reload keeps the empty view in its
                        // no-content state whenever it is shown.
                        emptyView.setStatus(ListEmptyView.STATUS_EMPTY);
                    }
                });
            }
        }, 0);
    }

    public class RejectAdapter extends HolderListAdapter<RejectItemHolder, RejectEntry> {

        public RejectAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public void bindView(RejectItemHolder holder, RejectEntry item, int position) {
            if (getCount() < position)
                return;
            setIconVisible(item, holder.appIcon);
            holder.nameView.setText(item.name);
            holder.timeView.setText(item.time);
            holder.memoView.setText(item.content);
        }

        /**
         * The app icon is shown only for the notify type; phone and message rows hide it.
         */
        private void setIconVisible(RejectEntry item, ImageView icon) {
            if (rejectType == RejectType.notify) {
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        }

        @Override
        protected boolean useGroupForHolder() {
            return true;
        }
    }

    /**
     * Row views are injected by id from layout_reject_item and filled by RejectAdapter.bindView.
     */
    @ContentView(R.layout.layout_reject_item)
    public static class RejectItemHolder extends ViewInflatingHolder {
        @InjectView(R.id.tv_name)
        TextView nameView;

        @InjectView(R.id.tv_time)
        TextView timeView;

        @InjectView(R.id.tv_memo)
        TextView memoView;

        @InjectView(R.id.app_icon)
        ImageView appIcon;

        public RejectItemHolder(ViewGroup parent) {
            super(parent);
        }
    }

    /**
     * Passed through intents and fragment arguments as a Serializable under "rejectType";
     * reloadRecords builds no data for notify.
     */
    public enum RejectType {
        phone, message, notify
    }

    /**
     * A display-ready row: the name, the time already formatted, and the content, which is the
     * number for calls and the message text for messages.
     */
    public static class RejectEntry {
        public String name;
        public String time;
        public String content;
    }
}
