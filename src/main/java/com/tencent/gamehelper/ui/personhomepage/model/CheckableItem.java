/*
 * Data holder for a name and its checked state, which starts as false.
 */
package com.tencent.gamehelper.ui.personhomepage.model;

public class CheckableItem {
    public String name;
    public boolean checked = false;
}
