/*
 * Callbacks through which an encoder reports output format changes, encoded samples with their
 * buffer info, and status codes.
 */
package app.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface EncoderListener {
    void onOutputFormatChanged(MediaFormat outputFormat);

    void onSampleData(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);

    void onStatus(int recodingStatus);

}
