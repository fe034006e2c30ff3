/*
 * Shows a user's home-page header (avatar, nickname or remark, sex tag, level and the followed,
 * today and total counters) and sends taps on those parts to other screens. A subclass supplies
 * the layout and binds the child views in initViews, which the constructor calls. bindUserData
 * stores the page info and goes through refresh to onEnabled, which reads the contact from
 * AppContactManager, fills the views and then calls the refreshExtras hook. The static create and
 * matchesViewType pick the subclass from the type value. The avatar bitmap from the image loader
 * is cached in avatarBitmap so later refreshes can reuse it.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nicknameview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.PrivateInfoActivity;
import com.tencent.gamehelper.ui.personhomepage.RemarkActivity;
import com.tencent.gamehelper.ui.personhomepage.VisitHistoryActivity;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePageController;
import com.tencent.gamehelper.ui.personhomepage.view.VipTipsPopup;
import com.tencent.gamehelper.utils.DisplayUtils;

import org.json.JSONArray;

/**
 * Handles clicks for its own child views and listens for home page fragment config; onEnabled and
 * onNote implement that listener, and onConfig is left to subclasses.
 */
public abstract class BaseNickNameView extends FrameLayout implements View.OnClickListener, HomePageBaseFragment.ConfigListener {
    /**
     * Set before getLayoutId and initViews run, so subclasses may read it there.
     */
    protected int viewType;
    protected Context context;

    /**
     * Stays null until bindUserData gets non-null data; onEnabled and onClick read it without a
     * null check, so they must not run before a bind.
     */
    protected HomePageInfo userData;
    protected HomePageController listener;

    protected View nickNameLayout;
    protected ImageView avatar;
    protected ImageView avatarBorder;
    protected TextView avatarNum;
    protected TextView nickName;
    protected View sexTag;
    protected TextView userLevel;

    protected View followedLayout;
    protected View todayNumLayout;
    protected View totalNumLayout;
    protected TextView followedNum;
    protected TextView todayNum;
    protected TextView totalNum;

    protected ImageView remark;
    /**
     * Either set from outside or stored by avatarLoadingListener on a successful load; onEnabled
     * shows it instead of reloading unless asked to refresh.
     */
    protected Bitmap avatarBitmap;
    /**
     * Holds the name without any remark, so onNote can rebuild the shown text whenever a remark
     * arrives.
     */
    protected String currentNickname;

    public BaseNickNameView(Context context, ViewGroup parent, int type) {
        super(context);
        this.context = context;
        viewType = type;
        // getLayoutId and initViews are virtual calls made from this constructor, so they run
        // before any subclass field initializer or constructor body; context and viewType are
        // assigned first so subclasses can use them.
        int layoutId = getLayoutId();
        // With attachToRoot false, parent only supplies layout params; the inflated view is added
        // to this FrameLayout, not to parent.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        addView(view);
        initViews(view);
    }

    protected abstract void initViews(View view);

    /**
     * 设置监听器
     */
    public void setListener(HomePageController listener) {
        this.listener = listener;
    }

    /**
     * 获取头像
     */
    public Bitmap getAvatarBitmap() {
        return avatarBitmap;
    }

    /**
     * 设置头像
     */
    public void setAvatarBitmap(Bitmap bitmap) {
        avatarBitmap = bitmap;
    }

    /**
     * 绑定用户数据并刷新展示
     */
    public void bindUserData(HomePageInfo data) {
        // Null data is ignored, and the previous data and display stay as they were.
        if (data != null) {
            userData = data;
            refresh();
        }
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * 获取视图区域高度（px）
     * @return 视图高度
     */
    public abstract float getNickNameHeight();

    /**
     * 视图刷新时通知相关的UI进行刷新
     */
    public void refreshExtras() {

    }

    /**
     * 刷新整个视图展示
     */
    public void refresh() {
        // Passes false, so a cached avatarBitmap is shown instead of a new download.
        onEnabled(false);
    }

    /**
     * 加载用户信息
     *
     * @param refresh 为true时重新加载头像
     */
    @Override
    public void onEnabled(boolean refresh) {
        // A negative id on either side returns early, so no views are filled and refreshExtras is
        // not called.
        if (userData.userId < 0 || userData.myUserId < 0) {
            return;
        }
        AppContact appContact = AppContactManager.getInstance().getAppContact(userData.userId);
        if (appContact != null) {
            // On the own page the contact nickname is shown, with the stored preference as
            // fallback when it is empty; on other pages the name goes through onNote so a remark
            // can wrap it.
            if (userData.userId == userData.myUserId) {
                //己页
                String nickname = appContact.f_nickname;
                if (TextUtils.isEmpty(appContact.f_nickname)) {
                    nickname = GlobalPreferences.getInstance().getString("nickname");
                }
                nickName.setText(nickname);
                currentNickname = nickname;
            } else {
                currentNickname = appContact.f_nickname;
                onNote(RemarkManager.getInstance().getRemarkByUserId(appContact.f_userId));
            }

            // The avatar is chosen in this order: the cached bitmap unless refresh is true, then
            // the contact avatar URL, then for the own page the stored avatar preference. For
            // another user with neither a cache nor a URL, the avatar view keeps what it shows.
            if (avatarBitmap != null && !refresh) {
                avatar.setImageBitmap(avatarBitmap);
            } else if (!TextUtils.isEmpty(appContact.f_avatar)) {
                ImageLoader.getInstance().displayImage(appContact.f_avatar, avatar, DisplayUtils.avatarOptions, avatarLoadingListener);
            } else if (userData.userId == userData.myUserId ) {
                ImageLoader.getInstance().displayImage(GlobalPreferences.getInstance().getString("avatar"), avatar, DisplayUtils.avatarOptions, avatarLoadingListener);
            }
            // The count has a floor of 1, e.g. an empty array gives 1 and three entries give 3; a
            // null array leaves the shown count unchanged.
            JSONArray appContactAvatars = AppContactManager.getInstance().getAppContactAvatars(userData.userId);
            if (appContactAvatars != null) {
                int avatarNumValue = 1;
                if (appContactAvatars.length() > 0) {
                    avatarNumValue = appContactAvatars.length();
                }
                setAvatarNum(avatarNumValue);
            }
            followedNum.setText("" + appContact.f_followed);
            todayNum.setText("" + appContact.f_todayNum);
            totalNum.setText("" + appContact.f_totalNum);
            updateSexTag(appContact.f_sex);
            updateUserLevel(appContact.f_userLevel);
        } else {
            // With no cached contact, only the count is reset to 1 and the other views keep their
            // earlier content.
            setAvatarNum(1);
        }
        // Runs after the contact fields are set, and also when no contact exists, so subclasses
        // can update or hide their extra views.
        refreshExtras();

    }

    /**
     * 设置头像个数，变了需要刷新展示
     */
    public void setAvatarNum(int num) {
        if (avatarNum != null) {
            // Formats the count into the avatar_num string resource, using the context held by
            // PushManager rather than this view's context.
            String textString = PushManager.getInstance().getContext().getString(R.string.avatar_num, num);
            avatarNum.setText(textString);
        }
    }

    protected void updateSexTag(int sex) {
        // 1 and 2 select the male and female drawables; any other value hides the tag.
        switch (sex) {
            case 1:
                sexTag.setVisibility(VISIBLE);
                sexTag.setBackgroundResource(R.drawable.contact_male);
                break;
            case 2:
                sexTag.setVisibility(VISIBLE);
                sexTag.setBackgroundResource(R.drawable.contact_female);
                break;
            default:
                sexTag.setVisibility(GONE);
                break;
        }
    }

    protected void updateUserLevel(String level) {
        // A null or empty level hides the view; otherwise a span from index 0 to the text length
        // draws the whole level in a monospace face.
        if (TextUtils.isEmpty(level)) {
            userLevel.setVisibility(GONE);
        } else {
            userLevel.setVisibility(VISIBLE);
            int length = level.length();
            Spannable spannable = new SpannableString(level);
            spannable.setSpan(new TypefaceSpan("monospace"), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userLevel.setText(spannable);
        }
    }

    /**
     * Only a completed load with a non-null bitmap updates the cache; start, failure and cancel
     * leave avatarBitmap as it was.
     */
    private ImageLoadingListener avatarLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                avatarBitmap = loadedImage;
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * 昵称
     */
    @Override
    public void onNote(String note) {
        // With a note the name becomes note(nickname), e.g. note Ann and nickname Bob shows
        // Ann(Bob); an empty note shows the nickname alone.
        if (null != nickName) {
            String nickname = currentNickname;
            if(!TextUtils.isEmpty(note)){
                nickname = note + "(" + nickname + ")";
            }
            nickName.setText(nickname);
        }
    }

    public abstract int getLayoutId();

    /**
     * Mirrors create: returns true only when view has the class create would build for type, and
     * false for null.
     */
    public static boolean matchesViewType(BaseNickNameView view, int type) {
        if (view == null) {
            return false;
        }
        // 20003 使用CFM样式
        if (type == 20003) {
            return view instanceof CFMNickNameView;
        }
        return view instanceof HomePageNickNameView;
    }

    /**
     * Type 20003 builds the CFM variant and every other value builds the home page variant;
     * matchesViewType must keep the same mapping.
     */
    public static BaseNickNameView create(Context context, ViewGroup parent, int type) {
        if (type == 20003) {
            return new CFMNickNameView(context, parent, type);
        }
        return new HomePageNickNameView(context, parent, type);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Tapping your own avatar opens the private info screen; another user's avatar opens
            // the head pager at index 0 and then runs the onLayoutClicked hook.
            case R.id.home_page_avatar: {
                //进大头照
                if (userData.userId == userData.myUserId) {
                    openPrivateInfo();
                } else {
                    openHeadPager(0);
                    onLayoutClicked();
                }
            }
            break;
            case R.id.remark:
                RemarkActivity.openRemarkForUser(context, userData.userId);
                break;
            case R.id.followed_layout:
                /**进被关注者列表**/
                openVisitHistory(0);
                break;
            case R.id.today_num_layout:
                //进最近访客列表
                openVisitHistory(1);
                break;
            case R.id.total_num_layout:
                //进总访客列表
                openVisitHistory(1);
                break;
            // Looks the contact up again at tap time and shows the popup, anchored to the tapped
            // view, only when the contact has VIP tips.
            case R.id.vip_view: {
                AppContact appContact = AppContactManager.getInstance().getAppContact(
                        userData.userId);
                if (appContact != null && !TextUtils.isEmpty(appContact.f_vipTips)) {
                    VipTipsPopup popup = new VipTipsPopup(context, appContact.f_vipTips);
                    popup.show(view);
                }
            }
            default:
                break;
        }
    }

    /**
     * Hook run after another user's avatar is tapped; empty here.
     */
    public void onLayoutClicked() {

    }

    private void openPrivateInfo() {
        Intent intent = new Intent(context, PrivateInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转HeadPager
     */
    private void openHeadPager(int startIndex) {
        // The user id is passed as a string.
        HeadPagerActivity.launchHead(context, userData.userId + "", startIndex);
    }

    /**
     * 访客列表
     */
    private void openVisitHistory(int mode) {
        // followed_or_visited carries the mode: 0 from the followed counter, 1 from the today and
        // total counters.
        Intent intent = new Intent(context, VisitHistoryActivity.class);
        intent.putExtra("followed_or_visited", mode);
        intent.putExtra("userId", userData.userId);
        intent.putExtra("gameId", userData.gameId);
        context.startActivity(intent);
    }

    /**
     * Theming hook; empty here.
     */
    public void applySkin(Context context, int type) {

    }
}
