/*
 * Runs one process-wide SSDP control point. init opens a single UDP socket on a background thread
 * that loops on receive; startSearch sends an M-SEARCH from that same socket, so the answers come
 * back to that loop. For each answer, the loop fetches and parses the LOCATION description on the
 * receive thread and turns every AVTransport service into a DeviceInfo. Each DeviceInfo is posted
 * to the main thread, which alone touches the devices map and runs the listeners. init must come
 * before startSearch, because startSearch sends on the socket that init's thread sets, and destroy
 * closes that socket to end the loop.
 */
package cn.xiaogui.flutter.flutter_dlna.screening;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import cn.xiaogui.flutter.flutter_dlna.screening.listener.SearchListener;
import cn.xiaogui.flutter.flutter_dlna.screening.listener.StateCallback;
import cn.xiaogui.flutter.flutter_dlna.screening.model.Device;
import cn.xiaogui.flutter.flutter_dlna.screening.model.DeviceInfo;

/**
 * Finds renderers with SSDP at 239.255.255.250:1900, or at the "dlna.ssdp" system property's
 * host:port. Callbacks and listeners run on the main thread.
 */
public class DlnaManager {
    private static final String TAG = "DlnaManager";
    private static final Pattern LOCATION = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)");
    private static final DlnaManager INSTANCE = new DlnaManager();

    /**
     * A plain ArrayList with no locking; found() iterates it on the main thread while register,
     * unregister and destroy change it on the caller's thread.
     */
    private final List<SearchListener> listeners = new ArrayList<>();
    /** By description location; main thread only. */
    private final Map<String, DeviceInfo> devices = new LinkedHashMap<>();
    private Handler main;
    private StateCallback callback;
    /**
     * Volatile because init's thread sets it while startSearch and destroy read it from other
     * threads.
     */
    private volatile DatagramSocket socket;
    /**
     * Read on the receive thread and in found(); while false, answers are still read but ignored,
     * and devices posted earlier are dropped.
     */
    private volatile boolean searching;

    public static DlnaManager getInstance() {
        return INSTANCE;
    }

    /** Opens the control point off the main thread; it takes search answers until destroy. */
    public void init(Context context, StateCallback callback) {
        this.callback = callback;
        main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // try-with-resources closes the socket once the loop ends, and the loop only ends
            // through an IOException, as when destroy closes the socket under receive.
            try (DatagramSocket control = new DatagramSocket()) {
                socket = control;
                // onConnected is posted only after the socket field is set, so a caller that waits
                // for it can start a search.
                main.post(callback::onConnected);
                DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                while (true) {
                    control.receive(packet);
                    Matcher location = LOCATION.matcher(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    // describe runs on this same thread, so a slow description fetch delays the
                    // reading of later answers.
                    if (searching && location.find()) {
                        describe(location.group(1));
                    }
                }
            } catch (IOException closed) {
                // destroy() closed the socket
            }
        }).start();
    }

    public void registerSearchListener(SearchListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterSearchListener(SearchListener listener) {
        listeners.remove(listener);
    }

    public void startSearch() {
        // Set before sending, so answers that arrive quickly are not dropped.
        searching = true;
        String[] address = System.getProperty("dlna.ssdp", "239.255.255.250:1900").split(":");
        // MX 3 lets each device delay its answer by up to 3 seconds; the ST line asks only
        // MediaRenderer devices to answer.
        byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address[0] + ":" + address[1] + "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\n"
                + "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        // Sent on a new thread because Android forbids network I/O on the main thread; a failure
        // is only logged.
        new Thread(() -> {
            try {
                socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(address[0]), Integer.parseInt(address[1])));
            } catch (Exception e) {
                Log.w(TAG, "search not sent", e);
            }
        }).start();
    }

    public void stopSearch() {
        searching = false;
    }

    public void destroy() {
        searching = false;
        if (socket != null) {
            socket.close();
        }
        devices.clear();
        listeners.clear();
        // onDisconnected is called directly on the caller's thread, and the callback is then
        // dropped so a second destroy does not call it again.
        if (callback != null) {
            callback.onDisconnected();
            callback = null;
        }
    }

    private void describe(String location) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(location).getDocumentElement();
            NodeList services = root.getElementsByTagName("service");
            for (int i = 0; i < services.getLength(); i++) {
                Element service = (Element) services.item(i);
                // A description with several AVTransport services yields one DeviceInfo per
                // service, but found() keeps only the first per location.
                if (text(service, "serviceType").contains(":AVTransport:")) {
                    // text() takes the first match anywhere under root, so a description with
                    // embedded devices gives the first UDN and friendlyName listed; "uuid:abc"
                    // becomes "abc".
                    Device renderer = new Device(new Device.Identity(new Device.Udn(text(root, "UDN").replaceFirst("^uuid:", ""))));
                    DeviceInfo device = new DeviceInfo(renderer, text(root, "friendlyName"), new URL(new URL(location), text(service, "controlURL")));
                    main.post(() -> found(location, device));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "unreadable renderer at " + location, e);
        }
    }

    private void found(String location, DeviceInfo device) {
        // putIfAbsent keys by location, so repeated answers notify nobody; a new device sends
        // every listener a fresh list of all devices in discovery order.
        if (searching && devices.putIfAbsent(location, device) == null) {
            List<DeviceInfo> found = new ArrayList<>(devices.values());
            for (SearchListener listener : listeners) {
                listener.onDevicesFound(found);
            }
        }
    }

    private static String text(Element parent, String tag) {
        // A missing tag makes item(0) null, and the NullPointerException is logged by describe's
        // catch, which skips that renderer.
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
