package com.tencent;

/**
 * A request to add one user as a friend: who, the remark to give, the words sent, and where the
 * user was found.
 */
public class TIMAddFriendRequest {
    private String identifier = "";
    private String remark = "";
    private String addWording = "";
    private String addSource = "";

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAddWording() {
        return addWording;
    }

    public void setAddWording(String addWording) {
        this.addWording = addWording;
    }

    public String getAddSource() {
        return addSource;
    }

    public void setAddrSource(String addSource) {
        this.addSource = addSource;
    }
}
