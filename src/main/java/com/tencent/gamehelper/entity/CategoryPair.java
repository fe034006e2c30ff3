/*
 * A plain holder pairing a main and a sub contact category with an expanded flag.
 */
package com.tencent.gamehelper.entity;

import com.tencent.gamehelper.model.ContactCategory;

public class CategoryPair {
    public ContactCategory mainCategory;
    public ContactCategory subCategory;
    public boolean expanded;
}
