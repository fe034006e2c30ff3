/*
 * Hosts an InformationFragment for one ColumnInfo in its own screen. start packs the ColumnInfo
 * into an intent. onCreate reads it back, builds a text Channel keyed by the column id, and adds
 * the fragment with both objects as arguments. The screen closes itself when an
 * ON_CLOSE_COLUMN_INFO_DETAIL event arrives through its EventBinder, which onDestroy unbinds.
 */
package com.tencent.gamehelper.ui.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.ColumnInfo;

public class ColumnInfoDetailActivity extends BaseActivity implements EventListener {
    private ColumnInfo columnInfo;
    private EventBinder eventCenter;

    public static void start(Context context, ColumnInfo columnInfo) {
        // A null context or a null column starts nothing.
        if (context == null || columnInfo == null) {
            return;
        }

        Intent intent = new Intent(context, ColumnInfoDetailActivity.class);
        intent.putExtra("columninfo", columnInfo);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        columnInfo = (ColumnInfo) getIntent().getSerializableExtra("columninfo");
        // Without a column there is nothing to show, so the activity closes before any views or
        // bindings are created.
        if (columnInfo == null) {
            finish();
            return;
        }

        // Every channel field is a fixed value except its id, which is the column id. The fragment
        // receives the channel under the "channel" key, next to the column.
        Channel channel = new Channel();
        channel.channelName = "专栏详情";
        channel.channelId = columnInfo.f_columnId;
        channel.type = "text";
        channel.cache = true;
        channel.buttonType = 3;
        setContentView(R.layout.fragment_main_content);

        Bundle bundle = new Bundle();
        bundle.putSerializable("channel", channel);
        bundle.putSerializable("columninfo", columnInfo);

        InformationFragment informationFragment = new InformationFragment();
        informationFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the add go through even after the activity's state was
        // saved, at the cost of that fragment state not being restored.
        fragmentManager.beginTransaction()
                .add(R.id.fragment_container, informationFragment)
                .commitAllowingStateLoss();

        // Concatenating an empty string turns a null name into the text "null" instead of passing
        // null.
        setTitle(columnInfo.f_name + "");

        eventCenter = new EventBinder();
        // The binding stays in place until onDestroy calls unbindAll.
        eventCenter.bind(EventId.ON_CLOSE_COLUMN_INFO_DETAIL, this);
    }

    @Override
    protected void onDestroy() {
        // not created when the activity was started without a column
        if (eventCenter != null) {
            eventCenter.unbindAll();
        }
        super.onDestroy();
    }

    @Override
    public void eventProc(EventId id, Object param) {
        // Only the close event is handled; any other id is ignored.
        switch (id) {
            case ON_CLOSE_COLUMN_INFO_DETAIL: {
                finish();
            }
            break;
            default:
                break;
        }
    }
}
