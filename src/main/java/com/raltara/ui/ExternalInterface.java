package com.raltara.ui;

/**
 * 接入方自定义的下载入口，设置后代替默认的浏览器下载
 */
public interface ExternalInterface {
	void startExternalActivity();
}
