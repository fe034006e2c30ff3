package com.tencent.gamehelper.ui.information.comment.config;

/**
 * Fixed reply counts: 5 replies shown at first under a comment, 10 more shown per "more" tap.
 */
public class CommentConfig {
     public static int defaultReplyNum() {
          return 5;
     }

     public static int getReplyPageSize() {
          return 10;
     }
}
