package com.tencent.gamehelper.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * Contacts to invite, listed under their section titles, with the selection of
 * InvokeMemberAdapter. No group is being joined yet, so no contact starts disabled.
 */
public class InviteMemberAdapter extends InvokeMemberAdapter {

    public InviteMemberAdapter(Context context, List<Object> items) {
        super(context, items, 0);
    }
}
