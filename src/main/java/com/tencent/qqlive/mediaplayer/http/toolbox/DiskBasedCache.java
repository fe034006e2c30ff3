package com.tencent.qqlive.mediaplayer.http.toolbox;

import java.io.File;

/**
 * Where the queue may keep answers; the player's requests are not cached, so it only holds the
 * folder.
 */
public class DiskBasedCache {
	private final File rootDirectory;

	public DiskBasedCache(File rootDirectory) {
		this.rootDirectory = rootDirectory;
	}
}
