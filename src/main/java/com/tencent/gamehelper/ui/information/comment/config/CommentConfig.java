package com.tencent.gamehelper.ui.information.comment.config;

/**
 * Fixed counts: 5 for small and 10 for large.
 */
public class CommentConfig {
     public static int getSmallSize() {
          return 5;
     }

     public static int getLargeSize() {
          return 10;
     }
}
