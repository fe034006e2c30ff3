/*
 * Marker type with no methods; implementing it only adds the type.
 */
package com.tencent.gamehelper.ui.moment.feedactions;

public interface FeedMarker {
}
