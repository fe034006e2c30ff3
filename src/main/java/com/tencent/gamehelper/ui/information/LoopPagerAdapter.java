package com.tencent.gamehelper.ui.information;

/**
 * A pager adapter that loops over its items: the name the home page's circle indicator knows
 * ItemTypeProvider by. Every ItemTypeProvider is one.
 */
public interface LoopPagerAdapter {
   /** the real number of items, without the extra looping pages */
   int getItemCount();
   /** the real item shown at a pager position */
   int getItemViewType(int position);
}
