/*
 * Builds the falling-coin descriptions for the coin rain: each CoinItem gets a fresh id, one of
 * two random sizes converted from dp to pixels, random start and end horizontal positions, a
 * vertical travel taken from the screen size, and a random duration. createBatch just calls
 * createCoin repeatedly. The id counter is a static field shared by every factory instance.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.content.Context;

import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 飞屏钻石Factory
 */
public class CoinFactory {

    private Context context;

    /**
     * Each row is {width, height} in dp, and one row is picked at random per coin, e.g. index 1
     * gives 49 by 30 dp.
     */
    private int[][] sizes;
    private int[] screenSize;
    /**
     * Fall speeds in dp per 1000 ms; calcSpeed picks one at random for each coin.
     */
    private int[] frameRates;
    /**
     * Static, so ids keep rising across all factories; the pre-increment in nextId makes the first
     * id 1.
     */
    public static int idCounter = 0;

    public CoinFactory(Context context) {
        sizes = new int[][] {{33, 20},
                {49, 30}};
        frameRates = new int[]{6, 7};
        screenSize = DeviceInfo.getInstance().getScreenSize();
        this.context = context;
    }

    public List<CoinItem> createBatch(int number) {
        List<CoinItem> items = new ArrayList<>();
        for (int i = 0; i < number; i++) {
            items.add(createCoin());
        }
        return items;
    }

    public CoinItem createCoin() {
        CoinItem item = new CoinItem();

        item.id = nextId();
        item.sizeIndex = randomSizeIndex();

        item.width = getWidth(item.sizeIndex);
        item.height = getHeight(item.sizeIndex);

        item.startX = randomX(item.width);
        item.endX = randomX(item.width);
        item.deltaX = item.endX - item.startX;
        // The vertical travel is screenSize[1] whatever the start position; the first element of
        // the same array bounds the horizontal range in randomX.
        item.deltaY = screenSize[1];

        // CoinFlyAnimator uses this one duration for both the X and the Y animator of the coin.
        item.duration = calcSpeed(item.height);
        return item;
    }

    private int nextId() {
        return ++idCounter;
    }

    private int randomSizeIndex() {
        Random random = new Random();
        return random.nextInt(sizes.length);
    }

    private int getWidth(int sizeIndex) {
        return DisplayUtils.dipToPx(context, sizes[sizeIndex][0]);
    }

    private int getHeight(int sizeIndex) {
        return DisplayUtils.dipToPx(context, sizes[sizeIndex][1]);
    }

    private int randomX(int width) {
        int min = width / 2;
        int max = screenSize[0] - width / 2;
        int padding = min;
        Random random = new Random();
        // Returns a value from width/2 to screenSize[0] - width/2 inclusive, e.g. width 66 px on a
        // 1080 px screen gives 33 to 1047; a coin wider than the screen would pass a non-positive
        // bound to nextInt, which throws IllegalArgumentException.
        return padding + random.nextInt(max - padding + 1);
    }

    /**
     * 随机选取每1000ms的下降距离（dp），计算图片移动一个自身高度所需的时间
     * @param heightPx 图片高度：px
     * @return 移动所需的时间：ms
     */
    private int calcSpeed(int heightPx) {
        Random random = new Random();
        int index = random.nextInt(frameRates.length);
        // Example: a 30 dp coin at density 2 is 60 px and a rate of 6 dp is 12 px, so the result
        // is 60 * 1000 / 12 = 5000 ms; integer division truncates any remainder.
        return heightPx * 1000 / DisplayUtils.dipToPx(context, frameRates[index]);
    }


}
