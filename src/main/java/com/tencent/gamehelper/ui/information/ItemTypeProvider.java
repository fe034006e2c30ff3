/*
 * Adds an item count and per-position view type to LoopPagerAdapter.
 */
package com.tencent.gamehelper.ui.information;

public interface ItemTypeProvider extends LoopPagerAdapter {
   int getItemCount();
   int getItemViewType(int position);
}
