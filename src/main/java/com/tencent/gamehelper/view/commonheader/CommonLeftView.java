/*
 * A header's left-hand block that inflates a layout into itself, then finds its avatar, nickname,
 * role-description and extra-description groups by id. Each setter forwards to one group and does
 * nothing if that group was not found, so a layout without one of the ids just loses that feature.
 * bind hands the same context and role to every group that exists, and each group fills itself
 * from the role data.
 */
package com.tencent.gamehelper.view.commonheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

public class CommonLeftView extends RelativeLayout implements HeaderBindable {

    /**
     * Protected so subclasses with other layouts can reach the groups; each stays null when the
     * inflated layout has no view with its id.
     */
    protected ComAvatarViewGroup avatarGroup;
    protected ComRoleDescGroup roleDescGroup;
    protected ComNickNameGroup nickNameGroup;

    private ComExtraDescGroup extraDescGroup;

    public CommonLeftView(Context context) {
        this(context, null);
    }

    public CommonLeftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonLeftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // must happen before initViews looks them up.
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);

        initViews();
    }

    /**
     * Runs from the constructor, so an override executes before the subclass's own field
     * initializers have run.
     */
    public void initViews() {
        avatarGroup = (ComAvatarViewGroup) findViewById(R.id.common_avatar_view);
        nickNameGroup = (ComNickNameGroup) findViewById(R.id.common_nickname_view);
        roleDescGroup = (ComRoleDescGroup) findViewById(R.id.common_role_desc);

        extraDescGroup = (ComExtraDescGroup) findViewById(R.id.common_extra_desc);
    }

    /**
     * Subclasses override this to inflate a different layout; the ids looked up in initViews are
     * optional there.
     */
    public int getLayoutResId() {
        return R.layout.common_left_view;
    }

    public void setAvatarClickable(boolean clickable) {
        if (avatarGroup != null) {
            avatarGroup.setAvatarClickable(clickable);
        }
    }

    public void setNicknameColor(int color) {
        if (nickNameGroup != null) {
            nickNameGroup.setNicknameColor(color);
        }
    }

    public void highlightNickname(int color, String searchName) {
        if (nickNameGroup != null) {
            nickNameGroup.highlightNickname(color, searchName);
        }
    }

    public void setNickName(String nickName) {
        if (nickNameGroup != null) {
            nickNameGroup.setNickname(nickName);
        }
    }

    public void setAvatarBorderVisibility(int visibility) {
        if (avatarGroup != null) {
            avatarGroup.setAvatarBorderVisibility(visibility);
        }
    }

    public void setNicknameMaxWidth(int width) {
        if (nickNameGroup != null) {
            nickNameGroup.setNicknameMaxWidth(width);
        }
    }

    public void setOnlineVisibility(int visibility) {
        if (nickNameGroup != null) {
            nickNameGroup.setOnlineVisibility(visibility);
        }
    }

    public void setLevelVisibility(int visibility) {
        if (nickNameGroup != null) {
            nickNameGroup.setLevelVisibility(visibility);
        }
    }

    public void setRoleNameForCurrentGame(String roleName) {
        if (roleDescGroup != null) {
            GameItem info = AccountMgr.getInstance().getCurrentGameInfo();
            // When no current game is known, the role group receives game id 0.
            roleDescGroup.setRoleNameForGame(roleName, info != null ? info.f_gameId : 0);
        }
    }

    public void setRoleText(String roleText) {
        if (roleDescGroup != null) {
            roleDescGroup.setRoleDescForCurrentGame(roleText);
        }
    }

    @Override
    public void bind(Context context, RoleInfo roleInfo) {
        // bindAll skips null groups, so a layout missing some of the ids still binds the rest.
        bindAll(context, roleInfo, avatarGroup, nickNameGroup, roleDescGroup, extraDescGroup);
    }

    /**
     * Binds the parts in argument order and ignores null entries instead of throwing.
     */
    public void bindAll(Context context, RoleInfo roleInfo, HeaderBindable... items) {
        for (HeaderBindable item : items) {
            if (item != null) {
                item.bind(context, roleInfo);
            }
        }
    }
}
