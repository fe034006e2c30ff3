/*
 * Edits the user's nickname. The current nickname and sex arrive as extras on the hosting
 * activity's intent and fill an input field, and the keyboard is raised on resume. On save, only a
 * changed name is sent as a user-info update, together with the unchanged sex. The activity closes
 * on a successful reply, or at once when nothing changed.
 */
package com.tencent.gamehelper.ui.personhomepage.editor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.UpdateUserInfoScene;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;

import org.json.JSONObject;

public class EditNameFragment extends BaseEditFragment {
    private String originalNickname;
    /**
     * Kept only so the update request can resend the current sex alongside the new name.
     */
    private int sex;
    private EditText nameInput;

    public EditNameFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_edit_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getActivity().getIntent();
        originalNickname = intent.getStringExtra("nickname");
        String nickname = originalNickname;
        sex = intent.getIntExtra("sex", 0);
        nameInput = (EditText) getView().findViewById(R.id.edit_name);
        nameInput.setText(nickname);
        // Places the cursor after the last character, so typing continues the existing name.
        nameInput.setSelection(nickname.length()); // 移动光标到文字末尾
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field stays null until onViewCreated has run.
        if (nameInput != null) {
            SoftKeyboardUtils.showKeyboard(nameInput);
        }
    }

    @Override
    protected void save() {
        String nickname = nameInput.getText().toString();
        // TextUtils.equals also treats two nulls as equal; e.g. leaving "abc" unchanged skips the
        // network call and just finishes.
        if (!TextUtils.equals(nickname, originalNickname)) {
            UpdateUserInfoScene scene = new UpdateUserInfoScene(sex, nickname);
            scene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int errorType, final int errorCode, final String errorMsg, final JSONObject responseJSON, final Object userData) {
                    // The reply may arrive off the main thread and after the user has left, so the
                    // activity is checked before posting and again inside the posted task. A
                    // failed update leaves the page open and shows no message.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (errorType == 0 && errorCode == 0) {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            }
                        });
                    }
                }
            });
            SceneCenter.getInstance().send(scene);
        } else {
            getActivity().finish();
        }
    }
}
