/*
 * The four sides of a rectangle, in left, top, right, bottom order.
 */
package com.tencent.gamehelper.ui.skin;

public enum Direction {
  LEFT, TOP, RIGHT, BOTTOM,
}
