/*
 * Drives the home page header. bindViews looks up the child views and sets their first visibility
 * from isSelf and the inherited type. The later state callbacks from the fragment switch those
 * same views, so bindViews has to run first. The avatar is loaded through ImageLoader, and a
 * listener keeps the result in headBitmap for reuse. Clicks on the avatar, back and share views
 * are all handled in onClick and passed on to the fragment.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.skin.SkinThemeManager;
import com.tencent.skin.SkinThemeResolver;

/**
 * Header for the personal home page. Which of the avatar, area title, back and share views show
 * depends on isSelf, gameType, the current tab and fragment.isInMainActivity().
 */
public class MyHomeHeaderView extends MyHomeBaseHeaderView implements View.OnClickListener {
	private View leftView;
	private CircleImageView headIcon;
	private View areaServerLayout;
	private TextView areaServerView;
	private TextView subTitleView;
	private View shareView;
	private View dividerView;
	private View areaServerArrow;
	private View areaServerTitleLayout;
	private View backView;
	private Bitmap headBitmap;
	public MyHomeHeaderView(Context context, int gameType, long roleId,
			long userId, boolean isSelf) {
		super(context, gameType, roleId, userId, isSelf);
	}
	
	@Override
	public void bindViews(View rootView) {
		backView = rootView.findViewById(R.id.my_home_header_back);
		areaServerLayout = rootView.findViewById(R.id.area_server_layout);
		// Another user's page hides the area row with INVISIBLE, which keeps its space in the
		// layout.
		if(isSelf){
			areaServerLayout.setVisibility(View.VISIBLE);
		}else{
			areaServerLayout.setVisibility(View.INVISIBLE);
		}
		areaServerTitleLayout = rootView.findViewById(R.id.area_server_title_layout);
		leftView = rootView.findViewById(R.id.left_view);
		leftView.setVisibility(View.VISIBLE);
		headIcon = (CircleImageView) rootView.findViewById(R.id.app_user_headrview);
		areaServerArrow = rootView.findViewById(R.id.area_server_with_down);
		areaServerView = (TextView) rootView.findViewById(R.id.area_server_view);
		subTitleView = (TextView) rootView.findViewById(R.id.sub_title);
		subTitleView.setVisibility(View.GONE);
		areaServerArrow.setVisibility(View.GONE);
		shareView = rootView.findViewById(R.id.share);

		// Share shows only for type 20001; onTabChanged repeats this rule when leaving the first
		// tab.
		if(type == 20001)
		{
			shareView.setVisibility(View.VISIBLE);
		}
		else
		{
			shareView.setVisibility(View.INVISIBLE);
		}

		// The listener is set even when share is invisible; an INVISIBLE view receives no touches,
		// so it stays inert until shown.
		shareView.setOnClickListener(this);
		dividerView = rootView.findViewById(R.id.my_home_header_divider);
		dividerView.setVisibility(View.GONE);
	}

	@Override
	public void onInit() {
		leftView.setVisibility(View.VISIBLE);
		// Inside the main activity the avatar and area title show, and the avatar opens the page.
		// Elsewhere a back button replaces them and closes the host.
		if(fragment.isInMainActivity()){
			backView.setVisibility(View.GONE);
			areaServerTitleLayout.setVisibility(View.VISIBLE);
			headIcon.setVisibility(View.VISIBLE);
			headIcon.setOnClickListener(this);
		}else{
			headIcon.setVisibility(View.GONE);
			areaServerTitleLayout.setVisibility(View.GONE);
			backView.setVisibility(View.VISIBLE);
			backView.setOnClickListener(this);
		}
	}

	@Override
	public void onContextReady(Context context,int gameId) {
		int theme = SkinThemeResolver.getActivityThemeStyle(gameId);
		SkinThemeManager.getInstance().setTheme(context,theme);
	}

	@Override
	public int getLayoutId() {
		return R.layout.my_home_header_layout;
	}
	/**
	 * Keeps the last loaded avatar so that refreshHeadIcon(false) can reuse it without reloading.
	 * Failed or cancelled loads leave the previous bitmap in place.
	 */
	private  ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if(loadedImage != null){
				headBitmap = loadedImage;
			}
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	@Override
	public void refreshHeadIcon(boolean force) {
		// Reuses the cached bitmap unless force is set. Otherwise the contact's avatar URL is
		// loaded. Failing that, only the viewer's own page falls back to the stored "avatar"
		// preference, and another user without a contact avatar keeps whatever the icon already
		// shows. Both loads go through imageLoadingListener, so a successful load refreshes the
		// cache.
		HomePageInfo config = fragment.getPageConfig();
		if (headBitmap != null && !force) {
			headIcon.setImageBitmap(headBitmap);
		} else {
			AppContactManager appContactManager = AppContactManager.getInstance();
			AppContact app = appContactManager.getAppContact(config.userId);
			if (app != null && !TextUtils.isEmpty(app.f_avatar)) {
				ImageLoader.getInstance().displayImage(app.f_avatar, headIcon, DisplayUtils.avatarOptions, imageLoadingListener);
			} else {
				if (config.userId == config.myUserId) {
					String avatarUrl = GlobalPreferences.getInstance().getString("avatar");
					ImageLoader.getInstance().displayImage(avatarUrl, headIcon, DisplayUtils.avatarOptions, imageLoadingListener);
				}
			}
		}
	}

	@Override
	public void onIndexChanged(int visibility) {
		// The divider follows the passed visibility, but INVISIBLE is turned into GONE, so the
		// divider never holds empty space.
		if(visibility == View.VISIBLE){
			dividerView.setVisibility(View.VISIBLE);
		}else{
			dividerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRoleStateChanged(RoleModel role, boolean force) {
		HomePageInfo pageInfo = fragment.getPageConfig();
		// A forced update prefers the page's area info when it has one, otherwise the role's
		// areaServer. A null role with no forced area info (a page of no single role, the common
		// card list's) shows no other game's server.
		if(force && pageInfo.hasAreaInfo){
			areaServerArrow.setVisibility(View.VISIBLE);
			areaServerView.setText(pageInfo.areaInfo);
		}else if(role != null){
			areaServerArrow.setVisibility(View.VISIBLE);
			areaServerView.setText(role.areaServer);
		}else{
			areaServerArrow.setVisibility(View.GONE);
			areaServerView.setText("");
		}

	}

	@Override
	public void onRoleIndexChanged(RoleModel role,int tab) {
		if(role != null){

			if(tab == 8)
			{
				subTitleView.setVisibility(View.GONE);
			}
			else if (tab == 0) {
				subTitleView.setVisibility(View.VISIBLE);
				subTitleView.setText(role.f_roleName + " | " + role.f_roleJob);
			}
		}
	}

	@Override
	public void onTabChanged(int position) {
		if(position == 0){
			leftView.setVisibility(View.INVISIBLE);
			shareView.setVisibility(View.INVISIBLE);
		}else{
			onInit();

			if(type == 20001)
			{
				shareView.setVisibility(View.VISIBLE);
			}
			else
			{
				shareView.setVisibility(View.INVISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_user_headrview:
				fragment.onEnterPage();
				break;
			case R.id.my_home_header_back:
				fragment.finishHost();
				break;
			case R.id.share:
				fragment.setNote(null);
				break;
		}
	}
}
