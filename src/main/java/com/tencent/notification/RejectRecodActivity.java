package com.tencent.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class RejectRecodActivity extends BaseActivity {

    public static void startPhoneRejectList(Context context) {
        launchRejectList(context, RejectRecordFragment.RejectType.phone);
    }

    public static void startMessageRejectList(Context context) {
        launchRejectList(context, RejectRecordFragment.RejectType.message);
    }

    private static void launchRejectList(Context context, RejectRecordFragment.RejectType type) {
        Intent intent = new Intent(context, RejectRecodActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("rejectType", type);
        context.startActivity(intent);
    }

    private RejectRecordFragment.RejectType rejectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject);
        RejectRecordFragment rejectRecordFragment = new RejectRecordFragment();
        // The type goes into the fragment's arguments before the transaction. The fragment reads
        // it back in onCreateView, and setRejectType turns a null type into phone.
        RejectRecordFragment.setRejectType(rejectRecordFragment, (RejectRecordFragment.RejectType) getIntent().getExtras().getSerializable("rejectType"));
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.main_content, rejectRecordFragment);
        transaction.commit();
        if(getIntent() != null && getIntent().getExtras() != null){
            rejectType = (RejectRecordFragment.RejectType)getIntent().getExtras().getSerializable("rejectType");
        }
        // Sets the title from the type read back out of the same extra; each of the three enum
        // values has its own title.
        switch (rejectType){
            case phone:
                setTitle("屏蔽手机来电");
                break;
            case message:
                setTitle("屏蔽手机短信");
                break;
            case notify:
                setTitle("软件通知屏蔽");
                break;
        }
    }
}
