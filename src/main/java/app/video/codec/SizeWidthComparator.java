/*
 * Orders sizes by ascending width alone; heights are ignored, so equal widths compare equal.
 */
package app.video.codec;

import android.util.Size;

import java.util.Comparator;

public class SizeWidthComparator implements Comparator<Size> {
  @Override
  public int compare(Size lhs, Size rhs) {
    return lhs.getWidth() < rhs.getWidth() ? -1 : lhs.getWidth() == rhs.getWidth() ? 0 : 1;
  }
}
