package com.tencent;

import com.tencent.imcore.UserStatus;

/**
 * The status a user set for others to see, and whether the user is online.
 */
public class TIMUserDefinedStatus {
    private final String identifier;
    private final String status;
    private final boolean online;

    TIMUserDefinedStatus(UserStatus status) {
        this.identifier = status.getString("identifier");
        this.status = status.getString("status");
        this.online = status.getBool("online");
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getStatus() {
        return status;
    }

    public boolean isOnline() {
        return online;
    }
}
