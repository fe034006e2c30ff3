/*
 * Drives a live-match comment bar. Construction inflates the layout, injects the annotated views
 * and wires one shared click listener, a text watcher and a global-layout listener. Comments
 * passed to addComments join a queue shown in a list. A Handler tick every 1500 ms drops the
 * oldest comment while more than three remain, then hides the list after a few idle ticks. The
 * layout listener switches the bar between input mode and tab mode depending on whether the soft
 * keyboard seems open. Liking and typing are gated by the CommentInfo given to setConfig, and user
 * actions are reported through CommentListener.
 */
package com.tencent.gamehelper.ui.comment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.LiveComment;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;
import com.tencent.gamehelper.view.SlideDisableListView;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛事直播 评论
 */
public class CommentView extends FrameLayout {

    /**
     * Set when a scroll loop starts and cleared when the loop ends or the queue is cleared;
     * addComments checks it so a second loop is not started while one runs.
     */
    private boolean isPlaying; //是否在队列滚动中
    /**
     * Created anew by each startScrolling, so it stays null until the first comments arrive;
     * clearComments and the empty-queue branch check for that.
     */
    private Handler handler;

	/**底部tab条评论、赞 部分**/
	// 评论、赞
    @InjectView(value = R.id.comment_amount)
    private TextView commentAmountText;

    @InjectView(value = R.id.good_amount)
	private TextView goodAmountText;

    @InjectView(value = R.id.good_up)
    private ImageView goodUpView;

    /**
     * Mirrors the like state: bindConfig sets it and each allowed like click flips it.
     */
    private boolean isGoodUp;

    @InjectView(value = R.id.shadow)
    private View shadowView;

	/**评论列表滚动**/
	@InjectView(value = R.id.slide_disable_list_view)
    private SlideDisableListView commentListView;

    private LiveCommentAdapter adapter;
	
	/**
	 * Shared queue: addComments appends, scrollRunnable removes from the head and clearComments
	 * empties it. The adapter is handed this same list after each change.
	 */
	private List<LiveComment> comments = new ArrayList<>();
	
	@InjectView(value = R.id.comment_list_toggle)
	private ImageButton commentListToggle;
	
	private boolean isListShown; // 评论列表是否显示
	
	/** 评论输入框 **/
    @InjectView(value = R.id.edit_text)
	private EditText commentEdit;
    @InjectView(value = R.id.submit)
    private Button submitButton;
    @InjectView(value = R.id.root_view)
    private View rootView;

    private Context context;
    
    private CommentListener listener;

    public CommentView(Context context) {
        super(context);
        this.context = context;
        // initView can use clickListener, textWatcher and layoutListener because field
        // initializers have already run once super() returns.
        initView();
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initView() {
        // With a null parent the inflated root's XML layout params are not applied. Injection runs
        // after addView so the annotated fields can be found among the inflated children.
        addView(LayoutInflater.from(context).inflate(R.layout.comment_layout, null));
        ViewInjector.from(this).inject();
		
		commentEdit.setOnClickListener(clickListener);
        commentEdit.addTextChangedListener(textWatcher);
        // Fires on every global layout pass of rootView, including when the window resizes for the
        // soft keyboard.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        adapter = new LiveCommentAdapter(context);
		commentListView.setAdapter(adapter);
		
		// These four views share clickListener. commentEdit also uses it but has no case in the
		// switch, so its clicks fall through to default.
		findViewById(R.id.good_up).setOnClickListener(clickListener);
		findViewById(R.id.comment_list_toggle).setOnClickListener(clickListener);
		findViewById(R.id.comment_amount_view).setOnClickListener(clickListener);
		findViewById(R.id.submit).setOnClickListener(clickListener);
	}

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
		    // Input mode shows the shadow and submit button and hides the toggle, comment count
		    // and like views; otherwise the reverse.
		    if (isKeyboardVisible(rootView)) {
                shadowView.setVisibility(View.VISIBLE);
		        submitButton.setVisibility(View.VISIBLE);

                commentListToggle.setVisibility(View.GONE);
                findViewById(R.id.comment_amount_view).setVisibility(View.GONE);
                findViewById(R.id.good_view).setVisibility(View.GONE);
            } else {
                shadowView.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);

                commentListToggle.setVisibility(View.VISIBLE);
                findViewById(R.id.comment_amount_view).setVisibility(View.VISIBLE);
                findViewById(R.id.good_view).setVisibility(View.VISIBLE);
            }
		}
	};

    /** 键盘是否弹出 */
    private boolean isKeyboardVisible(View rootView) {
        // The threshold is in dp and is scaled by density. Example: at density 3 it is 300 px. On
        // a 2400 px screen, a frame bottom of 1500 gives a difference of 900, so the keyboard
        // counts as visible; a bottom of 2300 gives 100, so it does not.
        final int softKeyboardHeight = 100;
        if (rootView == null) {
            return false;
        }
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = dm.heightPixels - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    public void onWindowAttached(View content) {
    }

    /** 移除布局监听 */
    public void removeLayoutListener() {
        // removeOnGlobalLayoutListener exists only from API 16, so older versions keep the
        // listener. An exception, such as one from an observer that is no longer alive, is
        // swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } catch (Exception e) {
                // ignore
            }
        }
    }

	/**
	 * 加入消息池
	 */
	public void addComments(List<LiveComment> comments) {
		// Null or empty input returns without touching the queue or starting the loop.
		if (comments == null || comments.size() <=0) {
			return;
		}
		this.comments.addAll(comments);

		if (adapter != null) {
			adapter.setItems(this.comments);
		}

		// After a non-empty addAll the size test always passes, so isPlaying alone decides. While
		// a loop runs, new comments simply join the queue.
		if (this.comments.size() > 0 && !isPlaying) {
			startScrolling();
		}
	}

	private void startScrolling() {
        isPlaying = true;
        commentListView.setVisibility(View.VISIBLE);
        // The new Handler binds to the calling thread's Looper, so this must run on a thread that
        // has one; the view work also needs the UI thread.
        handler = new Handler();
        if (scrollRunnable != null) {
            handler.postDelayed(scrollRunnable, 1500);
        }
    }

	Runnable scrollRunnable = new Runnable() {
        // Counts idle ticks with three or fewer comments. It is reset only in the idle-hide
        // branch, so a loop stopped by clearComments or an empty queue keeps its count for the
        // next loop.
        int tickCount;

        @Override
        public void run() {
            if (comments.size() > 0) {
                // Example with 5 queued: the first two ticks drop to 4, then 3. The next ticks
                // raise tickCount to 1, 2, 3 and repost. When it reaches 4, the list hides, about
                // 6000 ms after three remained.
                if (comments.size() > 3) { // 大于 三条以上 出队滚动
                    comments.remove(0); // 移除最开头一条
                    adapter.setItems(comments);
                    // Fires on every drop that leaves seven or fewer. Example: with 10 queued,
                    // removals leave 9, 8, 7, 6, 5, 4, 3, and the listener is called on the last
                    // five.
                    if (comments.size() <= 7) {
                        if (listener != null) {
                            listener.onCommentQueueShrink();
                        }
                    }
                    handler.postDelayed(this, 1500);
                } else { // 不超过三条时 计数若干次后隐藏列表
                    tickCount++;
                    if (tickCount > 3) {
                        tickCount = 0;
                        // A null argument clears every pending post on this handler, not only this
                        // runnable.
                        handler.removeCallbacksAndMessages(null);
                        commentListView.setVisibility(View.GONE);
                        isListShown = false;
                        isPlaying = false;
                    } else {
                        handler.postDelayed(this, 1500);
                    }
                }
            } else {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    commentListView.setVisibility(View.GONE);
                    isListShown = false;
                    isPlaying = false;
                }
            }
        }
    };

    /**
	 * 清空评论池
	 */
    public void clearComments() {
    	// The queue is emptied and any pending tick is removed; the list is hidden and the loop
    	// stops here.
    	if (handler != null) {
    		handler.removeCallbacksAndMessages(null);
    		commentListView.setVisibility(View.GONE);
    		isListShown = false;
    	}
    	isPlaying = false;
		comments.clear();
		if (adapter != null) {
			// The adapter gets the now-empty list, so the list shows no rows.
			adapter.setItems(comments);
		}
	}

    // 底部配置
    public void bindConfig(CommentInfo config) {
        // A null config leaves the labels and like state unchanged. bindConfig does not store the
        // config; gating needs a separate setConfig call.
        if (config == null) {
            return;
        }
        setGoodUp(config.supported);
        setCommentAmount(config.commentCountText);
        setGoodAmount(config.commentNum);
    }

    public void clearInput() {
        commentEdit.setText("");
        // Clearing the text triggers afterTextChanged with empty text, which disables submit.
        SoftKeyboardUtils.hideKeyboard(commentEdit);
    }
	
	private void setCommentAmount(String num) {
		commentAmountText.setText(num);
	}
	
	private void setGoodAmount(String num) {
		goodAmountText.setText(num);
	}
	
	private void setGoodUp(boolean isGoodUp) {
    	this.isGoodUp = isGoodUp;
    	// The icon is always made visible, and its image source is registered with the skin
    	// manager using one attribute per state, the same pair the click handler uses.
    	goodUpView.setVisibility(View.VISIBLE);
    	if (isGoodUp) {
            SkinThemeManager.getInstance().addSkinAttr(goodUpView, new int[]{25}, SkinSupportType.Src);
        } else {
            SkinThemeManager.getInstance().addSkinAttr(goodUpView, new int[]{24}, SkinSupportType.Src);
        }
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * onGoodChanged receives the state after the toggle. onSubmit receives the raw input text.
     * onCommentQueueShrink comes from the scroll loop.
     */
    interface CommentListener {
        void onCommentsClick();
        void onSubmit(String content);
        void onGoodChanged(boolean state);
        void onCommentQueueShrink();
    }
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Flips the flag, the list visibility and the toggle's background skin attribute. It
			// does not stop the scroll loop, which may hide the list later.
			case R.id.comment_list_toggle:
				if (isListShown) {
					isListShown = false;
                    SkinThemeManager.getInstance().addSkinAttr(commentListToggle, new int[]{31}, SkinSupportType.Background);
                    commentListView.setVisibility(View.GONE);
				} else {
					isListShown = true;
                    SkinThemeManager.getInstance().addSkinAttr(commentListToggle, new int[]{30}, SkinSupportType.Background);
                    commentListView.setVisibility(View.VISIBLE);
                }
				break;
			case R.id.comment_amount_view:
				if (listener != null) {
					listener.onCommentsClick();
				}
				break;
				
			case R.id.submit:
				if (listener != null) {
					// The text is passed untrimmed and the input is left as is; the caller can use
					// clearInput afterwards.
					listener.onSubmit(commentEdit.getText().toString());
				}
				break;
			case R.id.good_up:
			    // 配置禁止时无法点赞
                if (config != null && config.likeEnabled == 0) {
                    String text = TextUtils.isEmpty(config.likeLimitTips)? context.getString(R.string.function_limit) : config.likeLimitTips;
                    TGTToast.showToast(text);
                    return;
                }
				// The new state is reported before the icon updates, and only turning the like on
				// plays the animation.
				isGoodUp = !isGoodUp;
				if (listener != null) {
					listener.onGoodChanged(isGoodUp);
				}
				
				if (isGoodUp) {
					goodUpView.setVisibility(View.VISIBLE);
                    SkinThemeManager.getInstance().addSkinAttr(goodUpView, new int[]{25}, SkinSupportType.Src);
					animateGoodUp();
				} else {
					goodUpView.setVisibility(View.VISIBLE);
                    SkinThemeManager.getInstance().addSkinAttr(goodUpView, new int[]{24}, SkinSupportType.Src);
				}
				break;

			default:
				break;
			}
		}

	};

	// 点赞动画
	private void animateGoodUp() {
        SkinThemeManager.getInstance().addSkinAttr(goodUpView, new int[]{25}, SkinSupportType.Src);
        Rect rootRect = new Rect();
        rootView.getGlobalVisibleRect(rootRect);
        Rect goodUpRect = new Rect();
        goodUpView.getGlobalVisibleRect(goodUpRect);

        // x is a global left edge, while y is relative to rootView's top. Both become margins, so
        // good_down's parent must be a LinearLayout or the cast below throws.
        int x = goodUpRect.left;
        int y = goodUpRect.top - rootRect.top;

        final View goodDownView = findViewById(R.id.good_down);
        goodDownView.setVisibility(VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) goodDownView.getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        goodDownView.setLayoutParams(params);

        // Together the animators move the view up 500 px and right 400 px and rotate it 45 degrees
        // over 3000 ms.
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(goodDownView, "y", y, y - 500);
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(goodDownView, "x", x, x + 400);

        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(goodDownView, "rotation", 0.0f, 45.f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimatorY).with(objectAnimatorX)
                .with(rotationAnimator);
        animatorSet.setDuration(3000);
        animatorSet.start();

        // Registered after start but still notified, since the end comes when the animation
        // finishes; the view is then hidden again.
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                goodDownView.setVisibility(GONE);
            }
        });
    }

    /**
     * Read by the like click and the text watcher; null means no gating from config.
     */
    private CommentInfo config;

    public void setConfig(CommentInfo config) {
        this.config = config;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        private boolean functionEnabled;

        {
            // Evaluated once, when the watcher field is initialized during construction, so later
            // changes to this limit are not seen.
            functionEnabled = RoleManager.getInstance().checkFunctionLimit(7);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text is cleared when config disables comments or the role check failed,
            // with a toast in each case. Clearing re-enters this method with empty text, which
            // takes the else branch and keeps submit disabled.
            if (!TextUtils.isEmpty(commentEdit.getText().toString())) {
                if (config != null && config.commentEnabled == 0) {
                    submitButton.setEnabled(false);
                    commentEdit.setText("");
                    String text = TextUtils.isEmpty(config.limitTips) ? context.getString(R.string.function_limit) : config.limitTips;
                    TGTToast.showToast(text);
                } else if (functionEnabled) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                    commentEdit.setText("");
                    TGTToast.showToast(getResources().getString(R.string.function_limit), Toast.LENGTH_SHORT);
                }
            } else {
                submitButton.setEnabled(false);
            }
        }


    };


}
