/*
 * Provides the shared base for one row in an information list: a subclass supplies a layout and
 * view ids, and this class inflates it, binds the title and an optional time/comment strip, and
 * routes taps. Callers call setData once with the list state and then setItem for each bound
 * model. setData must come first because it finds titleView, adds the time/comment view and builds
 * imageOptions. A tap goes through onItemClick, which reads the InformationBean and extra values
 * from the tapped view's tags and then opens a live room, a web page or the detail screen before
 * reporting the click.
 */
package com.tencent.gamehelper.ui.information.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.UpdateInfoViewScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.chat.LiveChatFragment;
import com.tencent.gamehelper.ui.information.InformationDetailActivity;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.ui.information.PopupWindowHelper;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.TagSpan;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.skin.SkinThemeManager;

public abstract class InfoItemView extends FrameLayout {

    protected Context context;

    protected InformationListState data;

    protected InfoItemModel infoItem;

    protected DisplayImageOptions imageOptions;

    protected TextView titleView;

    protected TimeAndCommentView timeCommentView;

    /**
     * 子类如果需要onclick或者longclick，设置item的view.setTag(InformationBean)，
     * 此为框架自动处理
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick(v);
        }
    };

    /**
     * Installed only when the channel's buttonType is 1 (see setData). It shows a one-action popup
     * under the pressed view and hands that view's tagged bean to data.listener.onInformationClick
     * before dismissing the popup.
     */
    protected View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            InformationBean info = (InformationBean) v.getTag();
            final PopupWindowHelper helper = new PopupWindowHelper(context, R.layout.pop_single_function_layout);
            helper.setText(R.id.funtion1, "取消收藏");
            helper.setOnClickListener(R.id.funtion1, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.listener.onInformationClick(info);
                    helper.dismiss();
                }
            });
            helper.showAsDropDown(v);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    /**
     * getLayoutId runs inside the super constructor chain, so subclasses must return a constant
     * and not rely on their own fields. A return of 0 skips inflation; the inflated layout is
     * attached to this frame, and the whole row gets the shared click listener.
     */
    public InfoItemView(Context context) {
        super(context);
        this.context = context;
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(this.context).inflate(layoutId, this, true);
        }
        setOnClickListener(itemClickListener);
    }

    /**
     * Long-press is toggled on every call, so a recycled row that moves to a channel with a
     * different buttonType does not keep a stale popup.
     */
    public void setData(InformationListState data) {
        this.data = data;
        int titleId = getTitleViewId();
        if (titleId != 0) {
            titleView = (TextView) findViewById(titleId);
        }
        addTimeCommentView();
        initImageOptions();
        if (this.data.channel.buttonType == 1) {
            setOnLongClickListener(itemLongClickListener);
        }
        else {
            setOnLongClickListener(null);
        }
    }

    /**
     * Marks the bean as shown before binding, so the flag is set even if no title view exists. A
     * null item or bean only skips the flag and title; the time/comment view still receives the
     * item.
     */
    public void setItem(InfoItemModel item) {
        this.infoItem = item;
        if (item != null && item.information != null) {
            item.information.f_showed = 1;
        }
        bindTitle();
        if (timeCommentView != null) {
            timeCommentView.bindData(item);
        }
    }

    protected abstract int getLayoutId();

    protected abstract int getTitleViewId();

    protected int getTimeCommentViewId() {
        return 0;
    }

    /**
     * The strip is added only when the id resolves to a ViewGroup; otherwise timeCommentView stays
     * null and setItem skips binding it.
     */
    protected void addTimeCommentView() {
        int timeId = getTimeCommentViewId();
        if (timeId != 0) {
            View timeLayout = findViewById(timeId);
            if (timeLayout instanceof ViewGroup) {
                timeCommentView = new TimeAndCommentView(context);
                timeCommentView.setInfo(data);
                ((ViewGroup) timeLayout).addView(timeCommentView);
            }
        }
    }

    /**
     * The top badge is inserted at index 0 of the still-empty builder, so its two-character span
     * lines up exactly before the title text.
     */
    protected void bindTitle() {
        if (infoItem != null && infoItem.information != null && titleView != null) {
            InformationBean info = infoItem.information;
            SpannableStringBuilder sb = new SpannableStringBuilder();
            if (info.f_isTop == 1) {
                //设置置顶标签
                addTopBadge(sb);
            }
            // Concatenating with an empty string stores a non-null String back into the bean; a
            // null title becomes the text null.
            info.f_title = info.f_title + "";
            sb.append(info.f_title);
            titleView.setText(sb);
        }
    }

    /**
     * 标记关键字
     * 
     * @param color 颜色值
     */
    public void highlightText(int color, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (titleView == null) {
            return;
        }
        String title = titleView.getText().toString();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(title);
        int indexOf = title.indexOf(keyword);
        if (indexOf != -1) {
            sb.setSpan(new ForegroundColorSpan(color), indexOf, indexOf + keyword.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(sb);
        }
    }

    protected void addTopBadge(SpannableStringBuilder sb) {
        if (sb == null) {
            return;
        }
        // The two inserted characters are covered by the span set below on range 0 to 2, drawn as
        // a tag using the skin color for both colors, a dimen text size and a 2dp corner radius.
        sb.insert(0, "置顶");
        int res = SkinThemeManager.getInstance().getResId(3);
        int bgColor = context.getResources().getColor(res);
        TagSpan tagSpan = new TagSpan(context, bgColor, bgColor);
        tagSpan.setTextSize(getResources().getDimensionPixelSize(R.dimen.n_textsize_20px));
        tagSpan.setCornerRadius(DisplayUtils.dipToPx(context, 2));
        sb.setSpan(tagSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The position tag is zero-based, and itemIndex makes it one-based for the extras and report:
     * tag 0 gives 1, while a missing or non-Integer tag gives 0.
     */
    protected void onItemClick(View v) {
        int itemIndex = 0;
        Object positionTag = v.getTag(R.id.position);
        if (positionTag != null && positionTag instanceof Integer) {
            itemIndex = (Integer) positionTag + 1;
        }
        InformationBean info = (InformationBean) v.getTag();
        // Live channels proceed only from an Activity context with a bound role. Every early
        // return here also skips the event and the stat report at the end.
        if (Channel.isLive(data.channel.type)) {
            if (context instanceof Activity) {
                int gameId = data.gameItem.f_gameId;
                boolean hasRole = RoleBindAlertActivity.checkBindRole(gameId, context);
                if (hasRole) {
                    Role role = AccountMgr.getInstance().getCurrentRole();
                    // If there is no current role, 0 is sent as the role id.
                    long roleId = 0;
                    if (role != null) {
                        roleId = role.f_roleId;
                    }
                    // With no button info the room is joined directly by group id; otherwise the
                    // button info string is parsed and dispatched through ActionRouter with the
                    // game item.
                    if (TextUtils.isEmpty(info.f_buttonInfo)) {
                        LiveChatFragment.joinLiveRoom(context, new Intent(), info.f_groupId, 0L, roleId, info.f_playTimes);
                    }
                    else {
                        ButtonInfo buttonInfo = new ButtonInfo(info.f_buttonInfo);
                        ActionRouter.dispatch(context, data.gameItem, buttonInfo);
                    }
                }
                else {
                    return;
                }
            }
            else {
                return;
            }
        }
        else if (info.f_isRedirect) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("key_webview_title",
                context.getString(R.string.information_detail_title));
            intent.putExtra("KEY_WEBVIEW_FROM_INFORMATION", true);
            intent.putExtra("icon", info.f_icon);
            intent.putExtra("summary", info.f_subTitle);
            intent.putExtra("infoId", info.f_infoId);
            intent.putExtra("title", info.f_title);
            intent.putExtra("url", info.f_redirectAddr);
            intent.putExtra("isBack", true);

            // gameItem is null-checked here, and types 2 and 3 below use this gameId.
            int gameId = data.gameItem != null ? data.gameItem.f_gameId : 0;
            String url = info.f_redirectAddr;
            intent.putExtra("game_ID", gameId);
            // Types 2 and 3 need a bound role and pass the URL under the role-aware key with
            // needToAddParamForNormal. Every other type, including 1, uses open_url. Without a
            // role the method returns before the page opens or anything is reported.
            switch (info.f_urlType) {
            case 1:
                intent.putExtra("open_url", url);
                break;
            case 2:
            case 3:
                boolean hasRole = RoleBindAlertActivity.checkBindRole(gameId, context);
                if (hasRole) {
                    intent.putExtra("key_open_url_with_role", url);
                    intent.putExtra("needToAddParamForNormal", true);
                }
                else {
                    return;
                }
                break;
            default:
                intent.putExtra("open_url", url);
                break;
            }
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

            // Sends the view update for this info id only after the web page has been started.
            UpdateInfoViewScene scene = new UpdateInfoViewScene(info.f_infoId);
            SceneCenter.getInstance().send(scene);
        }
        else {
            // Posted before the new detail screen starts, so any detail screen already listening
            // can close first.
            EventCenter.getInstance().postEvent(EventId.ON_CLOSE_INFORMATION_DETAIL, null);
            Intent intent = new Intent(context, InformationDetailActivity.class);
            intent.putExtra("eventId", data.pageSize);
            intent.putExtra("modId", data.page);
            intent.putExtra("information_detail_bean", info);
            intent.putExtra("information_detail_type", data.channel.channelId);
            intent.putExtra("information_comment_target_id",
                (String) v.getTag(R.id.informmation_detail_target_id));
            intent.putExtra("information_comment_amount",
                (Integer) v.getTag(R.id.information_detail_comment_amount));
            intent.putExtra("KEY_INFORMATION_CLICK_POSITION", itemIndex);
            intent.putExtra("KEY_INFORMATION_CHANNEL", data.totalCount);
            intent.putExtra("KEY_INFORMATION_SUB_CHANNEL", data.offset);

            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // The channel name is prefixed only when the list is not loading and the name is
            // non-empty: channel "News" and title "Patch" give "[News]Patch", otherwise the title
            // is used alone.
            String prefix = "";
            if (!data.loading) {
                prefix = data.channel.channelName;
            }
            if (!TextUtils.isEmpty(prefix)) {
                prefix = "[" + prefix + "]";
            }
            prefix = prefix + info.f_title;
            intent.putExtra("information_detail_title", prefix);
            context.startActivity(intent);
        }
        //  通知该攻略已被打开过
        EventCenter.getInstance().postEvent(EventId.ON_STG_INFO_CLICKED, null);
        GameStatReporter.reportRecommendDetail(info.f_title, info.f_redirectAddr, info.f_infoId,
            data.pageSize + 27, data.page, info.f_isVideo, 0, data.totalCount,
            data.offset, itemIndex, info.f_recommendedId, info.f_recommendedAlgId,
            data.channel.channelId, info.f_docid, info.f_taskId, info.f_pageType);
    }

    /**
     * Builds the options used by subclasses for thumbnails: memory and disc caching, with one skin
     * placeholder for empty URIs, failures and loading.
     */
    private void initImageOptions() {
        int res = SkinThemeManager.getInstance().getResId(42, context);
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .showImageForEmptyUri(res).showImageOnFail(res).showImageOnLoading(res).build();
    }
}
