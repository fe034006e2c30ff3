package com.tencent.gamehelper.ui.main;

import android.os.Bundle;

import com.tencent.gamehelper.ui.personhomepage.HomePageFragmentV2;

/**
 * The "my" tab: the signed-in user's own home page, opened from the bottom bar. MainActivity's
 * intent names no TO_USER_ID, so the page falls back to the user's own id.
 */
public class MyFragment extends HomePageFragmentV2 {
    public MyFragment() {
        Bundle arguments = new Bundle();
        arguments.putBoolean("is_enter_from_bottom", true);
        setArguments(arguments);
    }
}
