/*
 * Lets the user pick games from a grid and returns RESULT_OK or RESULT_CANCELED to the caller.
 * initViews binds an AddGameAdapter to gameList, wires the done button and fills the list from
 * GameManager. If GlobalConfig.gameId matches a listed game, preselectGame subscribes to it
 * through a GameSubscribeScene. The activity closes when that reply arrives, but no sooner than
 * 1.5 seconds after the instance was created. The adapter's selection count decides whether the
 * done button and back press report success.
 */
package com.tencent.gamehelper.ui.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.GameSubscribeScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.adapter.AddGameAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameSelectActivity extends BaseActivity {
    private GridView gridView;
    private AddGameAdapter adapter;
    /**
     * The adapter is given this same list instance, so loadGames fills it in place and then only
     * needs to notify the adapter.
     */
    private List<GameItem> gameList = new ArrayList<GameItem>();
    /**
     * Set when the instance is constructed; requestSelectGames measures its minimum on-screen time
     * from this moment.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Bound to the main looper so the delayed close runs on the UI thread, like the immediate
     * close path.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_select_main);
        initViews();
    }

    private void initViews() {
        setTitle("选择游戏");
        gridView = (GridView) findViewById(R.id.select_game_gridview);
        adapter = new AddGameAdapter(this, gameList);
        gridView.setAdapter(adapter);

        final TextView doneButton = (TextView) findViewById(R.id.funcation);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText("完成");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果没有选择游戏，提示用户
                if (adapter.countSelected() <= 0) {
                    showToast("至少要选中一款游戏");
                    return;
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        loadGames();
    }

    private void loadGames() {
        gameList.addAll(GameManager.getInstance().getAllGameByOrder());
        adapter.notifyDataSetChanged();
        preselectGame();
    }

    private void preselectGame() {
        // A gameId of 0 skips the preselect, as does an empty list.
        if (gameList == null || gameList.isEmpty() || GlobalConfig.gameId == 0) {
            return;
        }
        for (GameItem item : gameList) {
            if (GlobalConfig.gameId == item.f_gameId) {
                // Each item whose id matches sends its own subscribe request carrying a single id.
                ArrayList<Integer> ids = new ArrayList<Integer>();
                ids.add(item.f_gameId);
                requestSelectGames(ids);
            }
        }
    }

    public void requestSelectGames(final ArrayList<Integer> gameIds) {
        showProgress("请稍候……");
        GameSubscribeScene netScene = new GameSubscribeScene(gameIds);
        netScene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int resultType, final int errCode, final String errMsg, final JSONObject retJsonData, Object sceneData) {
                Runnable closeRun = new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Success needs both resultType and errCode to be 0; any other pair
                        // returns RESULT_CANCELED. The activity finishes in either case.
                        if (resultType == 0 && errCode == 0) {
                            setResult(Activity.RESULT_OK);
                        } else {
                            setResult(Activity.RESULT_CANCELED);
                        }
                        finish();
                    }
                };

                // Keeps the screen up for at least 1500 ms from startTime. A reply 400 ms after
                // creation gives a delay of 1100 and the close is posted; a reply at 2000 ms gives
                // -500 and the close runs at once.
                long delay = 1500 - (System.currentTimeMillis() - startTime);

                if (delay > 0) {
                    handler.postDelayed(closeRun, delay);
                } else {
                    runOnUiThread(closeRun);
                }
            }
        });

        SceneCenter sceneCenter = SceneCenter.getInstance();
        sceneCenter.send(netScene);
    }

    @Override
    public void onBackPressed() {
        // With nothing selected, the result is left as set earlier, if it was set at all; with a
        // selection it reports RESULT_OK. In both branches, if the base back handling throws,
        // finish() closes the activity instead.
        if (adapter.countSelected() <= 0) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
        } else {
            setResult(Activity.RESULT_OK);
            try {
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
        }
    }
}
