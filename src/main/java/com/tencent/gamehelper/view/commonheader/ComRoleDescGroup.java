/*
 * Role line of a header: a role name and a role description separated by a divider. Each text
 * shows only when it is non-empty and the role's game id matches the game currently selected in
 * AccountMgr. Every setter recomputes the divider so it appears only while both texts are visible.
 * bind calls the name setter before the description setter and then recomputes the divider once
 * more.
 */
package com.tencent.gamehelper.view.commonheader;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

public class ComRoleDescGroup extends RelativeLayout implements HeaderBindable{
    protected TextView roleDesc;
    private View divider;
    private TextView roleName;

    public ComRoleDescGroup(Context context) {
        this(context, null);
    }

    public ComRoleDescGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComRoleDescGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews();
    }

    @Override
    public void bind(Context context, RoleInfo roleInfo) {
        // vest 1 passes an empty name, which hides the role name for that role.
        if (roleInfo.vest == 1) {
            setRoleNameForGame("", roleInfo.gameId);
        } else {
            setRoleNameForGame(roleInfo.roleName, roleInfo.gameId);
        }
        setRoleDescForGame(roleInfo.roleDesc, roleInfo.gameId);
        if (divider != null) {
            // Visibility is checked again after both setters. roleName is read without a null
            // check.
            if (roleName.getVisibility() == View.VISIBLE && roleDesc.getVisibility() == View.VISIBLE) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
    }

    public void initViews() {
        roleName = (TextView) findViewById(R.id.role_name);
        divider = findViewById(R.id.divider);
        roleDesc = (TextView)findViewById(R.id.role_desc);
    }

    public int getLayoutId() {
        return R.layout.common_role_desc;
    }

    /**
     * The description is visible only if the text is non-empty and roleGame is positive and equal
     * to the current game's f_gameId; for example, roleGame 0 or no current game hides it.
     */
    public void setRoleDescForGame(String roleDesc, int roleGame) {
        if (this.roleDesc != null) {
            if (TextUtils.isEmpty(roleDesc)) {
                this.roleDesc.setVisibility(View.GONE);
            } else {
                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                if (roleGame > 0 && gameItem != null && roleGame == gameItem.f_gameId) {
                    this.roleDesc.setVisibility(View.VISIBLE);
                    this.roleDesc.setText(roleDesc);
                } else {
                    this.roleDesc.setVisibility(View.GONE);
                }
            }
            // The divider depends on both views, so it is refreshed after this view's visibility
            // changes.
            if (divider != null) {
                if (roleName.getVisibility() == View.VISIBLE && this.roleDesc.getVisibility() == View.VISIBLE) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Passes the current game's own id, so the game check passes whenever a current game exists;
     * with no current game the id is 0 and the description is hidden.
     */
    public void setRoleDescForCurrentGame(String roleDesc) {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        int gameId = 0;
        if (gameItem != null) {
            gameId = gameItem.f_gameId;
        }
        setRoleDescForGame(roleDesc, gameId);
    }

    /**
     * Applies the same game rule as setRoleDescForGame, here to the role name, and then refreshes
     * the divider the same way.
     */
    public void setRoleNameForGame(String roleName, int roleGame) {
        if (this.roleName != null) {
            if (TextUtils.isEmpty(roleName)) {
                this.roleName.setVisibility(View.GONE);
            } else {
                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                if (roleGame > 0 && gameItem != null && roleGame == gameItem.f_gameId) {
                    this.roleName.setVisibility(View.VISIBLE);
                    this.roleName.setText(roleName);
                } else {
                    this.roleName.setVisibility(View.GONE);
                }
            }
            if (divider != null) {
                if (roleDesc.getVisibility() == View.VISIBLE && this.roleName.getVisibility() == View.VISIBLE) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Uses TextView's default unit, scaled pixels.
     */
    public void setRoleDescViewSize(float size) {
        if (roleDesc != null) {
            roleDesc.setTextSize(size);
        }
    }

    public void setRoleDescColor(int color) {
        if (roleDesc != null) {
            roleDesc.setTextColor(color);
        }
    }
}
