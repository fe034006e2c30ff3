package com.tencent.httpproxy.apiinner;

/**
 * Told when the play manager service connects or goes away.
 */
public interface PlayManagerServiceListener {
}
