/*
 * Turns the shared feedback form into an appeal form. It hides the game picker and uses the input
 * as the appeal reason. On submit it sends to the appeal path a multipart body of the base
 * parameters plus game, reason, group and recent crash logs. After a successful response it closes
 * the host activity.
 */
package com.tencent.gamehelper.feedback;

import android.view.View;

import com.tencent.gamehelper.CrashLogger;
import com.tencent.gamehelper.codol.R;

import java.util.Iterator;
import java.util.Map;

/**
 * 申诉
 */
public class AppealFragment extends FeedBackBaseFragment{

    @Override
    public void initViews(View view){
        contentEdit.setHint("\u8bf7\u8f93\u5165\u60a8\u7684\u7533\u8bc9\u7406\u7531\u2196(^\u03c9^)\u2197(200\u5b57\u5185)");
        View selectGame = view.findViewById(R.id.select_game_layout);
        selectGame.setVisibility(View.GONE);
    }

    @Override
    public void onSubmit() {
        // The base class calls buildRequestParams while sending to this path, so the body is built
        // at submit time from the current text.
        submitFeedback("/game/appealkickoutuser");
    }

    @Override
    public byte[] buildRequestParams(Map<String, Object> params){

        String reason = contentEdit.getText().toString();

        // Puts reuse the keys, so any entry the base already filled under the same name is
        // replaced by these values.
        params.put("gameId", gameId);
        params.put("reason", reason);

        //附上群号
        params.put("groupId", groupId);

        //app 错误日志
        String logs = CrashLogger.readRecentCrashLogs();
        params.put("crashlog", logs);

        //拼接参数
        StringBuilder stringBuilder = new StringBuilder();
        // Every entry becomes one form part, so every value must be non-null because its toString
        // is written as the part body.
        Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, Object> en = it.next();
            String key = en.getKey();
            String value = en.getValue().toString();
            // For key reason, value abc and boundary B this writes --B, CRLF, Content-Disposition:
            // form-data;name="reason", CRLF, CRLF, abc, CRLF.
            stringBuilder.append("--").append(boundary).append("\r\n");
            stringBuilder.append("Content-Disposition: form-data;name=\"").append(key).append("\"").append("\r\n").append("\r\n");
            stringBuilder.append(value).append("\r\n");
        }
        // getBytes with no argument encodes with the platform default charset, which decides how
        // non-ASCII reasons reach the server.
        return stringBuilder.toString().getBytes();
    }

    @Override
    protected void onSubmitSuccess() {
        // The fragment may already be detached when the response arrives, and then getActivity
        // returns null and nothing is closed.
        if(getActivity()!=null){
            getActivity().finish();
        }
    }
}
