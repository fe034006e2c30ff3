/*
 * Progress callbacks for a copy job: one before it starts, progress out of max, and one at finish
 * with an extra int.
 */
package com.zenvelia.supportjar.listener;

public interface OnCopyUnitListener {
    void onPreCopy();

    void upgrade(int max, int progress);

    void onCopyFinish(int extra);
}
