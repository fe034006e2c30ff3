/*
 * Shows a download confirmation with a file size, a scrollable block of update text, and confirm
 * and cancel buttons. The constructor inflates the layout and binds the views, and setUpdateInfo
 * sizes the scroll area to fit the text. Each button press reports to the registered
 * OnUpdateClickListener and then closes the dialog.
 */
package com.tencent.gamehelper.webview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.LogUtil;

public class WebViewDownloadDialog extends Dialog implements View.OnClickListener {
    private Button negativeButton;
    private OnUpdateClickListener listener;
    private Button positiveButton;
    private TextView updateInfoText;
    private TextView fileSizeText;
    private ScrollView updateScrollView;
    private float maxInfoHeight;

    public WebViewDownloadDialog(Context context) {
        super(context, R.style.loading_dialog);
        // setContentView must run before initViews, because the view lookups need the inflated
        // layout.
        setContentView(R.layout.dialog_webiew_download);
        initViews();
        maxInfoHeight = context.getResources().getDimension(R.dimen.scrollbar_maxheight);
    }

    private void initViews() {
        negativeButton = (Button) findViewById(R.id.btnNegative);
        negativeButton.setOnClickListener(this);
        positiveButton = (Button) findViewById(R.id.btnPositive);
        positiveButton.setOnClickListener(this);
        fileSizeText = (TextView)findViewById(R.id.tv_fileSize);
        updateInfoText = (TextView) findViewById(R.id.tvUpdateInfo);
        updateScrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    /**
     * Measures the text against the full screen width with unlimited height. If the text is taller
     * than maxInfoHeight, the scroll view is pinned to that height so the rest scrolls; otherwise
     * it wraps the text. For example, 600 px of text with a 400 px cap gives a 400 px scroll view.
     */
    public void setUpdateInfo(String updateInfo){
        updateInfoText.setText(updateInfo);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        updateInfoText.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
        int textHeight = updateInfoText.getMeasuredHeight();
        if(textHeight > maxInfoHeight){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) maxInfoHeight);
            updateScrollView.setLayoutParams(params);
        }else{
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            updateScrollView.setLayoutParams(params);
        }
        LogUtil.d("" + getClass(), "text height " + textHeight + "  maxheight " + maxInfoHeight);
    }

    /**
     * A listener must be set before either button is tapped. Without one, the tap throws
     * IllegalArgumentException and the dialog is never dismissed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnNegative:
                if (listener != null) {
                    listener.onUpdateCancelled();
                } else {
                    throw new IllegalArgumentException("must set OnUpdateClickListener");
                }
                dismiss();
                break;
            case R.id.btnPositive:
                if (listener != null) {
                    listener.onUpdateConfirmed();
                } else {
                    throw new IllegalArgumentException("must set OnUpdateClickListener");
                }
                dismiss();
                break;
        }
    }

    public void setFileSize(String fileSize){
        // Appending "" turns a null size into the text "null".
        fileSizeText.setText(fileSize + "");
    }

    public void setNegativeText(String text){
        negativeButton.setText(text);
    }


    public void setOnUpdateClickListener(OnUpdateClickListener listener){
        this.listener = listener;
    }


    /**
     * Receives the user's choice. The dialog dismisses itself after either call, so
     * implementations do not need to.
     */
    public interface OnUpdateClickListener {
        void onUpdateConfirmed();
        void onUpdateCancelled();
    }
}
