/*
 * Holds text, tag strings and a styled SpannableString; text starts empty and tags start as an
 * empty list.
 */
package com.tencent.gamehelper.ui.personhomepage.model;

import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

public class SpannableItem {
    public String text = "";
    public List<String> tags = new ArrayList<>();
    public SpannableString spannable;
}
