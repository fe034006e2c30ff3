package com.tencent.gamehelper.ui.information;

/**
 * Reports the item count and a view type for each position.
 */
public interface ItemTypeProvider {
   int getItemCount();
   int getItemViewType(int position);
}
