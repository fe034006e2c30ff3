/*
 * Plain holder for a source path, output path, maximum line length and position, all set at once
 * by the single constructor.
 */
package com.tencent.gamehelper.model;

public class PNGFile {
    public String srcPath;
    public String outPath;
    public int maxLineLength;
    public int position;

    public PNGFile(String srcPath, String outPath, int maxLineLength, int position) {
        this.srcPath = srcPath;
        this.outPath = outPath;
        this.maxLineLength = maxLineLength;
        this.position = position;
    }
}
