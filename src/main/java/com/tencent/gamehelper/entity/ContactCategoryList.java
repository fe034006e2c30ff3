/*
 * Holds contact categories in a list that starts empty, not null.
 */
package com.tencent.gamehelper.entity;

import com.tencent.gamehelper.model.ContactCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人分类
 */
public class ContactCategoryList {

    public List<ContactCategory> categories = new ArrayList<ContactCategory>();

}
