/*
 * Swaps a LinearLayout container between loading, error, empty and pull-to-refresh placeholders,
 * hiding the real content view or views while a placeholder shows and restoring them on hide. Each
 * show method inflates a fresh layout, clears the container and adds the new view at full size.
 * The state field turns a repeated call for the same state into a no-op, so the view is not
 * rebuilt and its text, listener or task is not replaced. The state starts at -1, so the first
 * call of any method always takes effect.
 */
package com.tencent.gamehelper.ui.information;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;

import java.util.Iterator;
import java.util.List;

public class PageStateController {

   /**
    * Package-private; holds the refresh layout from the latest showRefresh and is null before
    * that.
    */
   SwipeRefreshLayout refreshLayout;

   /**
    * State codes are only compared for equality against state.
    */
   private static final int LOADING = 0;
   private static final int HIDDEN = 1;
   private static final int LOAD_ERROR = 2;
   private static final int EMPTY = 3;
   private static final int SWIPE_REFRESH = 4;
   private static final int EMPTY_SWIPE_REFRESH = 5;

   private Context context;

   private LinearLayout container;
   private View contentView;
   /**
    * One of contentView or contentViews is set, depending on the constructor;
    * setChildrenVisibility handles either.
    */
   private List<View> contentViews;

   private int state;

   public PageStateController(Context context, LinearLayout container, View contentView){
      this.context = context;
      this.container = container;
      this.contentView = contentView;
      // -1 matches no state code, so nothing is skipped on the first call.
      this.state = -1;
   }

   public PageStateController(Context context, LinearLayout container, List<View> contentViews){
      this.context = context;
      this.container = container;
      this.contentViews = contentViews;
      this.state = -1;
   }

   private void setChildrenVisibility(int visibility){
      if(contentView != null){
         contentView.setVisibility(visibility);
      }
      if(contentViews != null){
         Iterator<View>iterator = contentViews.iterator();
         while(iterator.hasNext()){
            View view = iterator.next();
            view.setVisibility(visibility);
         }
      }
   }

   @SuppressLint("InflateParams")
   public void showLoading() {
      if (this.state == LOADING) {
         return;
      }
      this.state = LOADING;
      this.container.setVisibility(View.VISIBLE);
      this.setChildrenVisibility(View.GONE);
      LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
      // Inflated with no parent, so the root's XML layout params are dropped; addView below
      // supplies MATCH_PARENT for both sizes.
      View loadingView = inflater.inflate(R.layout.loading, null);
      this.container.removeAllViews();
      LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      this.container.addView(loadingView, layoutParams);
      // Only the loading and error views set a white background; the empty and refresh views keep
      // whatever color the container already had.
      this.container.setBackgroundColor(Color.WHITE);
   }

   public void hide(){
      if(this.state == HIDDEN) {
         return;
      }
      this.state = HIDDEN;
      // The container is emptied and gone, and the content views become visible again.
      this.container.removeAllViews();
      this.container.setVisibility(View.GONE);
      this.setChildrenVisibility(View.VISIBLE);
   }

   @SuppressLint("InflateParams")
   public void showLoadError(OnClickListener listener){
      // A repeat call with a different listener returns here, so the button keeps the first
      // listener.
      if(this.state == LOAD_ERROR) {
         return;
      }
      this.state = LOAD_ERROR;
      this.setChildrenVisibility(View.GONE);
      this.container.setVisibility(View.VISIBLE);
      LayoutInflater inflater = LayoutInflater.from(this.context);
      View loadErrorView = inflater.inflate(R.layout.load_exception, null);
      Button backButton = (Button)loadErrorView.findViewById(R.id.back_index);
      // The back_index button in the error layout gets the caller's listener.
      backButton.setOnClickListener(listener);
      this.container.removeAllViews();
      LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      this.container.addView(loadErrorView, layoutParams);
      this.container.setBackgroundColor(Color.WHITE);
   }

   @SuppressLint("InflateParams")
   public void showEmpty(){
      // Both showEmpty variants use the EMPTY state, so showEmpty(message) after showEmpty()
      // returns early and keeps the old text.
      showEmptyTip("", false);
   }

   @SuppressLint("InflateParams")
   public void showEmpty(String message){
      showEmptyTip(message, false);
   }

   public boolean isHidden(){
      return this.state == HIDDEN;
   }

   @SuppressLint("InflateParams")
   public void showRefresh(final Runnable refreshTask){
      // A second showRefresh with another task returns here, so the first task stays attached.
      if(this.state == SWIPE_REFRESH) {
         return;
      }
      this.state = SWIPE_REFRESH;
      this.container.setVisibility(View.VISIBLE);
      this.setChildrenVisibility(View.GONE);
      LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
      View refreshView = inflater.inflate(R.layout.swipe_refresh_tips, null);
      refreshLayout = (SwipeRefreshLayout)refreshView.findViewById(R.id.empty_swipe_refresh_view);
      refreshLayout.setColorSchemeResources(R.color.red);
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {
            // The spinner is turned on and the task runs inside the callback; nothing here turns
            // it off, so that is left to refreshTask or to code holding refreshLayout.
            refreshLayout.setRefreshing(true);
            refreshTask.run();
         }
      });
      LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      this.container.removeAllViews();
      this.container.addView(refreshView, layoutParams);
   }


   /**
    * centerInLayout selects EMPTY_SWIPE_REFRESH or EMPTY, so switching mode rebuilds the view even
    * while an empty tip is already shown.
    */
   public void showEmptyTip(String message, boolean centerInLayout){
      if(centerInLayout){
         if(this.state == EMPTY_SWIPE_REFRESH) {
            return;
         }
         this.state = EMPTY_SWIPE_REFRESH;
      }else{
         if(this.state == EMPTY) {
            return;
         }
         this.state = EMPTY;
      }
      this.container.setVisibility(View.VISIBLE);
      this.setChildrenVisibility(View.GONE);
      LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
      View emptyView = inflater.inflate(R.layout.nothing_page, null);
      TextView textView = (TextView)emptyView.findViewById(R.id.tv_empty_tip);
      textView.setText(message);
      // The cast requires the tip text's parent in nothing_page to be a RelativeLayout.
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)textView.getLayoutParams();
      if(centerInLayout){
         // Subject 0 clears the BELOW anchor, and -1 (RelativeLayout.TRUE) turns on
         // CENTER_IN_PARENT, centering the text instead.
         lp.addRule(RelativeLayout.BELOW, 0);
         lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
      }
      textView.setLayoutParams(lp);
      this.container.removeAllViews();
      LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      this.container.addView(emptyView, layoutParams);
   }

}
