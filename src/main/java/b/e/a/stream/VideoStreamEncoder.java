/*
 * Wraps a MediaCodec H.264 encoder that is fed from a surface and hands encoded samples to an
 * EncoderListener. The constructor picks and configures the encoder from the stored settings,
 * reporting failures as numeric status codes instead of throwing. prepareSurface must run next to
 * create the input surface and start the codec; until it does, signalFrame does nothing. Each
 * signalFrame drains pending output and then submits the current surface contents. stop drains
 * until end of stream and releases everything; stop and signalFrame are synchronized so that
 * draining never overlaps release.
 */
package b.e.a.stream;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Size;

import app.camera.SettingsQueries;
import app.camera.SettingsStore;
import app.video.codec.CameraCodecUtils;
import app.video.codec.ImageConverter;
import app.encode.EncoderListener;

import com.iris.androidvideocore.components.view.InputSurface;

import timber.log.Timber;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoStreamEncoder extends MediaEncoder {

  private InputSurface   inputSurface = null;
  private MediaCodec.BufferInfo bufferInfo   = null;
  private boolean formatChanged = false;
  private boolean     started = false;

  public VideoStreamEncoder(EncoderListener listener) {
    callback = listener;
    if (codec != null || inputSurface != null) {
      throw new RuntimeException("prepareEncoder called twice?");
    }
    bufferInfo = new MediaCodec.BufferInfo();

    // Only encoders that accept surface input can be returned here, which matches the surface
    // color format set below.
    MediaCodecInfo codecInfo = ImageConverter.selectVideoCodec("video/avc");
    if (codecInfo == null) {
      if (callback != null) {
        callback.onStatus(105);
      }
    }
    else {
      try {
        Size size = SettingsStore.getInstance().getOrientedVideoSize();

        MediaFormat format = MediaFormat.createVideoFormat("video/avc", size.getWidth(), size.getHeight());

        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        int bitrate;
        // In adaptive mode the bitrate comes from the resolution table with variable bitrate mode.
        // Otherwise the settings bitrate for the unoriented video size is used. Either value is in
        // thousands, so 720p in adaptive mode gives 1500*1000 = 1,500,000 bit/s.
        if (SettingsQueries.isAdaptiveBitrateEnabled()) {
          bitrate = CameraCodecUtils.getBitrateForResolution(size.getWidth(),
              size.getHeight());
          format.setInteger(MediaFormat.KEY_BITRATE_MODE,
              MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        }
        else {
          bitrate = SettingsStore.getInstance()
              .getBitrateFor(SettingsStore.getInstance().getVideoSize());
        }
        format.setInteger(MediaFormat.KEY_BIT_RATE, 1000 * bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // Requests one key frame per second at the 30 fps hint.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        int profileLevel =
            SettingsStore.getInstance().getProfileLevel(SettingsStore.getInstance().getVideoSize());
        Size videoSize = SettingsStore.getInstance().getVideoSize();
        int level;
        // The AVC level is chosen from the shorter side of the unoriented size: 1920x1080 gives
        // AVCLevel4, and 480, 720 or any unlisted size gives AVCLevel31.
        int recommendedLevel = Math.min(videoSize.getHeight(),
            videoSize.getWidth());
        switch (recommendedLevel) {
          case 224:
            level = MediaCodecInfo.CodecProfileLevel.AVCLevel11;
            break;
          case 360:
            level = MediaCodecInfo.CodecProfileLevel.AVCLevel13;
            break;
          case 1080:
            level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
            break;
          case 2160:
            level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
            break;
          case 480:
          case 720:
          default:
            level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
            break;
        }
        Timber.d("ProfileLevel profile=%s level=%d",
            CameraCodecUtils.getProfileName(profileLevel),
            level);
        format.setInteger(MediaFormat.KEY_PROFILE, profileLevel);
        format.setInteger(MediaFormat.KEY_LEVEL, level);

        Timber.i("VideoStreamEncoder format: " + format);

        codec = MediaCodec.createEncoderByType("video/avc");

        // Configures with no output surface and no crypto. The input surface is created later in
        // prepareSurface, which MediaCodec requires between configure and start.
        codec.configure(format, null,
            null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        formatChanged = false;
      }
      catch (IOException e) {
        if (callback != null) {
          callback.onStatus(113);
        }
      }
      catch (IllegalArgumentException e) {
        if (callback != null) {
          callback.onStatus(109);
        }
      }
      catch (Exception e) {
        if (callback != null) {
          callback.onStatus(112);
        }
      }
    }
  }

  private boolean hasCodec() {
    return (codec != null);
  }

  private synchronized void markStarted() {
    started = true;
  }

  @Override
  protected void setBitrate(int value) {
    Bundle bundle = new Bundle();
    Timber.d("JAVA RTMPBandwidthCallback changeBitrate to value=" + value);
    bundle.putInt("video-bitrate",value);
    if (codec != null) codec.setParameters(bundle);
  }

  public void prepareSurface() {
    // Creates the surface and starts the codec only once. If either step fails, started stays
    // false, so signalFrame and stop skip the codec. makeCurrent still runs on every call.
    if (hasCodec() && inputSurface == null) {
      try {
        inputSurface = new InputSurface(codec.createInputSurface());
        codec.start();
        markStarted();
      }
      catch (Exception e) {
        if (callback != null) {
          callback.onStatus(106);
        }
      }
      Timber.d("checkAndDoFirstTimeSetup");
    }
    if (inputSurface != null) inputSurface.makeCurrent();
  }

  public synchronized void stop() {
    // After stop the codec is null, so a later prepareSurface will not restart it.
    if (started) {
      drainEncoder(true);
      if (codec != null) {
        codec.stop();
        codec.release();
        codec = null;
      }
      if (inputSurface != null) {
        inputSurface.release();
        inputSurface = null;
      }
      started = false;
    }
  }

  public synchronized void signalFrame() {
    if (!hasCodec()) return;

    if (started) {
      // Drains without waiting, so earlier frames are delivered before the next frame is submitted
      // with the current nanosecond clock as its timestamp.
      drainEncoder(false);
      inputSurface.drawFrame();
      inputSurface.swapBuffers(System.nanoTime());
    }
  }

  private void drainEncoder(boolean endOfStream) {
    if (endOfStream) {
      Timber.d("sending EOS to encoder");
      codec.signalEndOfInputStream();
    }

    MediaMuxerWrapper muxerWrapper = null;
    if (muxerRef != null) {
      muxerWrapper = muxerRef.get();
    }

    ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
    for (;;) {
      // A timeout of 0 returns at once. Normally the loop ends when no output is ready; at end of
      // stream it spins until the buffer flagged as end of stream arrives.
      int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0);
      if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        // no output available yet
        if (!endOfStream) {
          break;      // out of while
        }
        else {
          Timber.d("no output available, spinning to await EOS");
        }
      }
      else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        encoderOutputBuffers = codec.getOutputBuffers();
      }
      else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        // should only happen once
        if (formatChanged) {
          throw new RuntimeException("mFormat changed twice");
        }
        MediaFormat newFormat = codec.getOutputFormat();
        Timber.d("encoder output mFormat changed: " + newFormat);
        if (callback != null) {
          callback.onOutputFormatChanged(newFormat);
        }

        // wait until the muxer has started
        if (muxerWrapper != null && !muxerWrapper.startWhenReady()) {
          synchronized (muxerWrapper) {
            while (!muxerWrapper.isStarted()) {
              try {
                muxerWrapper.wait(100);
              }
              catch (InterruptedException e) {
                return;
              }
            }
          }
        }
        formatChanged = true;
      }
      else if (encoderStatus < 0) {
        // let's ignore it
        Timber.d("unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
      }
      else {
        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
        if (encodedData == null) {
          if (callback != null) {
            callback.onStatus(107);
          }
        }

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
          Timber.d("BUFFER_FLAG_CODEC_CONFIG size =" + bufferInfo.size);
        }
        if (bufferInfo.size != 0) {
          if (!formatChanged) {
            if (callback != null) {
              callback.onStatus(108);
            }
          }

          encodedData.position(bufferInfo.offset);
          encodedData.limit(bufferInfo.offset + bufferInfo.size);

          // Timestamps are replaced by wall-clock microseconds and raised to the previous value if
          // they fall behind. Example: last 1,000,500 and now 1,000,400 gives a diff of 100, so
          // the timestamp becomes 1,000,500.
          bufferInfo.presentationTimeUs = System.nanoTime() / 1000;
          if (bufferInfo.presentationTimeUs < lastPresentationTimeUs) {
            // never go behind the previous frame's timestamp
            long diff = lastPresentationTimeUs - bufferInfo.presentationTimeUs;
            bufferInfo.presentationTimeUs += diff;
          }
          if (callback != null) {
            callback.onSampleData(encodedData,bufferInfo);
          }

          lastPresentationTimeUs = bufferInfo.presentationTimeUs;
        }

        // Buffers are released without rendering, including codec-config ones, which reach
        // onSampleData like other data when their size is nonzero.
        codec.releaseOutputBuffer(encoderStatus, false);

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          if (!endOfStream) {
            Timber.d("reached end of stream unexpectedly");
          }
          else {
            Timber.d("end of stream reached");
          }
          break;      // out of while
        }
      }
    }
  }
}
