package com.tencent.honor_img;

import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.model.DBFieldAnnotation;

/**
 * One honour picture that the game plug-in captured for a role: where it lies on the phone, where
 * it was uploaded, and what moment of which battle it shows. Kept in HonorPicStorage.
 */
public class HonorPicInfo extends DBItem {

    @DBFieldAnnotation(defValue = "", primaryKey = 1)
    public long f_id = -1;

    public String f_imageId;
    public String f_imageLabel;
    public String f_imageTimeStr;
    public int f_imageType;
    public String f_imageUrl;
    public String f_imageSmallUrl;
    public String f_honorPicPath;
    public long f_timeStamp;
    public String f_openId;
    public long f_roleId;
    public String f_roleName;
    public String f_battleId;
    public int f_heroId;
    public String f_heroName;
    public String f_heroIcon;
    public boolean f_waterMarked;
    // the information page the picture was published as, once shared to the timeline
    public long f_infoId;

    // index in the list shown, set when the rows are built; not stored
    public int postion;
    // comments on the published picture and the comment target, from the server; not stored
    public int commentNum;
    public String targetId;

    public static DBInfo dbInfo = initAutoDBInfo(HonorPicInfo.class);
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long id) {
        this.f_id = id;
    }

    @Override
    public long getRowId() {
        return this.f_id;
    }

    @Override
    public String[] getWhereArgs() {
        return new String[]{"f_imageId"};
    }

    /**
     * The information entry the picture was published as, for sharing its page.
     */
    public InformationBean convert() {
        InformationBean bean = new InformationBean();
        bean.f_infoId = f_infoId;
        bean.f_title = f_imageLabel;
        bean.f_subTitle = f_roleName;
        bean.f_icon = f_imageSmallUrl;
        return bean;
    }
}
