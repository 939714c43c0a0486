/*
 * Connects a Flutter channel to a DLNA screening library. The init call starts the manager; once
 * it connects, it creates the player and a search listener that caches found devices and sends
 * each device's id and name to Dart as "search_callback". Dart then selects a device by id, sets a
 * video name and URL, and starts or stops playback. Calls must follow that order: the player and
 * listener exist only after the manager connects, and startPlay needs an earlier
 * setVideoNameAndUrl. The plugin acts as the ControlListener for stop calls and ignores their
 * results.
 */
package app.dlna;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.xiaogui.flutter.flutter_dlna.screening.DlnaManager;
import cn.xiaogui.flutter.flutter_dlna.screening.DlnaPlayer;
import cn.xiaogui.flutter.flutter_dlna.screening.listener.ControlListener;
import cn.xiaogui.flutter.flutter_dlna.screening.listener.SearchListener;
import cn.xiaogui.flutter.flutter_dlna.screening.listener.StateCallback;
import cn.xiaogui.flutter.flutter_dlna.screening.model.DeviceInfo;
import cn.xiaogui.flutter.flutter_dlna.screening.model.MediaInfo;
import cn.xiaogui.flutter.flutter_dlna.screening.model.Response;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DlnaPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ControlListener {

    private static final String TAG = "a";

    private Context context;
    private MethodChannel methodChannel;

    /**
     * Replaced on each setVideoNameAndUrl call; null until the first one.
     */
    private MediaInfo mediaInfo;//投屏播放内容

    /**
     * Created in the manager's onConnected callback; null before that.
     */
    private DlnaPlayer player;

    /**
     * startSearch, stopSearch and destroy all register or unregister this same instance.
     */
    private SearchListener searchListener;//搜到的设备回调

    /**
     * Holds the last device list a search reported, replaced whole on each report; selectDevice
     * looks up ids here.
     */
    private final List<DeviceInfo> devices = new ArrayList<>();

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_dlna"); //methodChannel 与Flutter 进行交互
        methodChannel.setMethodCallHandler(this);
        context = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        methodChannel.setMethodCallHandler(null);
    }

    /**
     * Each branch replies right after starting its action, so the reply says nothing about the
     * outcome. setVideoNameAndUrl expects a list with the name at index 0 and the URL at index 1;
     * setDevice takes the device id as its argument.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("init")) {
            initDlna();
            result.success("Android dlna init,use Cling ");
        } else if (call.method.equals("startSearchWithTimer")) {
            startSearch();
            result.success("Android dlna set device,use Cling ");
        } else if (call.method.equals("stopSearchWithTimer")) {
            stopSearch();
            result.success("Android dlna set device,use Cling ");
        } else if (call.method.equals("setDevice")) {
            selectDevice(call.arguments.toString());
            result.success("Android dlna set device,use Cling ");
        } else if (call.method.equals("setVideoNameAndUrl")) {
            ArrayList args = (ArrayList) call.arguments;
            setVideoInfo((String) args.get(0), (String) args.get(1));
            result.success("Android dlna setVideoNameAndUrl,use Cling ");
        } else if (call.method.equals("startPlay")) {
            startPlay();
            result.success("Android dlna startPlay,use Cling ");
        } else if (call.method.equals("stop")) {
            stopPlay();
            result.success("Android dlna stop,use Cling ");
        } else if (call.method.equals("destroy")) {
            destroy();
            result.success("Android dlna destroy,use Cling ");
        } else {
            result.notImplemented();
        }
    }

    /**
     * Compares the id with each cached device's UDN id and connects the first match; an unknown id
     * does nothing.
     */
    private void selectDevice(String deviceId) {
        for (DeviceInfo device : devices) {
            String id = device.getDevice().identity().udn().id();
            if (deviceId.equals(id)) {//匹配到
                player.connect(device);
                break;
            }
        }
    }

    //初始化
    private void initDlna() {
        DlnaManager.getInstance().init(context, new StateCallback() {

            @Override
            public void onConnected() {
                Log.d(TAG, "DLNAManager ,onConnected");
                player = new DlnaPlayer(context);//连接设备管理器
                searchListener = new SearchListener() {
                    @Override
                    public void onDevicesFound(List<DeviceInfo> deviceList) {
                        // A null list keeps the previous cache, while an empty list clears it and
                        // sends an empty list to Dart.
                        if (deviceList == null) {
                            return;
                        }
                        devices.clear();
                        devices.addAll(deviceList);
                        List<Map> deviceNameList = new ArrayList();
                        for (DeviceInfo device : deviceList) {
                            Map<String, Object> deviceMap = new HashMap<String, Object>();
                            // This is the same UDN id that selectDevice matches against, so Dart
                            // must send this value back to choose the device.
                            deviceMap.put("id", device.getDevice().identity().udn().id());
                            deviceMap.put("name", device.getName());
                            deviceNameList.add(deviceMap);
                        }
                        methodChannel.invokeMethod("search_callback", deviceNameList);
                    }
                };
                // Registered as soon as it exists; startSearch registers the same instance again
                // before it starts searching.
                DlnaManager.getInstance().registerSearchListener(searchListener);//设置回调监听
            }

            @Override
            public void onDisconnected() {
                // Only logged; the player, listener and device cache keep their state.
                Log.d(TAG, "DLNAManager ,onDisconnected");
            }
        });
    }

    //设置视频
    private void setVideoInfo(String name, String url) {
        // A new MediaInfo is made even for a blank name, in which case it gets no id, name or URL.
        // The id is the name's bytes in Base64 without line breaks, so equal names give equal ids.
        this.mediaInfo = new MediaInfo();
        if (!TextUtils.isEmpty(name)) {
            mediaInfo.setMediaId(Base64.encodeToString(name.getBytes(), Base64.NO_WRAP));
            mediaInfo.setMediaName(name);
            mediaInfo.setUri(url);
        }
    }

    //开始播放
    private void startPlay() {
        // Stops any current playback first, with this plugin as listener, before loading the new
        // media.
        player.stop(this);
        mediaInfo.setMediaType(2);//设置文件类型
        player.setMediaInfo(mediaInfo);
        // The start result is received here but discarded.
        player.start(new ControlListener() {

            @Override
            public void onSuccess(@Nullable Response entity) {
            }

            @Override
            public void onFailure(@Nullable Response entity, int errorCode, @Nullable String errorMsg) {
            }
        });
    }

    //开始
    private void startSearch() {
        DlnaManager.getInstance().registerSearchListener(searchListener);
        DlnaManager.getInstance().startSearch();
    }

    //停止播放
    private void stopPlay() {
        player.stop(this);
    }

    //停止
    private void stopSearch() {
        DlnaManager.getInstance().unregisterSearchListener(searchListener);//取消回调
        DlnaManager.getInstance().stopSearch();//停止搜索
    }

    /**
     * Destroys the player if one was created, unregisters the listener, destroys the manager and
     * empties the cache. Only a new init call creates a fresh player and listener, in its
     * onConnected callback.
     */
    protected void destroy() {
        if (player != null) {
            player.destroy();
        }
        DlnaManager.getInstance().unregisterSearchListener(searchListener);//取消回调
        DlnaManager.getInstance().destroy();
        devices.clear();
    }

    /**
     * Receives the results of player.stop calls that pass this plugin as listener, and drops them.
     */
    @Override
    public void onFailure(@Nullable Response entity, int errorCode, @Nullable String errorMsg) {

    }

    @Override
    public void onSuccess(@Nullable Response entity) {

    }
}
