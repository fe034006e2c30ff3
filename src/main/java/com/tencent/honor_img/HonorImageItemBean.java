package com.tencent.honor_img;

/**
 * One row of the honour picture list: up to two pictures of the same day, with the day shown
 * above the row when it differs from the row before (frontImageDate).
 */
public class HonorImageItemBean {
    public String imageDate;
    public String frontImageDate;
    public String monDayStr;
    public String yearStr;
    public HonorPicInfo firstItemBean;
    public HonorPicInfo secendItemBean;
}
