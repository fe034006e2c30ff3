/*
 * Pairs an information bean with its list position and a numeric view type, and turns that number
 * into a concrete item view. resolveViewType maps a channel type and display type to the number;
 * createItemView maps the number to a view, so the two switch tables must stay in step. Every
 * value resolveViewType returns has a case in createItemView; 6 has a case but is never returned
 * by resolveViewType, and 5 or any unknown value falls to InfoEmptyView.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Context;

import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.view.InfoDoubleColumnItemView;
import com.tencent.gamehelper.ui.information.view.InfoEmptyView;
import com.tencent.gamehelper.ui.information.view.InfoHeroEntryItemView;
import com.tencent.gamehelper.ui.information.view.InfoItemView;
import com.tencent.gamehelper.ui.information.view.InfoLongPicItemView;
import com.tencent.gamehelper.ui.information.view.InfoMultiPicItemView;
import com.tencent.gamehelper.ui.information.view.InfoNormalItemView;
import com.tencent.gamehelper.ui.information.view.InfoPkItemView;
import com.tencent.gamehelper.ui.information.view.InfoPlayableVideoItemView;
import com.tencent.gamehelper.ui.information.view.InfoSingleLargePicItemView;
import com.tencent.gamehelper.ui.information.view.InfoVideoItemView;
import com.tencent.gamehelper.ui.information.view.InfoVoteItemView;

public class InfoItemModel{

   public InformationBean information;

   public int position;

   /**
    * Key read by createItemView; resolveViewType lists how display types map to it.
    */
   public int viewType;

   public static InfoItemView createItemView(Context context, InfoItemModel itemModel){
      InfoItemView itemView;
      // Cases are not in numeric order; 5 and any value outside the listed ones produce the empty
      // view.
      switch (itemModel.viewType) {
         case 0:{
            itemView = new InfoNormalItemView(context);
         }break;
         case 2:{
            itemView = new InfoPkItemView(context);
         }break;
         case 4:{
            itemView = new InfoMultiPicItemView(context);
         }break;
         case 3:{
            itemView = new InfoVoteItemView(context);
         }break;
         case 1:{
            itemView = new InfoVideoItemView(context);
         }break;
         case 7: {
            itemView = new InfoSingleLargePicItemView(context);
         }break;
         case 8: {
            itemView = new InfoPlayableVideoItemView(context);
         }break;
         case 9: {
            itemView = new InfoLongPicItemView(context);
         }break;
         case 10: {
            itemView = new InfoDoubleColumnItemView(context);
         }break;
         case 6:{
            itemView = new InfoHeroEntryItemView(context);
         }break;
         default:{
            itemView = new InfoEmptyView(context);
         }
      }
      return itemView;
   }

   public static int resolveViewType(String channelType, String displayType){
      int result;
      // A video channel wins over any display type: the result is 1 whatever displayType holds.
      if (Channel.isVideo(channelType)){
         result = 1;
      }else {
         // Comparing from the literal side lets a null displayType fall through to 0 without
         // throwing.
         if ("pk".equals(displayType)) {
            result = 2;
         } else if ("vote".equals(displayType)) {
            result = 3;
         } else if ("multiPic".equals(displayType)) {
            result = 4;
         } else if ("squarePic".equals(displayType)) {
            result = 7;
         } else if ("videoPic".equals(displayType)) {
            result = 8;
         } else if ("widePic".equals(displayType)) {
            result = 9;
         } else if ("mergePic".equals(displayType)) {
            result = 10;
         }else {
            // E.g. a non-video channel with displayType "text" or null gives 0, the normal item
            // view.
            result = 0;
         }
      }
      return result;
   }

}
