/*
 * Owns a TextureView placed in a parent layout and an AudioTrack for PCM playback. setupPreview
 * comes first: it registers this object as the surface listener, and once the texture is available
 * a Surface is wrapped and handed to the SurfaceReadyListener. Width and height follow the
 * texture's size callbacks. playAudio takes decoded frames in order; it creates a stream-mode
 * track lazily, rebuilds it when the channel count changes, and releases it at end of stream.
 */
package com.tencent.rtmp.videoedit;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.tencent.rtmp.TXLog;

public final class TexturePreview implements TextureView.SurfaceTextureListener {
   private Context context;
   private TextureView textureView;
   private Surface surface;
   private SurfaceReadyListener surfaceListener;
   private int width = 0;
   private int height = 0;
   /**
    * Previous frame given to playAudio, used only to detect a channel-count change between
    * consecutive frames; null before the first frame and after end of stream.
    */
   private AudioFrame lastFrame;
   private AudioTrack audioTrack;

   public TexturePreview(Context context) {
      this.context = context;
   }

   public final void playAudio(AudioFrame frame) {
      // channel mask: 4 is mono, 12 is stereo
      int channelType = AudioFormat.CHANNEL_OUT_MONO;
      // On the first frame lastFrame is the frame itself, so the channel comparison below cannot
      // force a rebuild.
      if(this.lastFrame == null) {
         this.lastFrame = frame;
      }

      // At end of stream the track is released and lastFrame reset so the next
      // stream starts fresh.
      if(frame.getFlags() == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
         // end-of-stream frame: release the audio track
         if(this.audioTrack != null) {
            // Reached only when the flags equal exactly the end-of-stream bit; a frame with other
            // bits set as well takes the playback branch.
            this.audioTrack.stop();
            this.audioTrack.release();
            this.audioTrack = null;
         }

         this.lastFrame = null;
      } else {
         // The track's channel layout is fixed when it is built, so a switch from 1 to 2 channels,
         // for example, releases it and the null check below builds a new one.
         if(this.lastFrame.getChannelCount() != frame.getChannelCount() && this.audioTrack != null) {
            this.audioTrack.stop();
            this.audioTrack.release();
            this.audioTrack = null;
         }

         // Any count other than 1, such as 2 or 6, is played as stereo.
         if(frame.getChannelCount() != 1) {
            channelType = AudioFormat.CHANNEL_OUT_STEREO;
         }

         // The buffer is the platform minimum for this rate and layout.
         int minBufferLen = AudioTrack.getMinBufferSize(frame.getSampleRate(), channelType, AudioFormat.ENCODING_PCM_16BIT);
         if(this.audioTrack == null) {
            try {
               // The track is fed by write
               // calls.
               this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frame.getSampleRate(), channelType, AudioFormat.ENCODING_PCM_16BIT, minBufferLen, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
               // The frame is dropped and the track stays null, so the next frame tries again;
               // lastFrame is left unchanged.
               e.printStackTrace();
               TXLog.e("TXVideoPreview", "new AudioTrack IllegalArgumentException: " + e + ", sampleRate: " + frame.getSampleRate() + ", channelType: " + channelType + ", minBufferLen: " + minBufferLen);
               this.audioTrack = null;
               return;
            }

            try {
               this.audioTrack.play();
            } catch (IllegalStateException e) {
               e.printStackTrace();
               TXLog.e("TXVideoPreview", "AudioTrack play IllegalStateException: " + e);
               // A track that fails to start is released, and creation is retried on the next
               // frame.
               this.audioTrack.release();
               this.audioTrack = null;
               return;
            }
         }

         // array() requires an array-backed buffer; it throws for a direct or read-only one.
         byte[] buffer = frame.getBuffer().array();
         int length = frame.getBuffer().remaining();
         // An empty frame writes nothing but still becomes lastFrame.
         if(length != 0) {
            // In stream mode this write blocks until the bytes are queued, which paces the caller
            // to playback speed.
            this.audioTrack.write(buffer, frame.getBuffer().arrayOffset(), length);
         }

         this.lastFrame = frame;
      }

   }

   /**
    * Each call replaces the listener and adds a new TextureView; the Surface arrives later through
    * the callbacks below.
    */
   public final void setupPreview(FrameLayout parent, SurfaceReadyListener listener) {
      this.surfaceListener = listener;
      this.textureView = new TextureView(this.context);
      this.textureView.setSurfaceTextureListener(this);
      // MATCH_PARENT for both sides, so the preview fills the parent.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      params.setMargins(0, 0, 0, 0);
      this.textureView.setLayoutParams(params);
      parent.addView(this.textureView);
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   @Override
   public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
      TXLog.d("TXVideoPreview", "onSurfaceTextureAvailable: " + width + "*" + height);
      // This Surface wraps the texture and is what the listener renders into;
      // onSurfaceTextureDestroyed releases it.
      this.surface = new Surface(surfaceTexture);
      this.width = width;
      this.height = height;
      if(this.surfaceListener != null) {
         this.surfaceListener.onSurfaceReady(this.surface);
      }

   }

   @Override
   public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
      TXLog.d("TXVideoPreview", "onSurfaceTextureSizeChanged: " + width + "*" + height);
      this.width = width;
      this.height = height;
   }

   @Override
   public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
      TXLog.d("TXVideoPreview", "onSurfaceTextureDestroyed");
      if(this.surface != null) {
         this.surface.release();
      }
      this.surface = null;
      // Returning true lets the TextureView release the SurfaceTexture.
      return true;
   }

   @Override
   public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
      // Recovers after a destroy: if updates arrive with no Surface, a new one is wrapped and
      // reported, so the listener may get onSurfaceReady more than once.
      if(this.surface == null) {
         this.surface = new Surface(surfaceTexture);
         if(this.surfaceListener != null) {
            this.surfaceListener.onSurfaceReady(this.surface);
         }
      }

   }

   public interface SurfaceReadyListener {
      void onSurfaceReady(Surface surface);
   }
}
