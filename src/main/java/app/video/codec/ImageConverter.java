/*
 * Helpers for choosing camera sizes, finding a hardware video encoder and turning captured images
 * into bitmaps. Encoder selection accepts a codec only if it lists a color format from
 * supportedColorFormats, which holds only the surface-input format. Size selection filters by a
 * maximum size and by aspect ratio, then ranks the survivors by area.
 */
package app.video.codec;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Size;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import timber.log.Timber;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Instrumented
public class ImageConverter {

  /**
   * The only formats an encoder may offer to be selected; because of this list, selectVideoCodec
   * finds only encoders that take surface input.
   */
  private static int[]  supportedColorFormats = new int[] { MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface };

  /**
   * Orders sizes by pixel area, multiplying in long so that large dimensions cannot overflow int;
   * signum reduces the difference to -1, 0 or 1.
   */
  public static class SizeAreaComparator implements Comparator<Size> {
    @Override
    public int compare(Size lhs, Size rhs) {
      return Long.signum((long)lhs.getWidth() * lhs.getHeight() -
          (long)rhs.getWidth() * rhs.getHeight());
    }
  }

  /**
   * Prefers the smallest size that covers width x height. If none does, it takes the largest
   * smaller size, and if neither exists it takes the first choice.
   */
  public static Size chooseSize(Size[] choices,
                                int width, int height, Size outputAspectRatio) {
    List<Size> filtered = new ArrayList<Size>();
    List<Size> small = new ArrayList<Size>();
    int w = outputAspectRatio.getWidth();
    int h = outputAspectRatio.getHeight();
    for (Size choice : choices) {
      if (choice.getWidth() > 1920 || choice.getHeight() > 1080) continue;
      // Keeps only exact aspect matches in integer math: with 16:9, 1280x720 passes
      // (1280*9/16=720) but 1440x1080 fails (810).
      if (choice.getHeight() != (choice.getWidth() * h / w)) continue;
      if (choice.getWidth() >= width && choice.getHeight() >= height) {
        filtered.add(choice);
      }
      else {
        small.add(choice);
      }
    }
    if (filtered.size() > 0) {
      return Collections.min(filtered,new SizeAreaComparator());
    }
    if (small.size() > 0) {
      return  Collections.max(small,new SizeAreaComparator());
    }
    Timber.e("Couldn't find any suitable preview size");
    return choices[0];
  }

  /**
   * Returns the first encoder in list order that handles mimeType, ignoring case, and offers a
   * recognised color format; returns null if there is none.
   */
  public static final MediaCodecInfo selectVideoCodec(String mimeType) {
    Timber.d("selectVideoCodec:");
    // Get the list of available codecs.
    int numCodecs = MediaCodecList.getCodecCount();
    for (int i = 0; i < numCodecs; i++) {
      MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
      if (!codecInfo.isEncoder()) continue;
      String[] types = codecInfo.getSupportedTypes();
      for (int j = 0; j < types.length; j++) {
        if (types[j].equalsIgnoreCase(mimeType)) {
          Timber.i("codec:" + codecInfo.getName() + ",MIME=" + types[j]);

          int lastColorFormat = 0;
          MediaCodecInfo.CodecCapabilities capabilities;
          try {
            // Thread priority is raised only while capabilities are queried, and the finally block
            // resets it to normal priority even if the query throws.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            capabilities = codecInfo.getCapabilitiesForType(mimeType);
          }
          finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
          }
          for (int k = 0; k < capabilities.colorFormats.length; k++) {
            int colorFormat = capabilities.colorFormats[k];
            boolean isRecognizedFormat = false;
            int length = (supportedColorFormats != null) ? supportedColorFormats.length : 0;
            for (int n = 0; n < length; n++) {
              if (supportedColorFormats[n] == colorFormat) {
                isRecognizedFormat = true;
                break;
              }
            }
            if (isRecognizedFormat) {
              lastColorFormat = colorFormat;
              break;
            }
          }
          if (lastColorFormat == 0) {
            Timber.e("couldn't find a good color format for " + codecInfo.getName() +
                " / " + mimeType);
          }
          // A found format is nonzero, so this returns the codec; otherwise the search moves on to
          // later types and codecs.
          if (lastColorFormat > 0) { return codecInfo; }
        }
      }
    }
    return null;
  }

  /**
   * Treats plane 0 as a complete encoded image, decodes it, and rotates it by getOrientation
   * degrees with filtering when the value is nonzero.
   */
  public static Bitmap imageToBitmap(Image image, int getOrientation) {
    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
    byte[] bytes = new byte[buffer.remaining()];
    buffer.get(bytes);
    Bitmap b = BitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length, null);
    if (getOrientation != 0) {
      Matrix matrix = new Matrix();
      matrix.postRotate(getOrientation);
      b  = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }
    return b;
  }
}
