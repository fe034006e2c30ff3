/*
 * Groups abstract adapter classes, one per player listener interface from TVK_IMediaPlayer, so
 * that a listener can be declared as a subclass of a named type. None of them declares any member,
 * so a concrete subclass still has to implement every abstract method of its interface. Each one
 * is a non-static inner class, so an instance needs an enclosing ListenerAdapters object, for
 * example outer.new ErrorAdapter() { ... }, or must be created inside a ListenerAdapters instance
 * method.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.adapter;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;

public class ListenerAdapters {
    public abstract class PreAdAdapter implements TVK_IMediaPlayer.OnPreAdListener {
    }

    public abstract class MidAdAdapter implements TVK_IMediaPlayer.OnMidAdListener {
    }

    /**
     * Implements the same interface as MidAdAdapter, so either can be passed wherever an
     * OnMidAdListener is expected.
     */
    public abstract class ScrollAdAdapter implements TVK_IMediaPlayer.OnMidAdListener {
    }

    public abstract class PostrollAdAdapter implements TVK_IMediaPlayer.OnPostrollAdListener {
    }

    public abstract class VideoPreparingAdapter implements TVK_IMediaPlayer.OnVideoPreparingListener {
    }

    public abstract class VideoPreparedAdapter implements TVK_IMediaPlayer.OnVideoPreparedListener {
    }

    public abstract class NetVideoInfoAdapter implements TVK_IMediaPlayer.OnNetVideoInfoListener {
    }

    public abstract class CompletionAdapter implements TVK_IMediaPlayer.OnCompletionListener {
    }

    public abstract class PermissionTimeoutAdapter implements TVK_IMediaPlayer.OnPermissionTimeoutListener {
    }

    public abstract class SeekCompleteAdapter implements TVK_IMediaPlayer.OnSeekCompleteListener {
    }

    public abstract class GetVideoPlayUrlAdapter implements TVK_IMediaPlayer.OnGetVideoPlayUrlListener {
    }

    public abstract class CaptureImageAdapter implements TVK_IMediaPlayer.OnCaptureImageListener {
    }

    public abstract class ErrorAdapter implements TVK_IMediaPlayer.OnErrorListener {
    }

    public abstract class InfoAdapter implements TVK_IMediaPlayer.OnInfoListener {
    }

    public abstract class AdClickedAdapter implements TVK_IMediaPlayer.OnAdClickedListener {

    }

    public abstract class LogoPositionAdapter implements TVK_IMediaPlayer.OnLogoPositonlistener {

    }

    public abstract class DanmuAdAdapter implements TVK_IMediaPlayer.OnDanmuAdListener {
    }

    public abstract class VideoSizeChangedAdapter implements TVK_IMediaPlayer.OnVideoSizeChangedListener {
    }

    public abstract class ExternalSubtitleAdapter implements TVK_IMediaPlayer.OnExternalSubtitleInfoListener {
    }
}
