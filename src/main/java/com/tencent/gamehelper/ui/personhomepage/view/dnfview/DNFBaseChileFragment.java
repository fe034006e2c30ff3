/*
 * Base for the child fragments of a role page. onCreate reads the viewer id, the owner user id,
 * the role id, the role card data and the job from the arguments, and onAttach/onDetach keep the
 * attached flag current. updateRole and setUserId store new values and call onRoleChanged only
 * when the id actually changes while attached. requestRefresh calls reloadData only while
 * attached.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.content.Context;
import android.os.Bundle;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.main.BaseContentFragment;

/**
 * 阿拉德子基类
 */
public abstract class DNFBaseChileFragment extends BaseContentFragment {

    private static final String logTag = "wonlangwu|" + DNFBaseChileFragment.class.getSimpleName();

    // 当前登录用户id
    public long myUserId;

    // 当前角色所属用户id
    public long userId;

    // 当前角色id
    public long roleId;

    /**
     * Raw role card data, taken from the arguments or from updateRole; subclasses pass it on when
     * opening another user's role.
     */
    public String roleCardData;
    public String roleJob;
    /**
     * Set before super.onAttach and cleared before super.onDetach; it gates every reload started
     * from outside.
     */
    public boolean attached = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            myUserId = getArguments().getLong("dnf_my_user_id");
            userId = getArguments().getLong("dnf_user_id");
            roleId = getArguments().getLong("dnf_role_id");
            roleCardData = getArguments().getString("dnf_role_data");
            roleJob = getArguments().getString("dnf_role_job");
            TLog.d(logTag, "myuserid=" + myUserId + " userid=" + userId + " roleid=" + roleId + " roleCardData=" + roleCardData + " roleJob=" + roleJob);
        }
    }

    @Override
    public void onAttach(Context context) {
        attached = true;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    /**
     * Card data and job are always overwritten. A reload happens only when the role id differs, so
     * an update for the same role never triggers a request.
     */
    public void updateRole(final RoleModel roleModel) {
        if (roleModel == null) {
            return;
        }

        roleCardData = roleModel.roleCardJSon;
        roleJob = roleModel.f_roleJob;

        if (roleId != roleModel.f_roleId) {
            roleId = roleModel.f_roleId;
            if (attached) {
                onRoleChanged();
            }
        }
    }

    /**
     * 设置用户id
     *
     * @param userId 用户id
     */
    public void setUserId(long userId) {
        // An unchanged id is ignored. A changed id is stored even while detached, but
        // onRoleChanged runs only while attached.
        if (this.userId != userId) {
            this.userId = userId;
            if (attached) {
                onRoleChanged();
            }
        }
    }

    /**
     * 已附加时重新加载数据
     */
    public void requestRefresh() {
        // Calls made while detached are dropped, not queued.
        if (attached) {
            reloadData();
        }
    }

    /**
     * True only when the viewer owns the role and the id is non-zero; two zero ids give false.
     */
    public boolean isSelf() {
        return (myUserId == userId) && (myUserId != 0);
    }

    /**
     * 当用户id或角色id改变
     */
    public abstract void onRoleChanged();

    /**
     * 重新加载数据
     */
    public abstract void reloadData();
}
