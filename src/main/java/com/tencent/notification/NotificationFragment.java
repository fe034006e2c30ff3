/*
 * Shows the notifications held in NotificationMonitorService's shared map as a list,
 * newest-ordered by reversing the map's iteration order. Each refreshList call rebuilds the
 * adapter's list from that map and toggles the empty view and clear-all button. Swiping an item,
 * tapping it or pressing clear-all changes the map and then calls refreshList. NotificationAdapter
 * binds each StatusBarNotification to a NotificationItemHolder. When a notification has no title
 * or text extras, extractTexts falls back to reading the strings set on its RemoteViews.
 */
package com.tencent.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.tencent.base.inject.ContentView;
import com.tencent.base.ui.HolderListAdapter;
import com.tencent.base.ui.ViewInflatingHolder;
import com.tencent.common.collection.DateFormatter;
import com.tencent.common.log.TLog;
import com.tencent.common.ui.ListEmptyView;
import com.tencent.game.pluginmanager.swipe.SwipeTouchListener;
import com.tencent.game.pluginmanager.notification.NotificationMonitorService;
import com.tencent.game.pluginmanager.notification.NotificationUtil;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.InjectView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 通知中心界面
 */
public class NotificationFragment extends BaseFragment {
    private ListEmptyView emptyView;
    private ListView listView;
    private ImageView clearAllView;

    private NotificationAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        emptyView = (ListEmptyView) view.findViewById(R.id.error_layout);
        listView = (ListView) view.findViewById(R.id.pull_2_refresh);

        View listContainer = view.findViewById(R.id.list_container);

        clearAllView = (ImageView) view.findViewById(R.id.clear_all_notification);

        if (listContainer != null)
            listContainer.setBackgroundColor(getResources().getColor(R.color.common_color_c55));

        // The adapter keeps its own list copy, so refreshList must run before the list shows
        // anything; onResume does this.
        adapter = new NotificationAdapter();
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);

        SwipeTouchListener swipeTouchListener = new SwipeTouchListener(listView, new SwipeTouchListener.DismissCallback() {
            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {

                TLog.d("NotificationFragment", "reverseSortedPositions:" + reverseSortedPositions);

                // Items are removed by index in the order given, which relies on the positions
                // being highest-first: removing a lower index first would shift every later item
                // down by one. Stale positions past the end are skipped.
                for (int position : reverseSortedPositions) {
                    List<StatusBarNotification> dataSource = adapter.getDataList();
                    TLog.d("NotificationFragment", "position:" + position + ", dataSource.size():" + dataSource.size());

                    if (position >= dataSource.size()) {
                        TLog.w("NotificationFragment", "position large than datasource size");
                        continue;
                    }
                    StatusBarNotification sbn = dataSource.get(position);

                    if (sbn == null) {
                        TLog.e("NotificationFragment", "pos;" + position + ", sbn:" + sbn);
                        return;
                    }
                    // The adapter's list is trimmed at once so later positions in this loop still
                    // match. The service map is the source refreshList reads afterwards.
                    dataSource.remove(position);
                    boolean ret = NotificationMonitorService.removeNotification(sbn);

                    TLog.i("NotificationFragment", "pos:" + position + ", count:" + adapter.getCount() + ", removed:" + ret);
                }

                refreshList();
            }
        });
        listView.setOnTouchListener(swipeTouchListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatusBarNotification sbn = (StatusBarNotification) parent.getAdapter().getItem(position);
                if (sbn != null) {
                    PendingIntent pendingIntent = sbn.getNotification().contentIntent;
                    // Only notifications with a content intent react to a tap. Taps on the others
                    // do nothing and the item stays.
                    if (pendingIntent != null) {
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        } finally {

                            // Runs in finally, so the item is dropped from the service and the
                            // list even when the intent was already cancelled.
                            boolean ret = NotificationMonitorService.removeNotification(sbn);

                            TLog.i("NotificationFragment", "removed:" + ret);
                            refreshList();
                        }

                    }
                }
            }
        });

        listView.setOnScrollListener(swipeTouchListener.createScrollListener());

        emptyView.setState(ListEmptyView.STATUS_EMPTY);

        clearAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the service's shared map in place. The following refresh then finds no
                // items and switches to the empty state.
                Map<String, StatusBarNotification> noticeMap = NotificationMonitorService.getNotificationMap();
                noticeMap.clear();
                refreshList();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, so changes the service made while the fragment was
        // hidden appear.
        refreshWithAllReadText();
    }

    private void refreshWithAllReadText() {
        refreshList();
        emptyView.setEmptyText("太棒啦,消息已全部阅读完");
    }

    private void refreshList() {
        Collection<StatusBarNotification> list = getNotifications();
        // Copies the live map values into a new list, so reversing here and removing on swipe
        // never touch the map's view directly.
        List<StatusBarNotification> dataList = new ArrayList<>(list);
        Collections.reverse(dataList);

        // With nothing left, the ongoing notification with id 10002 is cancelled and clear-all is
        // hidden behind the empty view.
        if (dataList.isEmpty()) {
            TLog.d("NotificationFragment", "cancel notification");
            NotificationUtil.cancelNotification(10002);
            clearAllView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            clearAllView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        adapter.setDataList(dataList);
    }

    private Collection<StatusBarNotification> getNotifications() {
        Map<String, StatusBarNotification> noticeMap = NotificationMonitorService.getNotificationMap();
        // A live view of the service's map, not a snapshot, so callers must copy it before
        // changing order or contents.
        return noticeMap.values();
    }


    public class NotificationAdapter extends HolderListAdapter<NotificationItemHolder, StatusBarNotification> {

        @Override
        protected boolean useGroupForHolder() {
            return true;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void bindView(NotificationItemHolder holder, StatusBarNotification obj, int index) {
            // The icon is taken from the posting app through NotificationUtil with the hosting
            // activity as context.
            holder.icon.setImageBitmap(NotificationUtil.getIconBitmap(getActivity(), obj));

            CharSequence title = NotificationUtil.getExtraText(obj, Notification.EXTRA_TITLE);
            CharSequence text = NotificationUtil.getExtraText(obj, Notification.EXTRA_TEXT);

            final Notification notification = obj.getNotification();

            // The RemoteViews fallback is used only when both extras are empty. Its first string
            // becomes the title and its second the text. With one string, the text is cleared. A
            // null or empty result leaves both as they were.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
                List<String> contents = extractTexts(notification);
                if (contents != null && contents.size() > 0) {
                    title = contents.get(0);
                    if (contents.size() > 1)
                        text = contents.get(1);
                    else
                        text = null;
                }
            }

            TLog.d("NotificationFragment", obj.getPackageName() + ", title:" + title + ", text:" + text);
            holder.title.setText(title);
            holder.content.setText(text);

            String whenStr = "";
            // Posts from today show only a time. Older ones show date and time.
            if (DateUtils.isToday(obj.getPostTime())) {
                whenStr = DateFormatter.formatTime(obj.getPostTime());
            } else {
                whenStr = DateFormatter.formatDateTime(obj.getPostTime());
            }
            holder.when.setText(whenStr);
        }
    }

    /**
     * The row layout is named by ContentView, and the InjectView fields below are bound from its
     * view ids.
     */
    @ContentView(R.layout.listitem_notification)
    public static class NotificationItemHolder extends ViewInflatingHolder {
        @InjectView(R.id.icon)
        public ImageView icon;

        @InjectView(R.id.title)
        public TextView title;

        @InjectView(R.id.content)
        public TextView content;

        @InjectView(R.id.when)
        public TextView when;

        public NotificationItemHolder(ViewGroup itemView) {
            super(itemView);
        }
    }

    /**
     * Returns null when the notification has no RemoteViews at all. Otherwise it returns a list
     * that may be empty or partial.
     */
    public static List<String> extractTexts(Notification notification) {
        List<String> resultList = null;
        RemoteViews remoteViews = null;
        // On API 16 and above the expanded view is preferred because it usually carries more text.
        // Otherwise, or if it is null, the collapsed contentView is used.
        if (android.os.Build.VERSION_CODES.JELLY_BEAN <= android.os.Build.VERSION.SDK_INT)
            remoteViews = notification.bigContentView;

        if (remoteViews == null) remoteViews = notification.contentView;

        if (remoteViews != null) {
            resultList = new ArrayList<String>();
            List<Parcelable> actions = null;
            try {
                // Read the text actions of the RemoteViews through its private action list
                Field actionsField = remoteViews.getClass().getDeclaredField("mActions");
                actionsField.setAccessible(true);
                // Reads the private action list of RemoteViews by reflection. Any failure here or
                // while parsing is caught below, and the strings gathered so far are returned.
                actions = (ArrayList) actionsField.get(remoteViews);

                for (Parcelable action : actions) {
                    // Each action is written to a fresh Parcel and read back field by field from
                    // position 0. The finally block recycles the parcel even when continue skips
                    // the action.
                    Parcel parcel = Parcel.obtain();
                    try {
                        action.writeToParcel(parcel, 0);
                        parcel.setDataPosition(0);
                        int tag = parcel.readInt();
                        // Actions whose leading int is not 2 are skipped. For the rest, the next
                        // int is passed over before the method name is read.
                        if (tag != 2) continue;

                        parcel.readInt();
                        String methodName = parcel.readString();

                        if (null == methodName) {
                            continue;
                        }
                        String resultString = null;
                        if (methodName.equals("setText")) {
                            parcel.readInt();
                            // The int skipped before the value is read is passed over unread. The
                            // CharSequence is trimmed, so a value of "  Hi " is stored as "Hi".
                            resultString = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString().trim();
                            resultList.add(resultString);
                        } else if (methodName.equals("setTime")) {
                            parcel.readInt();
                            // The long is read as epoch milliseconds and formatted in 12-hour
                            // style, for example 14:05 becomes "2:05 PM" in an English locale.
                            resultString = new SimpleDateFormat("h:mm a").format(new Date(parcel.readLong()));
                            resultList.add(resultString);
                        }
                    } finally {
                        parcel.recycle();
                    }
                }
            } catch (Exception e) {
                Log.e("NotificationClassifier", e.toString());
            }

        }

        return resultList;
    }
}
