/*
 * Names HomePageBaseViewPager.PageListener in this package without adding any method.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

public interface HomePageViewPagerListener extends HomePageBaseViewPager.PageListener {

}
