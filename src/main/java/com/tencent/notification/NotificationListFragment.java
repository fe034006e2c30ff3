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
import com.tencent.game.pluginmanager.notification.NotificationMonitorService;
import com.tencent.game.pluginmanager.notification.NotificationUtil;
import com.tencent.game.pluginmanager.widget.SwipeDismissTouchListener;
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

public class NotificationListFragment extends BaseFragment {

    private ListView listView;
    private NotificationAdapter adapter;
    private ListEmptyView emptyView;
    private ImageView clearAllView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notification, container, false);
        emptyView = (ListEmptyView) root.findViewById(R.id.error_layout);
        listView = (ListView) root.findViewById(R.id.pull_2_refresh);
        clearAllView = (ImageView) root.findViewById(R.id.clear_all_notification);
        adapter = new NotificationAdapter();
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        // On a swipe, each dismissed position is taken out of the adapter's list and out of the
        // service. The list is then rebuilt from the service, so the service removal is what
        // lasts.
        SwipeDismissTouchListener mTouchListener = new SwipeDismissTouchListener(listView, new SwipeDismissTouchListener.DismissCallback() {
            @Override
            public void onDismiss(ListView recyclerView, int[] reverseSortedPositions) {
                TLog.d("NotificationFragment", "reverseSortedPositions:" + reverseSortedPositions);
                for (int position : reverseSortedPositions) {
                    List dataSource = adapter.getDataList();
                    TLog.d("NotificationFragment", "position:" + position + ", dataSource.size():" + dataSource.size());
                    // Positions past the end of the current list are skipped, not treated as
                    // errors; for example, position 3 with a list of size 3 is logged and ignored.
                    if (position >= dataSource.size()) {
                        TLog.w("NotificationFragment", "position large than datasource size");
                        continue;
                    }
                    final StatusBarNotification sbn = (StatusBarNotification) dataSource.get(position);
                    if (sbn == null) {
                        TLog.e("NotificationFragment", "pos;" + position + ", sbn:" + sbn);
                        // A null entry returns from the whole callback, so any later positions and
                        // the refresh at the end are not run.
                        return;
                    }
                    // Removing from the backing list changes the indices of later entries within
                    // this loop; the service removal on the next line keeps the dismissal after a
                    // refresh.
                    dataSource.remove(position);
                    boolean removed = NotificationMonitorService.removeShieldedNotification(sbn);
                    TLog.i("NotificationFragment", "pos:" + position + ", count:" + adapter.getCount() + ", removed:" + removed);
                }
                refreshNotificationList();
            }
        });
        listView.setOnTouchListener(mTouchListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatusBarNotification sBN = (StatusBarNotification) parent.getAdapter().getItem(position);
                if (sBN == null) {
                    return;
                }
                PendingIntent pendingIntent = sBN.getNotification().contentIntent;
                if (pendingIntent == null) {
                    return;
                }
                // The finally block runs whether or not send() throws CanceledException, so a
                // tapped notification is removed from the service and the list either way.
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                } finally {
                    boolean removed = NotificationMonitorService.removeShieldedNotification(sBN);
                    TLog.i("NotificationFragment", "removed:" + removed);
                    refreshNotificationList();
                }
            }
        });
        listView.setOnScrollListener(mTouchListener.makeScrollListener());
        emptyView.setStatus(ListEmptyView.STATUS_EMPTY);
        clearAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the service's map in place; the refresh then finds no data, hides this
                // button, shows the empty view and cancels notification 10002.
                NotificationMonitorService.getShieldedNotifications().clear();
                refreshNotificationList();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up notifications the service shielded while the
        // fragment was not visible.
        refreshWithAllReadText();
    }

    private void refreshWithAllReadText() {
        refreshNotificationList();
        emptyView.setEmptyText("太棒啦,消息已全部阅读完");
    }

    private void refreshNotificationList() {
        // The values are copied into a new list before reversing, so the service's own collection
        // keeps its order. For example, iteration order A, B, C is shown as C, B, A.
        Collection<StatusBarNotification> data = getShieldedNotifications();
        List dataList = new ArrayList(data);
        Collections.reverse(dataList);

        if (dataList.isEmpty()) {
            TLog.d("NotificationFragment", "cancel notification");
            // With an empty list, notification id 10002 is cancelled through NotificationUtil on
            // every such refresh.
            NotificationUtil.cancelNotification(10002);
            clearAllView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            clearAllView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        adapter.setDataList(dataList);
    }

    private Collection<StatusBarNotification> getShieldedNotifications() {
        return NotificationMonitorService.getShieldedNotifications().values();
    }

    public class NotificationAdapter extends HolderListAdapter<NotificationViewHolder, StatusBarNotification> {

        /**
         * Uses EXTRA_TITLE and EXTRA_TEXT first. Only when both are empty does it parse the
         * RemoteViews texts, taking the first as the title and the second, if there is one, as the
         * content. The post time uses formatTime for today and formatDate for earlier days.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void bindView(NotificationViewHolder holder, StatusBarNotification sBN, int pos) {
            holder.icon.setImageBitmap(NotificationUtil.loadAppIcon(NotificationListFragment.this.getActivity(), sBN));
            CharSequence title = NotificationUtil.getNotificationText(sBN, Notification.EXTRA_TITLE);
            CharSequence content = NotificationUtil.getNotificationText(sBN, Notification.EXTRA_TEXT);

            List<String> texts = null;
            Notification notification = sBN.getNotification();
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                texts = getNotificationTexts(notification);
                // For texts ["A"], the title becomes A and the content becomes null. A null or
                // empty result leaves the empty title and content as they were.
                if (texts != null && texts.size() > 0) {
                    title = texts.get(0);
                    if (texts.size() > 1) {
                        content = texts.get(1);
                    } else {
                        content = null;
                    }
                }
            }
            TLog.d("NotificationFragment", sBN.getPackageName() + ", title:" + title + ", text:" + content);

            // Null becomes an empty string, so a reused row does not keep the text of the item it
            // showed before.
            holder.title.setText(title == null ? "" : title.toString());
            holder.content.setText(content == null ? "" : content.toString());
            String time;
            if (DateUtils.isToday(sBN.getPostTime())) {
                time = DateFormatter.formatTime(sBN.getPostTime());
            } else {
                time = DateFormatter.formatDate(sBN.getPostTime());
            }
            holder.timeView.setText(time);
        }

        @Override
        protected boolean useGroupForHolder() {
            return true;
        }
    }

    /**
     * Reads the strings a notification's layout would display. It reaches the private mActions
     * list of its RemoteViews by reflection and re-parses each action from a Parcel. It prefers
     * bigContentView on API 16 and later, falling back to contentView. It returns null when
     * neither exists. Since any exception is caught and logged, it may return only the texts
     * collected before a failure.
     */
    public static List<String> getNotificationTexts(Notification notification) {
        RemoteViews views = null;
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
            views = notification.bigContentView;
        }
        if (views == null) {
            views = notification.contentView;
        }
        if (views != null) {
            List<String> text = new ArrayList<>();
            try {
                Field field = views.getClass().getDeclaredField("mActions");
                field.setAccessible(true);

                @SuppressWarnings("unchecked")
                ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(views);
                for (Parcelable p : actions) {
                    // Each action gets its own Parcel, which the finally block recycles even when
                    // a read throws or the loop continues.
                    Parcel parcel = Parcel.obtain();
                    try {
                        p.writeToParcel(parcel, 0);
                        // Rewinds to the start so the reads below follow the order in which
                        // writeToParcel wrote the action.
                        parcel.setDataPosition(0);
                        int tag = parcel.readInt();
                        // Only actions whose leading int is 2 are parsed. For those, one int is
                        // skipped before the method name string is read.
                        if (tag != 2) continue;
                        parcel.readInt();
                        String methodName = parcel.readString();
                        if (methodName == null) {
                            continue;
                        } else if (methodName.equals("setText")) {
                            // One more int is skipped before the value; the value is then read as
                            // a CharSequence and trimmed.
                            parcel.readInt();
                            String line = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString().trim();
                            text.add(line);
                        } else if (methodName.equals("setTime")) {
                            parcel.readInt();
                            // The value is read as a long of epoch milliseconds and formatted with
                            // the pattern h:mm a in the default locale and time zone; in an
                            // English locale, 14:05 gives 2:05 PM.
                            String time = new SimpleDateFormat("h:mm a").format(new Date(parcel.readLong()));
                            text.add(time);
                        }
                    } finally {
                        parcel.recycle();
                    }
                }
            } catch (Exception e) {
                // Any reflection or parcel error ends the whole loop; the texts read before it are
                // still returned.
                Log.e("NotificationClassifier", e.toString());
            }
            return text;
        }
        return null;
    }

    /**
     * Row views are injected by id from listitem_notification and filled by
     * NotificationAdapter.bindView.
     */
    @ContentView(R.layout.listitem_notification)
    public static class NotificationViewHolder extends ViewInflatingHolder {
        @InjectView(R.id.title) public TextView title;
        @InjectView(R.id.icon) public ImageView icon;
        @InjectView(R.id.content) public TextView content;
        @InjectView(R.id.when) public TextView timeView;

        public NotificationViewHolder(ViewGroup parent) {
            super(parent);
        }
    }
}
