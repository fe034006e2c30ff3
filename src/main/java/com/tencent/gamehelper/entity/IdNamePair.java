/*
 * A public integer id and name pair, both set by its only constructor.
 */
package com.tencent.gamehelper.entity;

public class IdNamePair {

    public int id;
    public String name;

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
