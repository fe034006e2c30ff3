package com.tencent;

/**
 * A video element: the local paths of the video and of its snapshot to send, with their details;
 * once uploaded, the video and the snapshot with their uuids.
 */
public class TIMVideoElem extends TIMElem {
    public TIMVideoElem() {
        setType(TIMElemType.Video);
    }

    public void setVideoPath(String path) {
        elem.set("videoPath", path);
    }

    public String getVideoPath() {
        return elem.getString("videoPath");
    }

    public void setSnapshotPath(String path) {
        elem.set("snapshotPath", path);
    }

    public String getSnapshotPath() {
        return elem.getString("snapshotPath");
    }

    public void setVideo(TIMVideo video) {
        elem.set("videoType", video.getType());
        elem.set("videoDuration", video.getDuaration());
    }

    public void setSnapshot(TIMSnapshot snapshot) {
        elem.set("snapshotType", snapshot.getType());
        elem.set("snapshotWidth", snapshot.getWidth());
        elem.set("snapshotHeight", snapshot.getHeight());
    }

    public TIMVideo getVideoInfo() {
        TIMVideo video = new TIMVideo();
        video.setType(elem.getString("videoType"));
        video.setDuaration(elem.getLong("videoDuration"));
        video.setUuid(elem.getString("videoUuid"));
        video.setSize(elem.getLong("videoSize"));
        return video;
    }

    public TIMSnapshot getSnapshotInfo() {
        TIMSnapshot snapshot = new TIMSnapshot();
        snapshot.setType(elem.getString("snapshotType"));
        snapshot.setWidth(elem.getLong("snapshotWidth"));
        snapshot.setHeight(elem.getLong("snapshotHeight"));
        snapshot.setUuid(elem.getString("snapshotUuid"));
        snapshot.setSize(elem.getLong("snapshotSize"));
        return snapshot;
    }
}
