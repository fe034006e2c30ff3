/*
 * Dialog that offers an update, with release notes, update and cancel buttons, and a link to a web
 * page. setUpdateInfo fills in the notes and sizes the scroll area: the text is measured at screen
 * width, and the area is capped at a height taken from a dimension resource. Clicks go to
 * OnUpdateClickListener; update and cancel then dismiss the dialog, while the web link leaves it
 * open. setClickListener must be called before the dialog is used, because update and cancel throw
 * IllegalArgumentException when no listener is set.
 */
package com.tencent.gamehelper.update;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.LogUtil;

/**
 * 版本更新时的Dialog
 * */
public class UpdatedDialog extends Dialog implements View.OnClickListener{
	private Button negativeButton;
	private Button positiveButton;
	private TextView infoText;
    private ScrollView scrollView;
    /**
     * Pixel height cap for the notes area.
     */
    private float maxInfoHeight;
    private TextView jumpToWebView;
    private OnUpdateClickListener clickListener;
    
    public UpdatedDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_update);
        initViews();
        Resources res = context.getResources();
        maxInfoHeight = res.getDimension(R.dimen.scrollbar_maxheight);
    }

	private void initViews() {
        negativeButton = (Button) findViewById(R.id.btnNegative);
        negativeButton.setOnClickListener(this);
        positiveButton = (Button) findViewById(R.id.btnPositive);
        positiveButton.setOnClickListener(this);
        infoText = (TextView) findViewById(R.id.tvUpdateInfo);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        jumpToWebView = (TextView)findViewById(R.id.jump_to_web);
        jumpToWebView.setOnClickListener(this);
    }

	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.btnPositive:
        	// Throws instead of closing silently, so a missing listener shows up on the first tap.
        	if (clickListener == null){
				throw new IllegalArgumentException("must set OnUpdateClickListener");
			}
			clickListener.onUpdate();
			dismiss();
            break;
        case R.id.btnNegative:
        	if (clickListener == null){
				throw new IllegalArgumentException("must set OnUpdateClickListener");
			}
			clickListener.onCancel();
			dismiss();
            break;
        // Does not dismiss; the dialog stays open after the web link is tapped.
        case R.id.jump_to_web:
        	clickListener.onJumpToWeb();
            break;
		}
	}
    
    public void setUpdateInfo(String info){
	    infoText.setText(info);
    	// AT_MOST the screen width lets long text wrap, and an UNSPECIFIED height gives the full
    	// height of the wrapped text before layout.
    	int widthSpec = View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
    	infoText.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	int infoTextHeight = infoText.getMeasuredHeight();
    	// Example: with a cap of 300px, text measuring 450px gets a 300px scroll area, while 120px
    	// of text gets WRAP_CONTENT.
    	if(infoTextHeight > maxInfoHeight){
    		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)maxInfoHeight);
    		scrollView.setLayoutParams(param);
        }else{
        	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(param);
        }
    	// Logs the measured and capped heights for checking the sizing.
    	LogUtil.d(getClass()+"", "text height "+infoTextHeight + "  maxheight "+maxInfoHeight);
    }
	
	public void setClickListener(OnUpdateClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface OnUpdateClickListener {
    	public void onUpdate();
    	public void onCancel();
    	public void onJumpToWeb();
	}
}
