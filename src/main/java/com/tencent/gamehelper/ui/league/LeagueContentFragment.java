/*
 * Base class for league content pages that hands its list view to the host activity's sliding-up
 * panel, but only while the page is really on screen. Attaching is tried after the view is created
 * and again whenever the visibility hint changes; visibility also depends on the parent fragment.
 * Subclasses supply the list through getListView. The class also offers helpers to read the
 * MenuInfo passed in the arguments and to show a short message that drops in and then out.
 */
package com.tencent.gamehelper.ui.league;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.view.slidinguppanel.SlidingUpPanelLayout;

import java.io.Serializable;

public abstract class LeagueContentFragment extends LeagueBaseFragment {

    /**
     * Return the view the sliding panel should scroll with; returning null makes
     * attachToSlidingPanel do nothing.
     */
    public abstract View getListView();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a page the user can see claims the panel, so pages a pager builds off-screen do not
        // take it.
        if (isContentVisible()) {
            attachToSlidingPanel();
        }
    }

    /**
     * The panel is looked up in the activity rather than in this fragment's view, so all content
     * fragments of the activity share it. Nothing happens when the fragment is detached, the list
     * is null, or the layout has no panel.
     */
    public void attachToSlidingPanel() {
        final View listView = getListView();
        final Activity activity = getActivity();
        if (activity != null) {
            SlidingUpPanelLayout slidingPanelLayout = (SlidingUpPanelLayout) activity.findViewById(R.id.tgt_sliding_panel);
            if (listView != null && slidingPanelLayout != null) {
                slidingPanelLayout.setScrollableView(listView);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can change before the view exists; the getView check leaves that case to
        // onViewCreated.
        if (isContentVisible()) {
            if (getView() != null) {
                attachToSlidingPanel();
            }
        }
    }

    /**
     * True only if this fragment's hint is set and its container is visible: a LeagueSubFragment
     * parent uses its own hint, a LeagueScoreNavFragment parent defers to its own parent, and a
     * LeagueFragment parent counts as visible. No parent, or any other parent type, gives false.
     */
    private boolean isContentVisible() {
        if (getUserVisibleHint()) {
            Fragment pf = getParentFragment();
            if (pf != null && pf instanceof LeagueSubFragment) {
                return ((LeagueSubFragment) pf).getUserVisibleHint();
            } else if (pf != null && pf instanceof LeagueScoreNavFragment) {
                // The nav fragment's own hint is skipped here and its parent's hint decides.
                return pf.getParentFragment().getUserVisibleHint();
            } else if (pf != null && pf instanceof LeagueFragment) {
                return true;
            }
        }
        return false;
    }

    /**
     * 取得创建Fragment时,传进来的MenuItem信息.
     */
    protected MenuInfo getMenuInfo() {
        // Arguments must be present. LeagueFragmentAdapter stores the MenuInfo under "menu_item"
        // for sub pages. Null is returned when the key is missing or holds another type.
        Bundle bundle = getArguments();
        String key = "menu_item";
        if (bundle.containsKey(key)) {
            Serializable serializable = bundle.getSerializable(key);
            if (serializable != null && serializable instanceof MenuInfo) {
                return (MenuInfo) serializable;
            }
        }
        return null;
    }

    /**
     * Timeline: a 500 ms drop-in, then after a 1500 ms offset a 500 ms drop-out, so the text shows
     * for about 2.5 s in total. The method returns early when detached, because both animations
     * are loaded from the activity's context.
     */
    protected void showFadingText(final TextView msgTextView, String msg) {
        if (getActivity() == null) {
            return;
        }

        msgTextView.setVisibility(View.VISIBLE);
        msgTextView.setText(msg);
        Animation msgFadeIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_drop_in_from_top);
        msgFadeIn.setDuration(500);

        final Animation msgFadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_drop_out_over_top);
        msgFadeOut.setDuration(500);
        // The offset keeps the text readable for 1.5 s after it has fully dropped in.
        msgFadeOut.setStartOffset(1500);
        msgFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE, so the message stops taking up layout space.
                msgTextView.setVisibility(View.GONE);
            }
        });

        msgFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade-out starts only when the fade-in ends, so the two never run at the same
                // time.
                msgTextView.startAnimation(msgFadeOut);
            }
        });
        msgTextView.startAnimation(msgFadeIn);
    }
}
