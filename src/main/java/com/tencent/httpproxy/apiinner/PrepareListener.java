package com.tencent.httpproxy.apiinner;

/**
 * Told by a play manager when a download it prepared is ready.
 */
public interface PrepareListener {
}
