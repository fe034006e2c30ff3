/*
 * Full-screen dialog with a text box, an emoji panel and a send button that hands the typed
 * comment to a Callback. Inserting an emoji puts a span into the text and records an EmojiLink in
 * emojiSpans, with an offset measured by ChatUtil.getUtf8Length. The text watcher shifts those
 * offsets as text changes around them, and deleteEmoji removes a link and its span together. On
 * send, the text and the links are encoded through EmojiParser and passed to the callback, then
 * the box and the list are cleared. skipNextWatch is how insertEmoji tells the watcher that the
 * next edit is the emoji it just recorded.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.chat.ChatUtil;
import com.tencent.gamehelper.ui.chat.emoji.EmojiClickListener;
import com.tencent.gamehelper.ui.chat.emoji.EmojiInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.ui.chat.emoji.EmojiManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiPagerAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 简版输入框，用户评论帖子
 *
 */

public class SimpleInputComponent extends Dialog implements View.OnClickListener {

    private CheckBox emojiToggle;
    private TextView sendButton;

    private View emojiPanel;
    private ViewPager emojiPager;
    private CirclePageIndicator emojiIndicator;

    /**
     * When true, a send also hides the keyboard and dismisses the dialog; the constructor resets
     * it to false through resetState.
     */
    private boolean closeOnSend;

    protected EditText inputView; // 输入框

    private List<List<EmojiInfo>> emojiGroups; // 表情包
    /**
     * Holds one EmojiLink for each emoji in the text, each with a start offset and a length;
     * deleteEmoji and the watcher rely on these offsets matching the current text.
     */
    protected List<EmojiLink> emojiSpans = new ArrayList<EmojiLink>();

    /**
     * Set by insertEmoji just before it inserts; the watcher clears it after one change, so only
     * that insert is treated specially.
     */
    protected boolean skipNextWatch;

    private Callback callback; // 评论回调

    public SimpleInputComponent(Context context) {
        super(context, R.style.transprarent_dialog);
        setContentView(R.layout.moment_input_layout); // 输入框布局

        initViews();
        resetState();
    }

    private void initViews() {
        // Fills the whole screen and uses adjust-resize, so the window is resized when the
        // keyboard opens instead of being covered.
        Window win = getWindow();
        win.setWindowAnimations(R.style.windowDialogAnim);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        inputView = (EditText) findViewById(R.id.text_input); // 输入框
        inputView.setOnClickListener(this);
        inputView.setOnKeyListener(keyListener);

        sendButton = (TextView) findViewById(R.id.action_send); // 发送按钮
        sendButton.setOnClickListener(this);
        // Stays disabled until the watcher or the focus listener sees text.
        sendButton.setEnabled(false);

        // 表情包
        emojiPager = (ViewPager) findViewById(R.id.tgt_chat_emoji_viewpager);
        emojiIndicator = (CirclePageIndicator) findViewById(R.id.tgt_chat_emoji_indicator);
        emojiToggle = (CheckBox) findViewById(R.id.function_emoji);

        emojiToggle.setOnClickListener(this);
        emojiPanel = findViewById(R.id.tgt_chat_emoji_view);

        inputView.setOnFocusChangeListener(focusListener);
        inputView.addTextChangedListener(textWatcher);
        // 评论区表情包
        EmojiManager emojiManager = EmojiManager.getInstance(PushManager.getInstance().getContext());
        // Emoji pages come from the shared EmojiManager, which is built on PushManager's context
        // rather than the dialog's.
        emojiGroups = emojiManager.load().getPages();
        emojiPager.setAdapter(new EmojiPagerAdapter(emojiGroups, emojiListener, PushManager.getInstance().getContext()));
        emojiIndicator.setViewPager(emojiPager);

        findViewById(R.id.ll_outside_view).setOnClickListener(this);
        // The dice entry in the emoji layout is hidden in this dialog.
        View diceView = findViewById(R.id.chat_emoji_dice);
        diceView.setVisibility(View.GONE);
    }

    private void resetState() {
        closeOnSend = false;

    }

    /**
     * With no callback set, tapping send does nothing and the text stays.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCloseOnSend(boolean closeOnSend) {
        this.closeOnSend = closeOnSend;
    }

    public void setHint(String hint) {
        if (inputView != null) {
            inputView.setHint(hint);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function_emoji:
                // Tapping while the panel is open brings the keyboard back and hides the panel.
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    emojiPanel.setVisibility(View.GONE);
                    SoftKeyboardUtils.showKeyboard(inputView);
                } else {
                    SoftKeyboardUtils.hideKeyboard(inputView);
                    emojiPanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_outside_view: // 输入框布局
                // Tapping outside the input area hides the keyboard and closes the dialog.
                hideAndDismiss();
                break;
            case R.id.action_send: // 发送评论
                if (callback != null) {
                    String text = inputView.getText().toString();
                    // encodeText gets the text and the current links; encodeLinks is skipped when
                    // there are no links, so the third argument is then the empty string.
                    String selectedEmojis = EmojiParser.encodeText(text, emojiSpans);
                    // No emoji sends no links, so a comment with neither text nor emoji is refused.
                    String emojis = emojiSpans.isEmpty() ? "" : EmojiParser.encodeLinks(emojiSpans);

                    callback.callback(text, selectedEmojis, emojis);
                    // Clearing the text also empties emojiSpans.
                    inputView.setText("");
                    emojiSpans.clear();
                    if (closeOnSend) {
                        hideAndDismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void hideAndDismiss() {
        SoftKeyboardUtils.hideKeyboard(inputView);
        dismiss();
    }

    @Override
    public void dismiss() {
        // Hides the cursor before closing, on every dismiss path, including the outside tap and
        // closeOnSend.
        if (inputView != null) {
            inputView.setCursorVisible(false);
        }
        super.dismiss();
    }

    protected EmojiClickListener emojiListener = new EmojiClickListener() {
        @Override
        public void onEmojiClick(EmojiInfo emoji) {
            // The delete icon acts like backspace on an emoji; entries with an empty name are
            // ignored.
            if (emoji.resId == R.drawable.face_del_ico_dafeult) {
                deleteEmoji();
            } else if (!TextUtils.isEmpty(emoji.name)) {
                insertEmoji(emoji);
            }
        }
    };

    protected View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            // Backspace is consumed only when deleteEmoji removed an emoji; otherwise the EditText
            // handles the key as usual.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                result = deleteEmoji();
            }
            return result;
        }
    };

    /**
     * Refuses with a toast when the text already has more than 98 characters.
     */
    protected void insertEmoji(final EmojiInfo emoji) {
        String message = inputView.getText().toString();
        if (message.length() <= 98) {
            skipNextWatch = true;
            int index = inputView.getSelectionStart();
            // The link's start is the getUtf8Length of the text before the cursor, not a character
            // index.
            int start = ChatUtil.getUtf8Length(message.substring(0, index));
            EmojiLink emoji_info = new EmojiLink(
                    1,
                    start,
                    2,
                    emoji.fileName
            );
            boolean replace = false;
            int i;
            int replaceIdx = -1;
            // If a link already starts at this offset, the new link goes just ahead of it in the
            // list, which is the order the watcher walks when it finds links at the edit point.
            for (i = 0; i < emojiSpans.size(); ++i) {
                if (emojiSpans.get(i).start == start) {
                    replace = true;
                    replaceIdx = i;
                    break;
                }
            }
            if (replace) {
                emojiSpans.add(replaceIdx, emoji_info);
            } else {
                emojiSpans.add(emoji_info);
            }
            // EmojiParser builds the visible emoji from the drawable and the text "em"; inserting
            // it fires the watcher while skipNextWatch is set.
            SpannableString emojiSpan = EmojiParser.createEmojiSpan(emoji.resId, "em");
            inputView.getText().insert(index, emojiSpan);
        } else {
            TGTToast.showToast("已达到字数上限");
        }
    }

    /**
     * Removes the emoji whose link ends exactly at the cursor and returns true; returns false at
     * position 0, when there are no links, or when no link ends there.
     */
    protected boolean deleteEmoji() {
        boolean ret = false;
        int index = inputView.getSelectionStart();
        if (index != 0) {
            EmojiLink info;
            if (0 != emojiSpans.size()) {
                int i;
                Editable msg_txt = inputView.getText();
                String message = msg_txt.toString();
                int start = ChatUtil.getUtf8Length(message.substring(0, index));
                for (i = 0; i < emojiSpans.size(); ++i) {
                    info = emojiSpans.get(i);
                    if (info.start + info.length == start) {
                        emojiSpans.remove(i);
                        ret = true;
                        // The link start is a getUtf8Length offset, so EmojiParser finds the text
                        // before it to get a character index, and info.length characters are cut
                        // from there.
                        String src = EmojiParser.getTextBeforeEmoji(msg_txt.toString(), info.start);
                        int sLen = (src == null) ? 0 : src.length();
                        msg_txt.delete(sLen, sLen + info.length);
                        break;
                    }
                }
            }
        }
        return ret;
    }

    protected View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View v, boolean hasFocus) {
            // On focus the emoji toggle is unchecked and send is enabled if there is text; the
            // panel's visibility is not changed here.
            if (hasFocus) {
                if (emojiToggle != null) {
                    emojiToggle.setChecked(false);
                }
                if (inputView != null && inputView.getText().length() > 0) {
                    sendButton.setEnabled(true);
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        // start_pos is the whole text's getUtf8Length before a change and len_delta is the
        // difference after it; a length of 10 before and 13 after gives len_delta 3.
        int start_pos;
        int len_delta;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            start_pos = ChatUtil.getUtf8Length(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
            // update emoji positions
            int index = inputView.getSelectionStart();
            // Edits with the cursor at the end, or with no links, need no shifting, and
            // skipNextWatch is still cleared.
            if (index == inputView.getText().length() || emojiSpans.size() == 0) {
                skipNextWatch = false;
                return;
            }
            len_delta = ChatUtil.getUtf8Length(s) - start_pos;
            // last_pos maps the cursor back to where the edit began: a cursor at offset 7 after a
            // change with len_delta 3 gives 4.
            int last_pos = ChatUtil.getUtf8Length(inputView.getText().toString().substring(0, index)) - len_delta;
            for (int i = 0; i < emojiSpans.size(); ++i) {
                EmojiLink info = emojiSpans.get(i);
                // Links after the edit point move by len_delta. A link exactly at it moves too,
                // except the first one met right after insertEmoji added it.
                if (info.start > last_pos) {
                    info.start += len_delta;
                } else if (info.start == last_pos) {
                    if (len_delta > 0 && skipNextWatch) {
                        skipNextWatch = false;
                    } else {
                        info.start += len_delta;
                    }
                }
            }
            skipNextWatch = false;
        }
    };

}
