/*
 * Bottom-anchored, full-width dialog that shows a grid of share targets and hands the chosen one
 * to ShareManager. A caller first calls setShareData for a link share, or setShareImage or
 * setShareImages for an image share. Each setter filters the type codes, stores the payload in
 * fields, picks which click listener the grid uses and refreshes ShareAdapter, which draws one
 * cell per remaining code. On a tap the active listener reads those same fields, dispatches on the
 * code at that position and dismisses the dialog; link shares are also reported through
 * reportShare when an info id was set.
 */
package com.tencent.gamehelper.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.ui.chat.openblack.ShareBattleRoomActivity;
import com.tencent.gamehelper.ui.share.ShareManager;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@SuppressLint("InflateParams")
public class ShareDialog extends Dialog {
    /**
     * For link shares the list is passed whole only to type 4 and the first entry goes to the
     * others; for image shares it is passed whole only to type 8.
     */
    private ArrayList<String> imagePaths;
    private String title;
    private String content;
    private String url;
    /**
     * Codes after filterShareTypes, one per grid cell in order; a grid position indexes straight
     * into this array, so the adapter and both listeners must read the same array. It is null
     * until a setter runs, which the adapter treats as zero cells.
     */
    private int[] shareTypes;
	private Context context;
	private GridView gridView;
	private ShareAdapter shareAdapter;
	private Bundle extras;
	/**
	 * Passed unchanged to the type 5 to 7 share calls; it is -1 when the one-argument constructor
	 * is used.
	 */
	private long groupId;
	/**
	 * -1 means no id was set, and it turns reporting off in reportShare.
	 */
	private long infoId = -1;

	public ShareDialog(Context context) {
		this(context, -1);
	}
	
	public ShareDialog(Context context, long groupId) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.dialog_share);
		// Several share calls cast the context to Activity, so any other context fails here with
		// IllegalArgumentException.
		if(context instanceof Activity == false) {
			throw new IllegalArgumentException("context should be an instance of activity");
		}
	    this.context = context;
	    this.groupId = groupId;
	    // initViews looks up views in the layout, so setContentView must run before it.
	    initViews();
		// Width becomes the display's full pixel width, for example 1080 on a screen 1080 pixels
		// wide, and gravity pins the dialog to the bottom edge.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = context.getResources().getDisplayMetrics().widthPixels;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
	}

	/**
	 * Any value other than -1 turns on the stat event sent by reportShare.
	 */
	public void setInfoId(long infoId) {
		this.infoId = infoId;
	}

    /**
     * Wires the cancel button and gives the grid an adapter that reads shareTypes. No item click
     * listener is set here, so grid taps do nothing until a setter picks one.
     */
    private void initViews() {
		findViewById(R.id.tgt_share_btn_cancel).setOnClickListener(cancelClickListener);
		gridView = (GridView) findViewById(R.id.tgt_share_gridview);
		shareAdapter = new ShareAdapter();
		gridView.setAdapter(shareAdapter);
    }
    
    /**
     * Link share: the list reference and text fields are stored as given and the grid switches to
     * the link listener. shareTypes must not be null because filterShareTypes reads its length.
     */
    public void setShareData(int[] shareTypes, String title, String content, String url, ArrayList<String> imagePaths, Bundle extras) {
    	this.shareTypes = filterShareTypes(shareTypes);
    	this.imagePaths = imagePaths;
    	this.title = title;
    	this.content = content;
    	this.url = url;
    	this.extras = extras;
    	gridView.setOnItemClickListener(itemClickListener);
    	if(shareAdapter != null) {
    		shareAdapter.notifyDataSetChanged();
    	}
    }
	
	/**
	 * Wraps the one path in a new single-entry list, so hasSingleImage holds in the image
	 * listener. title, content and url keep whatever earlier calls left in them.
	 */
	public void setShareImage(int[] shareTypes, String imagePath, Bundle extras) {
    	this.extras = extras;
		imagePaths = new ArrayList<String>();
		imagePaths.add(imagePath);
    	this.shareTypes = filterShareTypes(shareTypes);
    	gridView.setOnItemClickListener(multiImageClickListener);
    	if(shareAdapter != null) {
    		shareAdapter.notifyDataSetChanged();
    	}
	}

    /**
     * Copies the caller's list, so later changes to it do not reach the dialog, and imagePaths
     * must not be null. With more than one path, types 1 to 7 only show a toast and type 8 gets
     * the full list.
     */
    public void setShareImages(int[] shareTypes, ArrayList<String> imagePaths, Bundle extras) {
        this.extras = extras;
        this.imagePaths = new ArrayList<String>();
        this.imagePaths.addAll(imagePaths);
        this.shareTypes = filterShareTypes(shareTypes);
        gridView.setOnItemClickListener(multiImageClickListener);
        if(shareAdapter != null) {
            shareAdapter.notifyDataSetChanged();
        }
    }

	// Drops the moment share type (8) when the current game has no moment function
	private int[] filterShareTypes(int[] shareTypes) {
		// An empty array is returned as is. Otherwise the moment capability of the current game is
		// looked up once and a new array is built in the original order. Example: {1, 8, 3}
		// becomes {1, 3} when the game lacks it and stays {1, 8, 3} when it has it.
		if(shareTypes.length != 0) {
			List<Integer> shareTypeList = new ArrayList<Integer>();
			GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
	        boolean moment = GameManager.getInstance().hasMomentFunction(gameInfo);
			for(int shareType : shareTypes) {
			    if(moment) {
	                shareTypeList.add(shareType);
			    } else {
			        if(shareType != 8) {
			            shareTypeList.add(shareType);
			        }
			    }
			}
			shareTypes = new int[shareTypeList.size()];
			for(int ii = 0; ii < shareTypeList.size(); ii++) {
				shareTypes[ii] = shareTypeList.get(ii);
			}
		}
		return shareTypes;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// imagePath stays null when the list is null or empty, and that null is passed on to
			// the share calls.
			String imagePath = null;
			if(imagePaths != null && imagePaths.size() != 0){
				imagePath = imagePaths.get(0);
			}
			// The toFlag extra chooses a suffix for url: types 1 to 4 append &to=1 and types 5 to
			// 8 append &to=0. The suffix is written into the url field itself before the share
			// call.
			boolean isShareToFriend = false;
			if(extras != null && extras.getBoolean("toFlag", false)){
				isShareToFriend = true;
			}
			switch(shareTypes[position]) {
			case 1: // wx
				if(isShareToFriend)
					url = url + "&to=1";
				ShareManager.getInstance().shareWebpageToWeChat(title, content, url, imagePath);
				reportShare(1);
				break;
			case 2: // wx timeline
				if(isShareToFriend)
					url = url + "&to=1";
				// For a QR-code share the title field is replaced by share_summery formatted with
				// the app name, read from another module's resources.
				if (extras != null && extras.getBoolean("isQRCodeShare")) {
					String appName = context.getString(com.tencent.common.log.R.string.app_name);
					title = context.getString(R.string.share_summery, appName);
				}
				// When showDIY is present its int is passed as the last argument; otherwise an
				// empty Integer array is passed in its place.
				if(extras != null && extras.containsKey("showDIY")){
                    ShareManager.getInstance().shareWebpageToWeChatMoments(title, content, url, imagePath, extras.getInt("showDIY"));
                }else{
                    ShareManager.getInstance().shareWebpageToWeChatMoments(title, content, url, imagePath, new Integer[0]);
                }
				reportShare(2);
				break;
			case 3: // qq
				if(isShareToFriend)
					url = url + "&to=1";
				ShareManager.getInstance().shareWebpageToQQ((Activity)context, title, content, url, imagePath);
				reportShare(3);
				break;
			case 4: // qzone
				if(isShareToFriend)
					url = url + "&to=1";
				ShareManager.getInstance().shareWebpageToQzone((Activity)context, title, content, url, imagePaths);
				reportShare(4);
				break;
			case 5: // contacts
				if(isShareToFriend)
					url = url + "&to=0";
				ShareManager.getInstance().shareToFriendsType5((Activity)context, title, content, url, imagePath, extras, groupId);
				reportShare(5);
				break;
			case 6: // friends
				if(isShareToFriend)
					url = url + "&to=0";
				ShareManager.getInstance().shareToFriendsType6((Activity)context, title, content, url, imagePath, extras, groupId);
				reportShare(6);
				break;
			case 7: // group
				if(isShareToFriend)
					url = url + "&to=0";
				ShareManager.getInstance().shareToFriendsType7((Activity)context, title, content, url, imagePath, extras, groupId);
				reportShare(7);
				break;
			case 8: // moment
				if(isShareToFriend)
					url = url + "&to=0";
				ShareManager.getInstance().shareToMoment((Activity) context, title, imagePath, extras);
				reportShare(8);
				break;
			// Starts ShareBattleRoomActivity with the group id from extras, which is 0 when the
			// key is absent because of Bundle.getLong. Nothing happens without extras, and this
			// type is not reported.
			case 9: // battle room
				if(extras != null){
					Intent intent = new Intent(getContext(), ShareBattleRoomActivity.class);
					intent.putExtra("CHAT_OPEN_BLACK_GROUP_ID", extras.getLong("CHAT_OPEN_BLACK_GROUP_ID"));
					getContext().startActivity(intent);
				}
			}
			// Every tap closes the dialog, even for a code the switch does not handle.
			dismiss();
		}
	};

	/**
	 * Cached child views for one cell, stored as the cell's tag so that recycled cells skip
	 * findViewById.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView  name;
	}
	
	/**
	 * getItem returns null, so the listeners read shareTypes directly rather than going through
	 * the adapter's items.
	 */
	class ShareAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shareTypes == null ? 0 : shareTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflated with a null parent, so the root layout params from item_share are not
				// resolved against the grid.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_share, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.tgt_share_iv_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tgt_share_tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Codes 5 and 9 share one icon and label. Code 8 sets no image resource: its icon
			// comes from the skin attribute registered here. A code outside 1 to 9 leaves a
			// recycled cell showing what it held before.
			switch (shareTypes[position]) {
			case 1:
				holder.icon.setImageResource(R.drawable.share_wx);
				holder.name.setText(R.string.share_wx);
				break;
			case 2:
				holder.icon.setImageResource(R.drawable.share_wxquan);
				holder.name.setText(R.string.share_wxquan);
				break;
			case 3:
				holder.icon.setImageResource(R.drawable.share_qq);
				holder.name.setText(R.string.share_qq);
				break;
			case 4:
				holder.icon.setImageResource(R.drawable.share_qzone);
				holder.name.setText(R.string.share_qzone);
				break;
			case 5:
			case 9:
				holder.icon.setImageResource(R.drawable.share_friends);
				holder.name.setText(R.string.share_contacts);
				break;
			case 6:
				holder.icon.setImageResource(R.drawable.share_friends);
				holder.name.setText(R.string.share_friends);
				break;
			case 7:
				holder.icon.setImageResource(R.drawable.share_group);
				holder.name.setText(R.string.share_group);
				break;
			case 8:
				SkinThemeManager.getInstance().addSkinAttr(holder.icon, new int[]{142}, SkinSupportType.Src);
				holder.name.setText(R.string.share_moment);
				break;
			}
			return convertView;
		}
	}
	
	/**
	 * Image-share handler; none of these shares are reported through reportShare.
	 */
	private AdapterView.OnItemClickListener multiImageClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Activity activity = (Activity) context;
			// Falls back to an empty string rather than null when there are no images.
			// hasSingleImage is true only for a list of exactly one path. Example: with two paths,
			// type 3 shows the unsupported toast and type 8 passes both paths.
			String imagePath = (imagePaths == null || imagePaths.size() <= 0) ? "" : imagePaths.get(0);
			boolean hasSingleImage = (imagePaths == null || imagePaths.size() != 1) ? false : true;
			switch(shareTypes[position]) {
			case 1:
				if(!hasSingleImage) {
					showMultiImageUnsupported();
					break;
				}
				ShareManager.getInstance().shareImageToWeChat(imagePath);
				break;
			case 2:
				if(!hasSingleImage) {
					showMultiImageUnsupported();
					break;
				}
				ShareManager.getInstance().shareImageToWeChatMoments(imagePath);
				break;
			case 3:
				if(!hasSingleImage) {
					showMultiImageUnsupported();
					break;
				}
				ShareManager.getInstance().shareImageToQQ((Activity)context, imagePath);
				break;
			case 4:
				if(!hasSingleImage) {
					showMultiImageUnsupported();
					break;
				}
				ShareManager.getInstance().shareImageToQZone((Activity)context, imagePath);
				break;
			case 5:
				if(!hasSingleImage) {
					showMultiImageUnsupported();
					break;
				}
				ShareManager.getInstance().shareImageToFriendsType5((Activity)context, imagePath, extras, groupId);
				break;
			case 6:
				if(!hasSingleImage) {
					showMultiImageUnsupported();
					break;
				}
				ShareManager.getInstance().shareImageToFriendsType6((Activity)context, imagePath, extras, groupId);
				break;
			case 7:
				if(!hasSingleImage) {
					showMultiImageUnsupported();
					break;
				}
				ShareManager.getInstance().shareImageToFriendsType7((Activity)context, imagePath, extras, groupId);
				break;
			case 8:
				ShareManager.getInstance().shareImagesToMoment((Activity) context, imagePaths, extras);
				break;
			}
			// Also runs after the unsupported toast, so the user must reopen the dialog to choose
			// another target.
			dismiss();
		}
	};

	/**
	 * Attached only to the cancel button in initViews, so the id check matches whenever this
	 * listener fires.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tgt_share_btn_cancel:
				dismiss();
				break;
			}
		}
	};
	
	/**
	 * The fixed message goes through TGTToast.showToast, which posts it to the application
	 * handler.
	 */
	private void showMultiImageUnsupported() {
		TGTToast.showToast("不支持多张图片分享!");
	}

	/**
	 * Sends one custom key-value stat event per share, carrying infoId and the type code, only
	 * when infoId is not -1. It uses the application context from PushManager, not the dialog's
	 * context.
	 */
	public void reportShare(int shareType){
		if(infoId != -1) {
			Properties prop = GameStatReporter.createBaseProperties("540");
			prop.put("infoId", infoId);
			prop.put("shareType", shareType);
			StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22605", prop);
		}
	}
}
