// Stand-in for the IM open SDK's user id (com.tencent.openqq): account type, app id and user id,
// with the tiny id the server gives it. Equal when type, app id and user id are equal.
package com.tencent.openqq;

public class IMUserId {
    private String uidType = "";
    private long userAppId;
    private String userId = "";
    private long tinyId;

    public String getUidType() {
        return uidType;
    }

    public void setUidType(String uidType) {
        this.uidType = uidType;
    }

    public long getUserAppId() {
        return userAppId;
    }

    public void setUserAppId(long userAppId) {
        this.userAppId = userAppId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTinyId() {
        return tinyId;
    }

    public void setTinyId(long tinyId) {
        this.tinyId = tinyId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IMUserId)) {
            return false;
        }
        IMUserId other = (IMUserId) o;
        return uidType.equals(other.uidType) && userAppId == other.userAppId && userId.equals(other.userId);
    }

    @Override
    public int hashCode() {
        return (uidType + "|" + userAppId + "|" + userId).hashCode();
    }

    @Override
    public String toString() {
        return uidType + ":" + userAppId + ":" + userId;
    }
}
