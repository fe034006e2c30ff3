package com.tencent.gamehelper.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.view.WheelDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 意见反馈: the user picks a game and writes a text, which goes to the server as one multipart
 * form. Subclasses (the appeal) change the views, the path and the fields.
 */
public class FeedBackBaseFragment extends BaseFragment implements View.OnClickListener {

    protected EditText contentEdit;
    protected int gameId;
    /** The group the feedback is about, from the "GROUP_ID" extra; 0 when none. */
    protected long groupId;
    protected final String boundary = UUID.randomUUID().toString();

    private TextView gameText;
    private List<GameItem> games = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        contentEdit = (EditText) view.findViewById(R.id.feedback_content);
        gameText = (TextView) view.findViewById(R.id.select_game_text);
        view.findViewById(R.id.select_game_layout).setOnClickListener(this);
        view.findViewById(R.id.feedback_submit).setOnClickListener(this);

        Activity activity = getActivity();
        if (activity != null && activity.getIntent() != null) {
            groupId = activity.getIntent().getLongExtra("GROUP_ID", 0);
        }
        List<GameItem> list = GameManager.getInstance().getSelectedGameList();
        if (list != null) {
            games = list;
        }
        GameItem current = AccountMgr.getInstance().getCurrentGameInfo();
        if (current != null) {
            setGame(current);
        }
        initViews(view);
        return view;
    }

    /** Lets subclasses adjust the views once they are bound. */
    public void initViews(View view) {
    }

    public void onSubmit() {
        submitFeedback("/user/feedback");
    }

    /** Adds this form's fields to params and returns all of them as multipart parts. */
    public byte[] buildRequestParams(Map<String, Object> params) {
        params.put("gameId", gameId);
        params.put("content", contentEdit.getText().toString());
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> en = it.next();
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Disposition: form-data;name=\"").append(en.getKey()).append("\"").append("\r\n").append("\r\n");
            sb.append(en.getValue()).append("\r\n");
        }
        return sb.toString().getBytes();
    }

    protected void onSubmitSuccess() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_submit) {
            if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                showToast("请输入内容");
                return;
            }
            onSubmit();
        } else if (v.getId() == R.id.select_game_layout) {
            showGameDialog();
        }
    }

    private void showGameDialog() {
        if (games.isEmpty() || getActivity() == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        int current = 0;
        for (int i = 0; i < games.size(); i++) {
            names.add(games.get(i).f_gameName);
            if (games.get(i).f_gameId == gameId) {
                current = i;
            }
        }
        WheelDialog dialog = new WheelDialog(getActivity());
        dialog.setItems(names);
        dialog.setCurrentIndex(current);
        dialog.setOnWheelDialogListener(new WheelDialog.OnWheelDialogListener() {
            @Override
            public void onConfirm(int currentValue) {
                if (currentValue >= 0 && currentValue < games.size()) {
                    setGame(games.get(currentValue));
                }
            }

            @Override
            public void onCancel(int currentValue) {
            }
        });
        dialog.show();
    }

    private void setGame(GameItem game) {
        gameId = game.f_gameId;
        if (gameText != null) {
            gameText.setText(game.f_gameName);
        }
    }

    /**
     * Posts the form to path on the API host off the main thread; success (result and returnCode
     * 0) shows a toast and calls onSubmitSuccess, anything else shows the server's message.
     */
    protected void submitFeedback(final String path) {
        Map<String, Object> params = new TreeMap<>();
        params.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        params.put("token", GlobalPreferences.getInstance().getString("token"));
        params.put("cGameId", GlobalConfig.gameId);
        params.put("cSystem", DeviceInfo.getInstance().getPlatform());
        params.put("cClientVersionName", DeviceInfo.getInstance().getVersionName());
        final byte[] body = buildRequestParams(params);
        showProgress("正在提交...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(GlobalConfig.getApiBaseUrl() + path).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.write(("--" + boundary + "--\r\n").getBytes());
                    out.close();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            bos.write(buffer, 0, n);
                        }
                        in.close();
                        reply = new JSONObject(new String(bos.toByteArray(), "UTF-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final JSONObject result = reply;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (result != null && result.optInt("result", -1) == 0 && result.optInt("returnCode", -1) == 0) {
                            showToast("提交成功");
                            onSubmitSuccess();
                        } else {
                            String msg = result != null ? result.optString("returnMsg") : "";
                            showToast(TextUtils.isEmpty(msg) ? "提交失败，请稍后重试" : msg);
                        }
                    }
                });
            }
        }).start();
    }
}
