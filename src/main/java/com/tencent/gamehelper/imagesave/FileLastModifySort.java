/*
 * Orders files by last-modified time ascending, so a sort puts the oldest first. CacheClearTask
 * relies on that order to delete the oldest cache entries.
 */
package com.tencent.gamehelper.imagesave;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class FileLastModifySort implements Serializable, Comparator<File> {

    @Override
    public int compare(File file1, File file2) {
        if(file1.lastModified() > file2.lastModified()) {
            return 1;
        } else if(file1.lastModified() == file2.lastModified()) {
            return 0;
        } else {
            return -1;
        }
    }
}
