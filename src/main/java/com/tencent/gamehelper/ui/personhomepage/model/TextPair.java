/*
 * Data holder for a title and its content.
 */
package com.tencent.gamehelper.ui.personhomepage.model;

public class TextPair {
    public String title;
    public String content;
}
