/*
 * Sends UPnP AVTransport SOAP actions to the control URL of the DeviceInfo given to connect. start
 * and stop each queue a chain of actions on one single-thread executor, so chains run one at a
 * time in call order, and each chain stops at its first failure. The renderer is captured when a
 * chain is queued, and start reads mediaInfo at call time. A chain that succeeds posts its last
 * action's Response; a chain that fails posts the status and message.
 */
package cn.xiaogui.flutter.flutter_dlna.screening;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.xiaogui.flutter.flutter_dlna.screening.listener.ControlListener;
import cn.xiaogui.flutter.flutter_dlna.screening.model.DeviceInfo;
import cn.xiaogui.flutter.flutter_dlna.screening.model.MediaInfo;
import cn.xiaogui.flutter.flutter_dlna.screening.model.Response;

/** Drives the renderer's AVTransport in call order from one thread; results come on the main thread. */
public class DlnaPlayer {
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private DeviceInfo device;
    private MediaInfo mediaInfo;

    /**
     * The Context is not kept.
     */
    public DlnaPlayer(Context context) {
    }

    public void connect(DeviceInfo device) {
        this.device = device;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /** Hands the media to the renderer, then plays it. */
    public void start(ControlListener listener) {
        // id, title and URI are escaped inside the DIDL-Lite; mediaType 2 gives
        // object.item.videoItem and any other value gives object.item. mediaInfo must be set
        // first, because it is read here on the caller's thread.
        String metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"" + escape(mediaInfo.getMediaId())
                + "\" parentID=\"0\" restricted=\"1\"><dc:title>" + escape(mediaInfo.getMediaName()) + "</dc:title><upnp:class>"
                + (mediaInfo.getMediaType() == 2 ? "object.item.videoItem" : "object.item") + "</upnp:class><res protocolInfo=\"http-get:*:*:*\">"
                + escape(mediaInfo.getUri()) + "</res></item></DIDL-Lite>";
        // The metadata is escaped a second time because it travels as text in CurrentURIMetaData,
        // so "Tom & Jerry" goes out as "Tom &amp;amp; Jerry" and the renderer's parser reads back
        // "&amp;". Play with Speed 1 follows only if SetAVTransportURI succeeds.
        send(listener, "SetAVTransportURI", "<CurrentURI>" + escape(mediaInfo.getUri()) + "</CurrentURI><CurrentURIMetaData>"
                + escape(metadata) + "</CurrentURIMetaData>", "Play", "<Speed>1</Speed>");
    }

    public void stop(ControlListener listener) {
        send(listener, "Stop", "");
    }

    public void destroy() {
        // Queued chains still finish, but any later start or stop is rejected with
        // RejectedExecutionException.
        worker.shutdown();
    }

    /** Sends the actions, each a name then its arguments, until one fails. */
    private void send(ControlListener listener, String... actions) {
        // Read on the caller's thread, so a later connect does not redirect a chain that is
        // already queued.
        DeviceInfo renderer = device;
        worker.execute(() -> {
            if (renderer == null) {
                fail(listener, null, -1, "no renderer connected");
                return;
            }
            Response answer = null;
            // actions alternate a name with its argument XML, so i steps by 2: stop passes one
            // pair and start passes two.
            for (int i = 0; i < actions.length; i += 2) {
                try {
                    HttpURLConnection http = (HttpURLConnection) renderer.getControlUrl().openConnection();
                    http.setRequestMethod("POST");
                    http.setDoOutput(true);
                    http.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
                    // The quoted value is the service type, then "#", then the action, e.g.
                    // "urn:schemas-upnp-org:service:AVTransport:1#Play".
                    http.setRequestProperty("SOAPACTION", "\"" + AV_TRANSPORT + "#" + actions[i] + "\"");
                    http.getOutputStream().write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle="
                            + "\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + actions[i] + " xmlns:u=\"" + AV_TRANSPORT
                            + "\"><InstanceID>0</InstanceID>" + actions[i + 1] + "</u:" + actions[i] + "></s:Body></s:Envelope>")
                            .getBytes(StandardCharsets.UTF_8));
                    int status = http.getResponseCode();
                    // Below 400 the body comes from getInputStream, otherwise from getErrorStream,
                    // which can be null; null gives an empty body.
                    InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
                    answer = new Response(in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    // Any status other than 200 ends the chain, including other 2xx and 3xx codes.
                    if (status != HttpURLConnection.HTTP_OK) {
                        // A UPnP fault is an HTTP error; its details are in the entity.
                        fail(listener, answer, status, http.getResponseMessage());
                        return;
                    }
                } catch (IOException e) {
                    // I/O failures report code -1, a null entity and the exception text.
                    fail(listener, null, -1, e.toString());
                    return;
                }
            }
            // answer is reassigned in the loop, so the lambda needs this final copy of the last
            // response.
            Response last = answer;
            main.post(() -> listener.onSuccess(last));
        });
    }

    private void fail(ControlListener listener, Response entity, int errorCode, String errorMsg) {
        main.post(() -> listener.onFailure(entity, errorCode, errorMsg));
    }

    private static String escape(String text) {
        // null becomes an empty string, so a missing id, name or URI sends empty text.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }
}
