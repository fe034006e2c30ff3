package com.tencent.gamehelper.ui.personhomepage;

import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

/**
 * Shows who follows or who visited a user's home page. The extras ("followed_or_visited": 0 for
 * followers, 1 for visitors; "userId"; "gameId") are read by VisitHistoryFragment from this
 * activity's intent.
 */
public class VisitHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_history);
        int mode = getIntent().getIntExtra("followed_or_visited", 0);
        setTitle(mode == 0 ? "关注我的人" : "最近访客");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new VisitHistoryFragment()).commit();
        }
    }
}
