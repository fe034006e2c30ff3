package com.tencent;

/** What the video and the snapshot of a video element share: a type and, once uploaded, uuid and size. */
class UploadedFile {
    private String type = "";
    private String uuid = "";
    private long size;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getSize() {
        return size;
    }

    void setSize(long size) {
        this.size = size;
    }
}
