/*
 * Serializable record for one image entry: key, image and avatar strings, a report int, and
 * boolean flags such as isSelected and isCamera, all of which start false. The two-argument
 * constructor leaves avatar null and report 0.
 */
package com.tencent.gamehelper.view.photoview;

import java.io.Serializable;

public class ImgUri implements Serializable{
    public boolean isSelected = false;
    public boolean isCamera = false;
    public boolean isLeftTime = false;
    public boolean isRightEmpty = false;
    public boolean isRightNormalEmpty = false;
    public String leftTime;
    public String key;
    public String image;
    public String avatar;
    public int report;

    public ImgUri(String key, String image) {
        this.key = key;
        this.image = image;
    }

    public ImgUri(String key, String avatar, String image, int report) {
        this.key = key;
        this.avatar = avatar;
        this.image = image;
        this.report = report;
    }
    
    public void setIsSelected(boolean isSelected){
    	this.isSelected = isSelected;
    }

    public void setIsCamera(boolean isCamera) {
        this.isCamera = isCamera;
    }
}
