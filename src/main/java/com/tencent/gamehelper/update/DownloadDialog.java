/*
 * Dialog that shows update notes, download progress and a retry panel. Its owner calls
 * updateProgress while downloading, then showInstallReady, which enables the positive button
 * (disabled until then) and hides the progress widgets. showRetry swaps the progress view for the
 * retry view and keeps an index that is handed back through onRetry. Install and cancel go to
 * OnDownloadClickListener, browser and retry to OnDownloadActionListener; either may be unset, in
 * which case the click only changes the dialog.
 */
package com.tencent.gamehelper.update;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;

public class DownloadDialog extends Dialog implements View.OnClickListener{
	private Button positiveButton;
	private ProgressBar progressBar;
	private TextView progressText, speedText;
	private TextView infoText;
    private ScrollView scrollView;
    /**
     * Pixel height cap for the notes area, read from a dimension resource in the constructor.
     */
    private float maxInfoHeight;
    private View downloadView;
    private View retryView;
    /**
     * Holds the value given to showRetry, passed back unchanged to onRetry.
     */
    private int retryIndex;
    
	private OnDownloadActionListener actionListener;
	private OnDownloadClickListener clickListener;
    public DownloadDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_update_download);
        initViews();
        Resources res = context.getResources();
        maxInfoHeight = res.getDimension(R.dimen.scrollbar_maxheight);
    }
    
	private void initViews() {
        findViewById(R.id.btnNegative).setOnClickListener(this);
        positiveButton = (Button) findViewById(R.id.btnPositive);
        // Stays disabled until showInstallReady, so install cannot be pressed while the file is
        // still downloading.
        positiveButton.setEnabled(false);
        positiveButton.setOnClickListener(this);
        findViewById(R.id.btnOpenBrowser).setOnClickListener(this);
        findViewById(R.id.btnRetry).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pbDownload);
        progressText = (TextView) findViewById(R.id.tvDownloadProgress);
        speedText = (TextView) findViewById(R.id.tvDownloadSpped);
        infoText = (TextView) findViewById(R.id.tvUpdateInfo);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        retryView = findViewById(R.id.download_retry_view);
        downloadView = findViewById(R.id.download_view);
    }
    
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.btnPositive:
			if (clickListener != null){
				clickListener.onInstall();
			}
			// Install, cancel and open-browser all close the dialog; retry below is the only
			// button that keeps it open.
			dismiss();
            break;
        case R.id.btnNegative:
        	if (clickListener != null){
				clickListener.onCancel();
			}
			dismiss();
            break;
        case R.id.btnOpenBrowser:
        	if(actionListener != null){
        		actionListener.onOpenBrowser();
        	}
        	dismiss();
            break;
        case R.id.btnRetry:
        	// Switches back to the progress view before notifying, so progress from the new
        	// attempt has somewhere to show.
        	retryView.setVisibility(View.GONE);
        	downloadView.setVisibility(View.VISIBLE);
        	if(actionListener != null){
        		actionListener.onRetry(retryIndex);
        	}
        	break;
		}
		
	}
	
    public void showUpdateInfo(String info){
    	infoText.setText(info);
    	// Measured with the screen width as an AT_MOST limit so long text wraps; the measured height
    	// is that of the whole text on its own, before layout.
    	int widthSpec = View.MeasureSpec.makeMeasureSpec(
    			getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
    	infoText.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	// Taller text gets a fixed-height scroll view; shorter text wraps. Example: a cap of 300px
    	// and text measuring 450px gives a 300px scroll area, while 200px of text gets
    	// WRAP_CONTENT.
    	if(infoText.getMeasuredHeight() > maxInfoHeight){
    		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)maxInfoHeight);
    		scrollView.setLayoutParams(param);
        }else{
        	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(param);
        }
    }
    
    /**
     * progress is a fraction from 0 to 1 and speed is in K/s. Example: progress 0.375 with a bar
     * max of 100 shows "37.50%" and sets the bar to 37, since the cast drops the .5; speed 12.5
     * shows "12.50K/s".
     */
    public void updateProgress(double progress,double speed){
    	speedText.setText(String.format("%.2f", speed) + "K/s");
    	progressText.setText(String.format("%.2f", progress * 100) + "%");
    	progressBar.setProgress((int) (progressBar.getMax() * progress));
    }
    
    public void showInstallReady(){
    	// The same button that was disabled during the download becomes the install button.
    	positiveButton.setEnabled(true);
    	positiveButton.setText(getContext().getString(R.string.install));
    	progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        speedText.setVisibility(View.GONE);
    }
    
    /**下载失败重试*/
    public void showRetry(int index){
    	// Call this when a download fails; the index is stored for the retry click.
    	retryIndex = index;
    	retryView.setVisibility(View.VISIBLE);
    	downloadView.setVisibility(View.GONE);
    }
    
	public void setClickListener(OnDownloadClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Receives the install and cancel choices; the dialog dismisses itself after calling either
	 * one.
	 */
	public interface OnDownloadClickListener {
    	public void onInstall();
    	public void onCancel();
	}
	
	public void setActionListener(OnDownloadActionListener listener){
		this.actionListener = listener;
	}
	
	/**
	 * Receives open-browser (after which the dialog closes) and retry (the dialog stays open).
	 */
	public interface OnDownloadActionListener{
		public void onOpenBrowser();
		public void onRetry(int index);
	}
}
