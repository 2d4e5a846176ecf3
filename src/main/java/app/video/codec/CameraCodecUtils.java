/*
 * Static helpers that pick H.264 encoder settings and camera regions from sizes and touch input.
 * The profile choice and the bitrate both depend only on the shorter side of the video size, so
 * 1920x1080 and 1080x1920 give the same result. Touch points become sensor-space metering
 * rectangles, and zoom and progress values become sensor crop rectangles. No state is kept, so the
 * methods can be called in any order.
 */
package app.video.codec;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.MediaCodecInfo;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;

import timber.log.Timber;

public class CameraCodecUtils {

  /**
   * Returns an AVC profile constant, not a level. The desired profile comes from the shorter side
   * and is then checked against supported. Example: 1920x1080 has a shorter side of 1080 and wants
   * High. If supported lists Main but not High, Main is returned; otherwise Baseline is returned.
   */
  public static int selectProfileLevel(Size videoSize,
                                       MediaCodecInfo.CodecProfileLevel[] supported) {

    int desiredProfileLevel;

    switch (Math.min(videoSize.getHeight(),videoSize.getWidth())) {
      case 2160:
        desiredProfileLevel = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        break;
      case 1080:
        desiredProfileLevel = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        break;
      case 224:
      case 360:
        desiredProfileLevel = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        break;
      case 480:
      case 720:
      default:
        desiredProfileLevel = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
        break;
    }
    Timber.d("desiredProfileLevel %s",CameraCodecUtils.getProfileName(desiredProfileLevel));

    for (MediaCodecInfo.CodecProfileLevel level : supported) {
      if (level.profile == desiredProfileLevel) {
        return desiredProfileLevel;
      }
    }

    // A Baseline request skips the Main search, and the final fallback returns Baseline without
    // checking that supported lists it.
    if (desiredProfileLevel != MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline) {
      for (MediaCodecInfo.CodecProfileLevel level : supported) {
        if (level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain) {
          desiredProfileLevel = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
          return desiredProfileLevel;
        }
      }
    }

    desiredProfileLevel = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;

    return desiredProfileLevel;
  }

  /**
   * Names only the three AVC profile constants; any other value, such as a level constant, is
   * returned as text with its number.
   */
  public static String getProfileName(int profileLevel) {
    switch (profileLevel) {
      case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
        return "AVCProfileBaseline";
      case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
        return "AVCProfileMain";
      case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
        return "AVCProfileHigh";
      default:
        return "unknown constant :" + profileLevel;
    }
  }


  /**
   * Determine screen metering region from the supplied x,y co-ordinates
   * @param rect sensor physical size
   * @return single metering region
   */
  public static MeteringRectangle[] calculateMeteringArea(Rect rect,
                                                          int displayRotation,
                                                          MotionEvent event,
                                                          int screenWidth,
                                                          int screenHeight,
                                                          boolean mirrored) {
    Timber.d("calculateMeteringArea SENSOR_SIZE %d,%d,%d,%d",
        rect.left,rect.top,rect.right,rect.bottom);
    int sensorWidth = rect.right;
    int sensorHeight = rect.bottom;

    final float x = event.getX();
    final float y = event.getY();

    int areaSize = 200;

    // Normalises the touch to 0..1 of the screen: on a 1080x1920 screen, a touch at 270,480 gives
    // 0.25,0.25.
    float boundsX = x / screenWidth;
    float boundsY = y / screenHeight;

    // Maps the point into sensor orientation. With ROTATION_0 the example becomes x=0.25,
    // y=1-0.25=0.75. ROTATION_180 gives x=1-y and y=1-x, ROTATION_270 inverts both axes, and
    // ROTATION_90 or unknown values leave the point as it is.
    switch (displayRotation) {
      case Surface.ROTATION_0: {
        float rotated = 1.0f - boundsX;
        boundsX = boundsY;
        boundsY = rotated;
        break;
      }
      case Surface.ROTATION_180: {
        float rotated = 1.0f - boundsY;
        boundsY = 1.0f - boundsX;
        boundsX = rotated;
        break;
      }
      case Surface.ROTATION_270:
        boundsX = 1.0f - boundsX;
        boundsY = 1.0f - boundsY;
        break;
      case Surface.ROTATION_90:
      default:
        break;
    }

    // Mirroring flips only the horizontal axis. On a sensor whose rect ends at 4000,3000, the
    // example gives left 1000 (3000 when mirrored) and top 2250.
    int left = (int)((mirrored ? 1.0f - boundsX : boundsX) * sensorWidth);
    int top = (int)(boundsY * sensorHeight);
    if (left < 0) {
      left = 0;
    }
    else if (left > sensorWidth) {
      left = sensorWidth;
    }
    if (top < 0) {
      top = 0;
    }
    else if (top > sensorHeight) {
      top = sensorHeight;
    }
    // The fixed 200-unit square has the touch point as its top-left corner, giving 1000,2250 to
    // 1200,2450 in the example.
    int right = left + areaSize;
    int bottom = top + areaSize;
    Timber.d("Event:FocusArea %d,%d,%d,%d",left,top,right,bottom);
    Rect focusArea = new Rect(left,top,right,bottom);

    return new MeteringRectangle[] { new MeteringRectangle(focusArea,MeteringRectangle.METERING_WEIGHT_MAX /2) };
  }

  /**
   * Returns thousands of bits per second, because the encoder multiplies the result by 1000.
   * Example: 1280x720 gives 1500, which is 1,500,000 bit/s. A shorter side of 480, or any size not
   * listed, gets 550.
   */
  public static final int getBitrateForResolution(int width,int height) {
    int bitRate = 0;
    switch (Math.min(width,height)) {
      case 2160:
        bitRate = 10000;
        break;
      case 1080:
        bitRate = 3500;
        break;
      case 720:
        bitRate = 1500;
        break;
      case 360:
        bitRate = 300;
        break;
      case 224:
        bitRate = 140;
        break;
      default:
        bitRate = 550;
        break;
    }
    return bitRate;
  }

  /**
   * Insets every side equally by progress percent of the spare width or height at this zoom,
   * dividing by 100 before the multiply. Example: a 4000x3000 sensor at zoom 2 and progress 50
   * gives insets 1000 and 750; 750 rounds down to 748, so the result is Rect(1000,748,3000,2252).
   */
  public static Rect getCropRect(Rect sensorSize,float zoom,int progress) {
    int zoomWidth = (int)(sensorSize.width() / zoom);
    int zoomHeight = (int)(sensorSize.height() / zoom);
    int xMax = sensorSize.width() - zoomWidth;
    int yMax = sensorSize.height() - zoomHeight;
    int xCenter = (xMax / 100 * progress);
    int yCenter = (yMax / 100 * progress);
    // round down to a multiple of 4
    int fp0 = (xCenter & 3);
    int fp1 = (yCenter & 3);
    xCenter -= fp0;
    yCenter -= fp1;
    return new Rect(xCenter,yCenter,sensorSize.width() - xCenter, sensorSize.height() - yCenter);
  }
}
