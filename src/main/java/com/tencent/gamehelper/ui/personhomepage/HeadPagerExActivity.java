package com.tencent.gamehelper.ui.personhomepage;

/**
 * The avatar and honour picture pager opened while game 20001 is the current game; the same
 * screen and extras as HeadPagerActivity, registered under its own name so that game's theme
 * applies to it in the manifest.
 */
public class HeadPagerExActivity extends HeadPagerActivity {
}
