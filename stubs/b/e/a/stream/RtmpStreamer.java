// Plain stand-in for the RTMP publisher (an RTMP ingest server can't be had here; the loopback
// stand-in is stubs/servers/rtmp.js): it opens a TCP connection to the URL's host and port (1935 by
// default) and holds it while the session runs, reporting state 3 when connected, 5 when the host
// can't be reached, 4 when stopped. Frames are encoded but not sent: no RTMP handshake or FLV.
package b.e.a.stream;

import android.net.Uri;

import app.video.core.listener.CameraListener2;
import app.video.core.view.render.PreviewRenderer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class RtmpStreamer extends StreamBase {
    private final String url;
    private boolean adaptiveBitrate;
    private Socket socket;

    public RtmpStreamer(PreviewRenderer source, String url, CameraListener2 callback) {
        super(callback);
        this.url = url;
    }

    public void setAdaptiveBitrate(boolean value) {
        adaptiveBitrate = value;
    }

    @Override
    protected void start() {
        Uri uri = Uri.parse(url);
        int port = uri.getPort() > 0 ? uri.getPort() : 1935;
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(uri.getHost(), port), 5000);
            socket = s;
        } catch (IOException | IllegalArgumentException e) {
            notifyState(5);
            return;
        }
        notifyState(3);
    }

    @Override
    protected void stop() {
        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        notifyState(4);
    }
}
