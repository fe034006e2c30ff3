/*
 * Shows the user's games in a grid once a game-setting request comes back. onCreate sets the
 * layout and calls loadGameList, which shows a progress dialog and sends a GameSettingNetScene
 * through SceneCenter. The scene's callback posts two tasks to the UI thread: the first hides the
 * progress, the second fills the grid from GameManager and begins the 20800 game-list event, which
 * onDestroy ends.
 */
package com.tencent.gamehelper.ui.game;

import android.os.Bundle;
import android.widget.GridView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.GameSettingNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.adapter.AddGameAdapter;

import java.util.List;

import org.json.JSONObject;

public class AddGameActivity extends BaseActivity {
    private GridView gridView;
    private AddGameAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addgame_main_layout);

        loadGameList();
    }

    private void loadGameList() {
        setTitle("添加游戏");

        showProgress(getString(R.string.loading));
        // Only the arrival of this scene's reply is used here; jsonBody is never read, so the
        // false argument affects only what the scene itself does.
        GameSettingNetScene netScene = new GameSettingNetScene(false);
        netScene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject jsonBody, Object userData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });

                // Runs for any errType or errCode, because the games shown come from
                // GameManager.getAllGameByOrder and not from the reply. It is posted after the
                // hide task, so the UI thread hides the progress first.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<GameItem> myGames = GameManager.getInstance().getAllGameByOrder();
                        // The grid and its adapter are looked up only when the callback fires, so
                        // gridView and adapter stay null until the reply arrives.
                        gridView = (GridView) findViewById(R.id.select_game_gridview);
                        adapter = new AddGameAdapter(AddGameActivity.this, myGames);
                        gridView.setAdapter(adapter);

                        //open统计 start
                        GameStatReporter.beginGameListEvent20800(myGames);
                        GameStatReporter.reportEvent20205();
                        //open统计 end
                    }
                });
            }
        });

        SceneCenter sceneCenter = SceneCenter.getInstance();
        sceneCenter.send(netScene);
    }

    /**
     * Ends the 20800 event even when the callback never ran and the matching begin was never
     * called.
     */
    @Override
    protected void onDestroy() {
        //    end统计 start
        GameStatReporter.endEvent20800();
        //    end统计 end

        super.onDestroy();
    }
}
