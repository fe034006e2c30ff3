package com.tencent;

import com.tencent.imcore.CoreObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A user's profile as the signed-in user sees it, with the remark and friend groups of a friend.
 */
public class TIMUserProfile {
    private final Map<String, Object> fields;

    TIMUserProfile(CoreObject profile) {
        this(profile.getFields());
    }

    TIMUserProfile(Map<String, Object> fields) {
        this.fields = fields;
    }

    private String str(String key) {
        Object v = fields.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private long num(String key) {
        Object v = fields.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public String getIdentifier() {
        return str("identifier");
    }

    public String getNickName() {
        return str("nick");
    }

    public String getFaceUrl() {
        return str("faceUrl");
    }

    public String getSelfSignature() {
        return str("signature");
    }

    public String getRemark() {
        return str("remark");
    }

    public TIMFriendAllowType getAllowType() {
        for (TIMFriendAllowType t : TIMFriendAllowType.values()) {
            if (t.getType().equals(str("allowType"))) {
                return t;
            }
        }
        return TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM;
    }

    public long getGender() {
        return num("gender");
    }

    public long getBirthday() {
        return num("birthday");
    }

    public String getLocation() {
        return str("location");
    }

    public long getLanguage() {
        return num("language");
    }

    @SuppressWarnings("unchecked")
    public List<String> getFriendGroups() {
        Object v = fields.get("groups");
        return v == null ? new ArrayList<String>() : new ArrayList<String>((List<String>) v);
    }
}
