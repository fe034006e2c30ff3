/*
 * Feeds a ListView with a mixed list of category titles and dividers (MiscInfo), single
 * recommended chat rooms (ContactCategory) and two-column grids of rooms (ContactCategoryList),
 * which are bound by a nested SimpleChatRoomAdapter. getItemViewType maps each item to one of six
 * row types, and getView inflates and fills the row for that type. Each recommended-room row runs
 * a ticker that slides messages through two stacked views, taking them from a per-room queue in
 * lastMessages. setItems fills those queues once from each contact's JSON message list, and
 * addLastMessage appends to them later. Taps on a title's all-rooms link open the room list, and
 * taps on a recommended room store the friendship and contact and then open the chat.
 */
package com.tencent.gamehelper.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ContactCategoryList;
import com.tencent.gamehelper.entity.MiscInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.contact.ChatRoomActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ImageCacheHelper;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 聊天室列表的Adapter
 */
public class ChatRoomListAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * The adapter's own list; setItems replaces its contents, and getItem and getView index into
     * it by position.
     */
    private List<Object> mItems = new ArrayList<>();
    //缓存所有最新消息的内部保存结构,所有的消息缓存都会存入到这里
    private HashMap<Long,List<String>> lastMessages = new HashMap<Long, List<String>>();
    //只从列表项中读取一次
    private boolean initialized = false;
    //停止动画的标示
    private boolean isAnimationStopped = false;
    //上下文Activity
    private Activity activity;
    //用于生成动画等待时长的随机数
    private Random random = new Random(20);

    public ChatRoomListAdapter(Activity context){
        // Used to inflate rows, to create the nested grid adapters and to start activities from
        // onClick.
        activity = context;
    }

    /**
     * 设置当前列表内的内容,再此处初始化消息内容
     */

    public void setItems(List<Object> items){
        // A null list is ignored, so the previous items and queues stay as they were.
        if(items != null){
            //只在第一次设置时从列表项中读取最新消息并缓存
            if(!initialized){
                // The flag is set before caching, so f_lastMessage is read only on the first
                // non-null call; rooms that appear later get a queue only through addLastMessage
                // or the empty placeholder in startMessageAnimation.
                initialized = true;
                cacheLastMessages(items);
            }
            // Clearing and re-adding copies the references, so later changes to the caller's list
            // do not reach the adapter until setItems is called again.
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * 缓存本地消息到内存
     */
    private void cacheLastMessages(List<Object> items){
        // Builds one queue per room, keyed by f_roleId, from the contact's f_lastMessage JSON
        // array of strings.
        for(Object o : items){
            if(o != null && o instanceof ContactCategory){
                Contact c = ((ContactCategory)o).con;
                if(c != null){
                    List<String> existMsgs = lastMessages.get(c.f_roleId);
                    // A room that already has queued messages keeps them. An absent or empty queue
                    // is rebuilt, so a duplicate roleId later in the list is skipped only if the
                    // first one produced messages.
                    if(existMsgs != null && existMsgs.size() > 0){
                        continue;
                    }
                    List<String> msgs = new ArrayList<String>();
                    // For example, an f_lastMessage of ["A：hi","B：yo"] gives a queue of two
                    // strings, played in that order.
                    if(!TextUtils.isEmpty(c.f_lastMessage)){
                        try {
                            JSONArray msgArray = new JSONArray(c.f_lastMessage);
                            for(int j = 0; j < msgArray.length(); j++){
                                String msg = msgArray.optString(j);
                                msgs.add(msg);
                            }

                        } catch (JSONException e) {
                            // If the text is not a JSON array, the constructor throws before any
                            // element is read, so the room ends up with an empty queue.
                            e.printStackTrace();
                        }
                    }
                    // An empty list is stored as well, so the next setItems-time read would
                    // rebuild it, but a running ticker for the same room keeps its reference to
                    // this list object.
                    lastMessages.put(c.f_roleId,msgs);
                }
            }
        }
    }

    /**
     * 停止动画
     */
    public void setAnimationsStopped(boolean stop){
        // Read only when a hold step ends. Slides that are already running finish, and then the
        // chain stops without starting another step. Setting it back to false does not restart the
        // chain; the next bind of the row does, because no animator is running by then.
        isAnimationStopped = stop;
    }

    /**
     * 对某一个roleId下面新增一条讯息
     */
    public void addLastMessage(long roleId,String msg){
        // Null or empty messages are dropped.
        if(!TextUtils.isEmpty(msg)){

            List<String> value = lastMessages.get(roleId);
            // An unknown room gets a new queue. An existing list object is appended to in place,
            // so a ticker already running for that room sees the message at its next hold end.
            if(value == null){
                value = new ArrayList<String>();
            }
            value.add(msg);
            lastMessages.put(roleId, value);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Flag order decides the type when a MiscInfo has several flags: secondaryFlag wins, then
        // extraFlag, then primaryFlag.
        int result;
        Object o = getItem(position);
        if (o instanceof MiscInfo) {
            MiscInfo info = (MiscInfo) o;
            if (info.secondaryFlag) {
                result = 3;
            } else if (info.extraFlag){
                //推荐群组的分割条
                result = 4;
            } else if (info.primaryFlag) {
                result = 5;
            } else {
                result = 0;
            }
        } else if (o instanceof  ContactCategory) {
            result = 1;
        } else if (o instanceof ContactCategoryList) {
            result = 2;
        } else {
            // BaseAdapter returns 0 here, so an unknown item gets the plain title layout, and
            // getView then leaves it unfilled because it is not a MiscInfo.
            result = super.getItemViewType(position);
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // The count must stay above the largest type returned (5), because ListView recycles views
        // per type index.
        return 6;
    }


    /**
     * 按条目类型填充标题、分割条、推荐群组或群组网格
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type chosen here decides both which layout is inflated and which filling branch
        // runs. A recycled convertView always comes from the same type, so it is reused without
        // checking its layout.
        int itemViewType = getItemViewType(position);
        View target;

        //转换缓存的view
        if(convertView == null) {
            if(itemViewType == 0) {
                target = LayoutInflater.from(activity).inflate(R.layout.chat_room_cate_title,parent,false);
            } else if(itemViewType == 5) {
                target = LayoutInflater.from(activity).inflate(R.layout.chat_room_cate_title2, parent, false);
            } else if(itemViewType == 1){
                target = LayoutInflater.from(activity).inflate(R.layout.chat_room_item,parent,false);
            } else if(itemViewType == 3){
                target = LayoutInflater.from(activity).inflate(R.layout.chat_room_divider,parent,false);
            } else if(itemViewType == 4){
                target = LayoutInflater.from(activity).inflate(R.layout.chat_room_recommend_divider, parent, false);
            } else {
                // Type 2, the grid row, uses this layout, and so does any other type not handled
                // above.
                target = LayoutInflater.from(activity).inflate(R.layout.chat_room_grid_item_view, parent, false);
            }
        } else {
            target = convertView;
        }

        //填充内容
        Object item = getItem(position);
        if(itemViewType == 0) {
            if(item instanceof  MiscInfo) {
                MiscInfo info = (MiscInfo)item;
                TextView cate_name = ViewHolderUtil.findViewCached(target,R.id.cate_name);
                cate_name.setText(info.text);
            }
        }else if(itemViewType == 5){
            if(item instanceof  MiscInfo){
                MiscInfo info = (MiscInfo)item;
                TextView cate_name = ViewHolderUtil.findViewCached(target,R.id.cate_name);
                TextView allRoom = ViewHolderUtil.findViewCached(target,R.id.all_chat_room);
                cate_name.setText(info.text);
                // Type 5 is chosen only when primaryFlag is true, so the GONE branch is not reached
                // through the view type.
                if(info.primaryFlag){
                    allRoom.setVisibility(View.VISIBLE);
                }else{
                    allRoom.setVisibility(View.GONE);
                }
                // The MiscInfo is kept as a tag so that onClick can pass its timestamp and text to
                // ChatRoomActivity.
                allRoom.setOnClickListener(this);
                allRoom.setTag(R.id.chat_room_title,item);
            }
        } else if(itemViewType == 1) {
            if (item instanceof ContactCategory) {
                ContactCategory cate = (ContactCategory)item;

                //获取View
                View mRecommendView = ViewHolderUtil.findViewCached(target,R.id.recommend_chat_room);
                ImageView mIcon = ViewHolderUtil.findViewCached(target,R.id.chat_room_avatar);
                TextView mName = ViewHolderUtil.findViewCached(target,R.id.chat_room_name);
                TextView mDesc = ViewHolderUtil.findViewCached(target,R.id.chat_room_attr);
                TextView mOnlineCount = ViewHolderUtil.findViewCached(target,R.id.online_text);
                ImageView mIcon1 = ViewHolderUtil.findViewCached(target,R.id.online_img_1);
                ImageView mIcon2 = ViewHolderUtil.findViewCached(target,R.id.online_img_2);
                ImageView mIcon3 = ViewHolderUtil.findViewCached(target,R.id.online_img_3);
                // All three member icons are hidden first because a recycled row may still show
                // icons from another room. Only as many as the JSON array holds are made visible
                // again.
                mIcon1.setVisibility(View.GONE);
                mIcon2.setVisibility(View.GONE);
                mIcon3.setVisibility(View.GONE);
                View mLastMsgTop = ViewHolderUtil.findViewCached(target,R.id.last_message_top);
                View mLastMsgBottom = ViewHolderUtil.findViewCached(target,R.id.last_message_bottom);

                Contact c = cate.con;
                if(c != null){
                    if(!TextUtils.isEmpty(c.f_roleIcon)){
                        ImageLoader.getInstance().displayImage(c.f_roleIcon, mIcon, DisplayUtils.avatarOptions);
                    } else {
                        //没有头像时生成默认Icon
                        int size = (int)PushManager.getInstance().getContext().getResources().getDimension(R.dimen.chat_room_avatar_width);
                        // The badge's last argument is the room id plus the current role id, or
                        // the room id alone when no role is logged in.
                        long roldId = c.f_roleId;
                        Role role = AccountMgr.getInstance().getCurrentRole();
                        if(role != null){
                            roldId = roldId+role.f_roleId;
                        }
                        // The badge shows the first character of the room name, or a fixed
                        // fallback character when the name is empty.
                        String name = TextUtils.isEmpty(c.f_roleName) ? "助":c.f_roleName.substring(0,1);
                        Drawable badge = ImageCacheHelper.getInstance().createBadge(name,size,size,roldId);
                        mIcon.setImageDrawable(badge);
                    }
                    //群名字
                    mName.setText(c.f_roleName);
                    //群描述
                    mDesc.setText(c.f_memberDesc);
                    //在线人数
                    mOnlineCount.setText(c.f_friendGroupCountStr);
                    //显示最多3个成员头像
                    try {
                        // For example, an array of five URLs shows only the first three, and an
                        // empty array leaves all three hidden. Malformed JSON throws at the
                        // constructor, so all three stay hidden.
                        if(!TextUtils.isEmpty(c.f_memberIcon)) {
                            JSONArray icons = new JSONArray(c.f_memberIcon);
                            if(icons.length() == 1) {
                                String icon0 = icons.optString(0);
                                mIcon1.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(icon0, mIcon1, DisplayUtils.avatarOptions);
                            } else if(icons.length() == 2) {
                                String icon0 = icons.optString(0);
                                String icon1 = icons.optString(1);
                                mIcon1.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(icon0, mIcon1, DisplayUtils.avatarOptions);
                                mIcon2.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(icon1, mIcon2, DisplayUtils.avatarOptions);
                            } else if(icons.length() >= 3) {
                                String icon0 = icons.optString(0);
                                String icon1 = icons.optString(1);
                                String icon2 = icons.optString(2);
                                mIcon1.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(icon0, mIcon1, DisplayUtils.avatarOptions);
                                mIcon2.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(icon1, mIcon2, DisplayUtils.avatarOptions);
                                mIcon3.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(icon2, mIcon3, DisplayUtils.avatarOptions);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Called on every bind. It returns at once while this row's animation for the
                    // same room is still running, so scrolling does not stack tickers.
                    startMessageAnimation(mLastMsgTop,mLastMsgBottom,c.f_roleId);
                }

                //注册onClick事件与Tag
                mRecommendView.setOnClickListener(this);
                // The tag may be null when cate.con is null, and onClick then ignores the tap.
                mRecommendView.setTag(R.id.chat_recommend_item,c);
            }
        } else {
            if(item instanceof ContactCategoryList) {
                ContactCategoryList cate = (ContactCategoryList)item;
                // An existing SimpleChatRoomAdapter on a recycled grid is reused, so only its
                // contents are replaced.
                GridView mGrid = ViewHolderUtil.findViewCached(target,R.id.chat_room_list_view);
                SimpleChatRoomAdapter adapter = null;
                ListAdapter oldAdapter = mGrid.getAdapter();
                if(oldAdapter != null && (oldAdapter instanceof SimpleChatRoomAdapter)) {
                    adapter = (SimpleChatRoomAdapter)oldAdapter;
                } else {
                    adapter = new SimpleChatRoomAdapter(activity);
                    mGrid.setAdapter(adapter);
                }
                //调整容器的大小
                float itemHeight = PushManager.getInstance().getContext().getResources().getDimension(R.dimen.simple_chat_room_item_height);
                float dividerHeight = PushManager.getInstance().getContext().getResources().getDimension(R.dimen.chat_room_grid_item_ver_spacing);
                ViewGroup.LayoutParams param = target.getLayoutParams();
                // Two columns per grid row. An odd count rounds up, so with 5 rooms num is 3 and
                // the last room's row gets its height.
                int num = (cate.categories.size() + 1) / 2;
                // For example, with an item height of 100, a spacing of 10 and 5 rooms (num 3),
                // the height is 300 + 20 + 6 = 326 px. An empty list gives num 0 and a height of
                // 0.
                param.height = (int)(itemHeight * num + dividerHeight * Math.max(num - 1, 0)) + num * 2;
                target.setLayoutParams(param);
                // The grid's contents are set after the height, and both happen on every bind, so
                // a recycled grid row never keeps another list's rooms.
                adapter.setContacts(cate.categories);
            }
        }

        return target;
    }

    /**
     * 开始启动一个消息显示动画
     * @param top 需要显示动画的部分
     * @param bottom 向下移动的部分
     * @param roleId 群组的roleId
     */
    private void startMessageAnimation(final View top, final View bottom,final long roleId){
        //查看是不是正在显示动画
        Object anim = top.getTag();
        // The top view's tag holds this row's animator list. Any running animator for the same
        // room means the ticker is already going; another room's chain is cancelled.
        if(anim != null){
            // The list holds all nine animators of this row's chain, and a second tag key holds
            // the room they belong to.
            List<Animator> list = (List<Animator>)anim;
            Object animRoleId = top.getTag(R.id.last_message_top);
            // For the same room with nothing running (for example after the chain stopped), the
            // method falls through and builds a fresh chain.
            if(animRoleId instanceof Long && ((Long)animRoleId).longValue() == roleId){
                for(Animator animator : list){
                    if(animator != null && animator.isRunning()){
                        TLog.d("ABC","ChatRoom Anim is running");
                        return;
                    }
                }
            } else {
                for(Animator animator : list){
                    if(animator != null){
                        // Listeners are removed before cancelling because cancel also fires
                        // onAnimationEnd, and that would otherwise start the next step of the old
                        // room's chain.
                        animator.removeAllListeners();
                    }
                }
                for(Animator animator : list){
                    if(animator != null){
                        animator.cancel();
                    }
                }
                // The two halfway flags are cleared so the new room's first slide-out can load its
                // next message.
                top.setTag(R.id.last_msg_top_tip, false);
                bottom.setTag(false);
            }
        }

        List<String> msgs = lastMessages.get(roleId);
        //没有消息时放入一条空消息
        if(msgs == null || msgs.size() <= 0){
            // A room with no messages gets one empty string, so the row still builds a chain and
            // shows a blank line. The placeholder is stored so that addLastMessage appends to this
            // same list object, which the listeners below read.
            msgs = new ArrayList<String>();
            msgs.add("");
            lastMessages.put(roleId, msgs);
        }
        //如果有最新消息,播放一段动画
        if(msgs.size() > 0){

            //取第一个进行显示
            String m = msgs.get(0);
            // The name is split off at the first full-width colon. For example, "Tom：hi" gives
            // index 3, namePart "Tom：" and msgPart "hi". Without a colon the index is -1, so
            // namePart is "" and msgPart is the whole string.
            int index = m.indexOf("：");
            String namePart = m.substring(0,index+1);
            String msgPart = m.substring(index+1);
            //设置本地显示
            TextView nameView = (TextView)top.findViewById(R.id.last_message_top_name);
            TextView msgView = (TextView)top.findViewById(R.id.last_message_top_msg);
            nameView.setText(namePart);
            msgView.setText(msgPart);
            //删除此项
            msgs.remove(0);
            lastMessages.put(roleId,msgs);
            //执行动画,向下移动
            float distance = PushManager.getInstance().getContext().getResources().getDimension(R.dimen.last_msg_layout_height);
            final List<Animator> animList = new ArrayList<Animator>();
            final ObjectAnimator animatorMoveDown = ObjectAnimator.ofFloat(top,"translationY",distance,0);
            animatorMoveDown.setDuration(800);
            animList.add(animatorMoveDown);

            //显示出来,不透明度为1的时候等待1-3秒
            final ObjectAnimator animatorShow = ObjectAnimator.ofFloat(top,"alpha",1);
            // A one-value alpha animation to 1 on a view that is already opaque acts as a timed
            // wait. nextInt(2000)+1000 gives 1000 to 2999 ms. The fixed seed makes the sequence of
            // waits the same on each run.
            animatorShow.setDuration(random.nextInt(2000)+1000);
            animList.add(animatorShow);
            //持续1ms的透明度动画,结束后重新开始等待
            final ObjectAnimator animatorShowReset = ObjectAnimator.ofFloat(top,"alpha",1);
            // The 1 ms step exists only so its end listener can restart the wait with a new random
            // length.
            animatorShowReset.setDuration(1);
            animList.add(animatorShowReset);
            //向上移动
            final ObjectAnimator animatorMoveUp = ObjectAnimator.ofFloat(top,"translationY",0,-distance);
            animatorMoveUp.setDuration(800);
            animList.add(animatorMoveUp);


            // The bottom view gets the same four steps, so the two views take turns showing
            // messages.
            final ObjectAnimator animatorMoveDown1 = ObjectAnimator.ofFloat(bottom,"translationY",distance,0);
            animatorMoveDown1.setDuration(800);
            animList.add(animatorMoveDown1);


            final ObjectAnimator animatorShow1 = ObjectAnimator.ofFloat(bottom,"alpha",1);
            animatorShow1.setDuration(random.nextInt(2000)+1000);
            animList.add(animatorShow1);

            final ObjectAnimator animatorShowReset1 = ObjectAnimator.ofFloat(bottom,"alpha",1);
            animatorShowReset1.setDuration(1);
            animList.add(animatorShowReset1);

            final ObjectAnimator animatorMoveUp1 = ObjectAnimator.ofFloat(bottom,"translationY",0,-distance);
            animatorMoveUp1.setDuration(800);
            animList.add(animatorMoveUp1);

            final AnimatorSet animatorSet = new AnimatorSet();
            // The set is added to the list so that cancelling for another room also cancels it.
            animList.add(animatorSet);
            top.setTag(animList);
            top.setTag(R.id.last_message_top, roleId);

            // The set starts the first cycle of the top view. Later steps are started directly by
            // the listeners below.
            animatorSet.playSequentially(animatorMoveDown, animatorShow, animatorMoveUp);
            animatorMoveDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animatorShow.start();
                }
            });
            // When the wait ends, a queued message slides the top view out; with an empty queue
            // the 1 ms reset re-arms the wait, so the row checks the queue every 1 to 3 seconds.
            // Nothing starts once animations are stopped.
            animatorShow.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    List<String> msgs = lastMessages.get(roleId);
                    if (!isAnimationStopped) {
                        if (msgs != null && msgs.size() > 0) {
                            animatorMoveUp.start();
                        } else {
                            //执行1ms的空动画,之后重新等待
                            animatorShowReset.start();
                        }
                    }
                }
            });
            animatorShowReset.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //更新时间,重新启动显示动画
                    animatorShow.setDuration(random.nextInt(2000) + 1000);
                    animatorShow.start();
                }
            });
            // Halfway through the top view's slide-out, the next message is loaded into the bottom
            // view and the bottom view slides in, so the two overlap.
            animatorMoveUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object value = animation.getAnimatedValue();
                    if (value != null) {
                        float v = (float) value;
                        Object mark = top.getTag(R.id.last_msg_top_tip);
                        boolean showTip = true;
                        if (mark != null && (mark instanceof Boolean)) {
                            showTip = !((Boolean) mark).booleanValue();
                        }
                        // For example, with a distance of 60 the check passes at the first frame
                        // where the offset is -30 or less. The flag makes it pass only once per
                        // slide-out.
                        if (showTip && v <= -0.5 * distance) {
                            //处于中间位置了,加载下一条动画,仅加载一次
                            top.setTag(R.id.last_msg_top_tip, true);
                            //取出内容并显示
                            List<String> msgs = lastMessages.get(roleId);
                            if (msgs != null && msgs.size() > 0) {
                                String m = msgs.get(0);
                                int index = m.indexOf("：");
                                String namePart = m.substring(0, index+1);
                                String msgPart = m.substring(index+1);
                                //设置本地显示
                                TextView nameView = (TextView) bottom.findViewById(R.id.last_message_bottom_name);
                                TextView msgView = (TextView) bottom.findViewById(R.id.last_message_bottom_msg);
                                nameView.setText(namePart);
                                msgView.setText(msgPart);
                                //删除此项
                                msgs.remove(0);
                                lastMessages.put(roleId, msgs);
                                animatorMoveDown1.start();
                            }
                        }
                    }
                }
            });
            // Clearing the flag at the end lets the next slide-out load a message again.
            animatorMoveUp.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //mark flag as false
                    top.setTag(R.id.last_msg_top_tip, false);
                }
            });

            animatorSet.start();

            // These listeners mirror the top view's: the bottom view slides in, waits, and then
            // either slides out or re-arms its wait.
            animatorMoveDown1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animatorShow1.start();
                }
            });
            animatorShow1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    List<String> msgs = lastMessages.get(roleId);
                    if (!isAnimationStopped) {
                        if (msgs != null && msgs.size() > 0) {
                            animatorMoveUp1.start();
                        } else {
                            //执行1ms的空动画,之后重新等待
                            animatorShowReset1.start();
                        }
                    }
                }
            });
            animatorShowReset1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //更新时间,重新启动显示动画
                    animatorShow1.setDuration(random.nextInt(2000) + 1000);
                    animatorShow1.start();
                }
            });
            // Halfway through the bottom view's slide-out, the next message goes back into the top
            // view and restarts the top view's slide-in, which closes the loop from top to bottom
            // to top.
            animatorMoveUp1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object value = animation.getAnimatedValue();
                    if (value != null) {
                        float v = (float) value;
                        // The bottom view keeps its once-per-slide flag in its plain tag, because
                        // the top view's plain tag holds the animator list.
                        Object mark = bottom.getTag();
                        boolean showTip = true;
                        if (mark != null && (mark instanceof Boolean)) {
                            showTip = !((Boolean) mark).booleanValue();
                        }
                        if (showTip && v <= -0.5 * distance) {
                            //处于中间位置了,加载下一条动画,仅加载一次
                            bottom.setTag(true);
                            //取出内容并显示
                            List<String> msgs = lastMessages.get(roleId);
                            if (msgs != null && msgs.size() > 0) {
                                String m = msgs.get(0);
                                int index = m.indexOf("：");
                                String namePart = m.substring(0, index+1);
                                String msgPart = m.substring(index+1);
                                //设置本地显示
                                TextView nameView = (TextView) top.findViewById(R.id.last_message_top_name);
                                TextView msgView = (TextView) top.findViewById(R.id.last_message_top_msg);
                                nameView.setText(namePart);
                                msgView.setText(msgPart);
                                //删除此项
                                msgs.remove(0);
                                lastMessages.put(roleId, msgs);
                                animatorMoveDown.start();
                            }
                        }
                    }
                }
            });
            animatorMoveUp1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //mark flag as false
                    bottom.setTag(false);
                }
            });

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            // A tap on the all-rooms link opens ChatRoomActivity with the title's timestamp and
            // text.
            case R.id.all_chat_room:
                Object titleTag = v.getTag(R.id.chat_room_title);
                if(titleTag != null && titleTag instanceof MiscInfo){
                    MiscInfo mi = (MiscInfo)titleTag;
                    //进行ChatRoomActivity显示
                    ChatRoomActivity.start(activity,mi.timestamp,mi.text);
                }
                break;
            // A tap on a recommended room looks up the friendship between the current role (0 when
            // there is none) and the room. If none exists, one is created with f_belongToType 2
            // and stored, so the chat screen has a record to open. The grid adapter uses 1
            // instead.
            case R.id.recommend_chat_room:
                Object tag = v.getTag(R.id.chat_recommend_item);
                if(tag != null && tag instanceof Contact){
                    Contact con = (Contact)tag;
                    Role currentRole = AccountMgr.getInstance().getCurrentRole();
                    long roleId = 0l;
                    if(currentRole != null){
                        roleId = currentRole.f_roleId;
                    }
                    RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, con.f_roleId);
                    if (friendShip == null) {
                        friendShip = RoleFriendShip.getGroupShip(con,
                                roleId, true);
                        friendShip.f_belongToType = 2;
                        //保存好友关系
                        RoleFriendShipStorage.getInstance().addOrUpdate(
                                friendShip);
                    }

                    // 保存联系人
                    ContactStorage.getInstance().addOrUpdate(con);

                    //进行Chat界面显示
                    ChatActivity.startShipChat(activity,roleId,con.f_roleId,con.f_friendGroupCountStr,friendShip,null);
                    // Reported only after the chat has been started; a tap with no Contact tag
                    // reports nothing.
                    GameStatReporter.reportEvent23200();
                }
                break;
            default:
                break;
        }
    }
}
