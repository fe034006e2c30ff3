/*
 * Views implement applySkin to re-read their themed attributes after a theme change.
 */
package com.tencent.skin;

public interface Skinnable {
  void applySkin();
}
