/*
 * Holds the video segments still to play, head first, plus a flag marking a play-URL request in
 * flight.
 */
package com.tencent.gamehelper.video;

import java.util.ArrayList;
import java.util.List;

public class SegmentQueue {
    public List<VideoSegment> items;
    public boolean busy;

    public SegmentQueue() {
        items = new ArrayList<VideoSegment>();
        busy = false;
    }
}
