package com.tencent.gamehelper.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;

/**
 * Confirms sharing an article into a chat: shows its card (image, title, summary), takes an
 * optional message, and reports send (with the message) or cancel to its listener.
 */
public class InfoShareDialog extends Dialog {

    public interface OnShareListener {
        void onSend(String word);

        void onCancel();
    }

    private final TextView titleView;
    private final TextView summaryView;
    private final ImageView imageView;
    private final EditText wordView;
    private OnShareListener listener;

    public InfoShareDialog(Context context) {
        super(context, R.style.transprarent_dialog);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.HORIZONTAL);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = (int) (60 * density);
        card.addView(imageView, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setMaxLines(2);
        summaryView = new TextView(context);
        summaryView.setTextColor(Color.GRAY);
        summaryView.setMaxLines(2);
        texts.addView(titleView);
        texts.addView(summaryView);
        card.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(card);

        wordView = new EditText(context);
        wordView.setHint("给朋友留言");
        root.addView(wordView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSend(wordView.getText().toString().trim());
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(send);
        root.addView(buttons);
        setContentView(root);
    }

    public void setShareInfo(String title, String summary, String imageUrl) {
        titleView.setText(title);
        summaryView.setText(summary);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView);
        }
    }

    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }
}
