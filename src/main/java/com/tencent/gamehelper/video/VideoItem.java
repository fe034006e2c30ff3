package com.tencent.gamehelper.video;

/**
 * One video as the server describes it: a TVK video id or a play url (isUrl 1), whether the url is
 * refreshed through the play-url request (isUpdate), and its rotation in degrees.
 */
public class VideoItem {
    public String vid;
    public int isUrl;
    public boolean isUpdate;
    public String playUrl;
    public int rotation;
}
