/*
 * Chat input panel for the player: it inflates an input field and a send button, opens the soft
 * keyboard on its first layout, and sends trimmed non-empty text through controller.sendChat.
 * Sending by button or by the keyboard's send action, or tapping the backdrop, hides the panel and
 * the keyboard.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;
import com.tencent.gamehelper.video.vicontroller.VideoController;

public class SpeakView extends BasicView implements View.OnClickListener {
    /**
     * Set after the first layout, so the keyboard is opened once per instance and not on every
     * later layout pass.
     */
    private boolean inputFocused = false;
    private EditText inputField;
    private VideoController controller;

    public SpeakView(Context context, VideoController controller) {
        super(context);
        this.controller = controller;

        LayoutInflater.from(context).inflate(R.layout.live_speak_view, this, true);
        findViewById(R.id.container).setOnClickListener(this);
        findViewById(R.id.chat_action_send).setOnClickListener(this);
        inputField = (EditText)findViewById(R.id.chat_msg_input);
        // Lets the keyboard's send key send, as well as the send button.
        inputField.setOnEditorActionListener(editorActionListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!inputFocused) {
            SoftKeyboardUtils.showKeyboard(inputField);
            inputFocused = true;
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean ret = false;
            // Only IME_ACTION_SEND is consumed; other actions return false so the field handles
            // them as usual.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage();
                ret = true;

                setVisibility(GONE);
                SoftKeyboardUtils.hideKeyboard(inputField);
            }
            return ret;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container:
                setVisibility(GONE);
                SoftKeyboardUtils.hideKeyboard(inputField);
                break;
            case R.id.chat_action_send:
                sendMessage();

                setVisibility(GONE);
                SoftKeyboardUtils.hideKeyboard(inputField);
                break;
        }
    }

    /**
     * Blank or whitespace-only text is not sent, though the callers still hide the panel and the
     * keyboard.
     */
    private void sendMessage() {
        String text = inputField.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            controller.sendChat(text);
        }
    }
}
