package com.tencent.gamehelper.ui.chat.pkg;

/**
 * One falling coin of the coin rain: its size, horizontal start and end, the fall and how long
 * it takes (ms). Made by CoinFactory.
 */
public class CoinItem {
    public int id;
    public int sizeIndex;
    public int width;
    public int height;
    public int startX;
    public int endX;
    public int deltaX;
    public int deltaY;
    public int duration;
}
