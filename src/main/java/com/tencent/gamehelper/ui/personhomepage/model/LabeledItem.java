/*
 * Data holder for a label and its type, which defaults to -1.
 */
package com.tencent.gamehelper.ui.personhomepage.model;

public class LabeledItem {
    public int type = -1;
    public String label;
}
