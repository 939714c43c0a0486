/*
 * Takes the engine's part for AdvertPlugin and DlnaPlugin by acting as both the plug-in binding
 * and the messenger. setMessageHandler and the view registry store channel handlers and view
 * factories in its maps, and every message sent back is recorded in received. start attaches the
 * plug-ins and gives the ad plug-in an activity; line routes one text command either to a view
 * factory or to a channel handler, then settles the main looper; stop detaches. run reads the
 * commands from the "calls" file and prints each with its result, and PluginsTest drives the same
 * methods directly.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.advert.AdvertPlugin;
import app.dlna.DlnaPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

/** Does the Flutter engine's part; runs the calls file named by "calls" (see README). */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost implements FlutterPlugin.FlutterPluginBinding, BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    /**
     * start casts plugins[0] to AdvertPlugin, so this order matters.
     */
    private final FlutterPlugin[] plugins = {new AdvertPlugin(), new DlnaPlugin()};
    public Activity activity;
    /**
     * Each message as "channel method arguments", in arrival order; the tests compare its
     * toString.
     */
    public final List<String> received = new ArrayList<>();
    public PlatformView view;

    @Test
    public void run() throws Exception {
        start();
        // Each line is either "channel method json" or "view viewType".
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            System.out.println("-> " + line);
            System.out.println("   " + line(line));
        }
        stop();
    }

    /** Attaches the plug-ins as an app's plug-in registrant does. */
    public void start() {
        // setup() takes the activity through create, start and resume to visible, so views and
        // dialogs can attach to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (FlutterPlugin plugin : plugins) {
            plugin.onAttachedToEngine(this);
        }
        ((AdvertPlugin) plugins[0]).onAttachedToActivity(() -> activity);
    }

    public void rotate() {
        // Only the reattach callback is called, after the new activity is built, as after a
        // configuration change.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((AdvertPlugin) plugins[0]).onReattachedToActivityForConfigChanges(() -> activity);
    }

    public void stop() {
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(this);
        }
    }

    public String line(String line) throws Exception {
        // At most three parts, so JSON with spaces stays whole: 'flutter_dlna setDevice "abc"'
        // gives the channel, the method and '"abc"'.
        String[] parts = line.split(" ", 3);
        // An array so the anonymous Result can write to it; the value stays MissingPluginException
        // when the channel has no handler.
        String[] result = {"MissingPluginException"};
        MethodChannel.MethodCallHandler handler = handlers.get(parts[0]);
        if (parts[0].equals("view")) {
            // The view gets id 0 and null arguments and becomes the content view, so it is
            // attached and shown.
            view = factories.get(parts[1]).create(activity, 0, null);
            activity.setContentView(view.getView());
            result[0] = "created";
        } else if (handler != null) {
            Object arguments = parts.length < 3 ? null : dart(new JSONTokener(parts[2]).nextValue());
            // settle runs before the return, so answers that handlers post to the main looper in
            // that time are still captured.
            handler.onMethodCall(new MethodCall(parts[1], arguments), new MethodChannel.Result() {
                @Override
                public void success(Object answer) {
                    result[0] = "success " + answer;
                }

                @Override
                public void notImplemented() {
                    result[0] = "notImplemented";
                }
            });
        }
        settle();
        return result[0];
    }

    /** Runs what the plug-ins posted, waiting a little for network answers. */
    public void settle() throws InterruptedException {
        // Ten rounds of a 30 ms sleep followed by running the main looper give background threads
        // about 300 ms to post, and each idle runs whatever they have posted so far.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** JSON as Dart's codec hands it over. */
    private static Object dart(Object json) throws Exception {
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(dart(((JSONArray) json).get(i)));
            }
            return list;
        }
        if (json instanceof JSONObject) {
            // Objects become HashMaps, so key order is lost; strings, numbers and booleans pass
            // through as JSONTokener made them.
            Map<String, Object> map = new HashMap<>();
            // keys() returns an Iterator, so a method reference to it serves as the Iterable for
            // the loop.
            for (String key : (Iterable<String>) ((JSONObject) json)::keys) {
                map.put(key, dart(((JSONObject) json).get(key)));
            }
            return map;
        }
        return json;
    }

    @Override
    public Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    @Override
    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public PlatformViewRegistry getPlatformViewRegistry() {
        // Returns true only for a new view type; registering the same type again replaces the
        // factory and returns false.
        return (viewTypeId, factory) -> factories.put(viewTypeId, factory) == null;
    }

    @Override
    public void send(String channel, MethodCall call) {
        // arguments are printed with toString, so a map shows as {args=onShow}, the form the tests
        // match.
        String line = channel + " " + call.method + " " + call.arguments;
        received.add(line);
        System.out.println("   <- " + line);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        // A null handler is stored as well, so get returns null and line answers
        // MissingPluginException.
        handlers.put(channel, handler);
    }
}
