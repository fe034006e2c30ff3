/*
 * Carries one image's source and output paths, size and list position.
 */
package com.tencent.gamehelper.model;

public class CompressImg {
    public String srcPath;
    public String outPath;
    public int width;
    public int height;
    public int position;//当前图片在原图片列表的位置
}
