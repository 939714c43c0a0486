/*
 * Runs both plug-ins end to end through ExampleHost. Ad calls go to xg_advert_channel, and their
 * callbacks are checked in host.received. DLNA calls go to flutter_dlna against local Renderers
 * with two renderers. Before each test, dlna.ssdp is pointed at the Renderers' UDP port, the host
 * starts and DLNA init runs; after each test, DLNA destroy runs and the Renderers close. Renderer
 * checks read each Renderer's recorded actions, URI, metadata and state.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import dlna.Renderers;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * The leading space lets method + ARGS form a command such as "apiStrip {...}"; width 300 and
     * height 200 are checked by the strip test.
     */
    private static final String ARGS = " {\"appId\":\"app\",\"adId\":\"ad\",\"userId\":\"user\",\"width\":300,\"height\":200}";
    private final ExampleHost host = new ExampleHost();
    private Renderers renderers;
    private Renderers.Renderer bedroom;

    @Before
    public void attach() throws Exception {
        // Port 0 lets the system choose a free UDP port; index 1 is Bedroom.
        renderers = new Renderers(0, "Living Room", "Bedroom");
        bedroom = renderers.renderers.get(1);
        // startSearch reads this property each time, so searches go to the local Renderers and not
        // to multicast.
        System.setProperty("dlna.ssdp", "127.0.0.1:" + renderers.port());
        host.start();
        dlna("init");
    }

    @After
    public void destroy() throws Exception {
        dlna("destroy");
        renderers.close();
    }

    private String advert(String call) throws Exception {
        return host.line("xg_advert_channel " + call);
    }

    private String dlna(String call) throws Exception {
        return host.line("flutter_dlna " + call);
    }

    private ViewGroup container() {
        return (ViewGroup) host.view.getView();
    }

    /**
     * Calls the method and takes the first child of the ad host, which is the dialog's content for
     * dialog ads and the platform view otherwise. It clicks that child's first and then second
     * child, and expects exactly the given events in received.
     */
    private ViewGroup showAndClick(String method, boolean inDialog, String callBack, String... events) throws Exception {
        assertEquals("success success", advert(method + ARGS));
        ViewGroup ad = (ViewGroup) (inDialog ? ShadowDialog.getLatestDialog().<ViewGroup>findViewById(android.R.id.content) : container()).getChildAt(0);
        ad.getChildAt(0).performClick();
        ad.getChildAt(1).performClick();
        String expected = "";
        for (String event : events) {
            // Each event adds e.g. ", xg_advert_channel bannerCallBack {args=onShow}", and
            // substring(2) drops the leading comma and space.
            expected += ", xg_advert_channel " + callBack + " {args=" + event + "}";
        }
        assertEquals("[" + expected.substring(2) + "]", host.received.toString());
        return ad;
    }

    @Test
    public void apiInitReportsSuccessOrError() throws Exception {
        // An empty appId must report onError, and the full arguments must then report onSuccess,
        // in that order.
        advert("apiInit {\"appId\":\"\"}");
        advert("apiInit" + ARGS);
        assertEquals("[xg_advert_channel initCallBack {args=onError}, xg_advert_channel initCallBack {args=onSuccess}]", host.received.toString());
    }

    @Test
    public void apiBannerNeedsAViewAndShowsInItUntilClosed() throws Exception {
        // No view exists yet, so onError is the first event that showAndClick expects.
        advert("apiBanner" + ARGS);
        host.line("view xg_advert_view");
        showAndClick("apiBanner", false, "bannerCallBack", "onError", "onShow", "onClick", "onClose");
        // Closing must remove the ad from the container.
        assertEquals(0, container().getChildCount());
    }

    @Test
    public void apiFullReportsErrorWithoutViewAndShowsInOne() throws Exception {
        advert("apiFull" + ARGS);
        host.line("view xg_advert_view");
        showAndClick("apiFull", false, "fullCallBack", "onError", "onShow", "onClick", "onClose");
        assertEquals(0, container().getChildCount());
    }

    @Test
    public void apiStripShowsAFeedAdOfTheGivenSize() throws Exception {
        host.line("view xg_advert_view");
        ViewGroup ad = showAndClick("apiStrip", false, "stripCallBack", "onShow", "onClick", "onClose");
        assertEquals(300, ad.getLayoutParams().width);
        assertEquals(200, ad.getLayoutParams().height);
    }

    @Test
    public void apiInterstitialShowsADialogInTheCurrentActivity() throws Exception {
        // rotate makes a new activity, and the dialog must belong to that one.
        host.rotate();
        ViewGroup ad = showAndClick("apiInterstitial", true, "interstitialAdCallBack", "onShow", "onClick", "onClose");
        assertFalse(ad.isShown());
        assertEquals(host.activity, ad.getContext());
    }

    @Test
    public void apiRewardVideoRewardsBeforeClosing() throws Exception {
        // The reward event must come between onClick and onClose.
        showAndClick("apiRewardVideo", true, "rewardVideoCallBack", "onShow", "onClick", "onRewardVerify:true", "onClose");
    }

    @Test
    public void apiChannelAnswersItsNameAndOtherMethodsAreNotImplemented() throws Exception {
        assertEquals("success fumi_android", advert("apiChannel"));
        assertEquals("notImplemented", advert("apiUnknown"));
        assertEquals("notImplemented", dlna("seek"));
        // After stop, calls must fail as if no plug-in were attached.
        host.stop();
        assertEquals("MissingPluginException", advert("apiChannel"));
    }

    /**
     * Tries up to 20 settles, about 6 s, until Bedroom appears, because answers and description
     * fetches arrive on other threads.
     */
    private void search() throws Exception {
        dlna("startSearchWithTimer");
        for (int i = 0; i < 20 && !host.received.toString().contains("Bedroom"); i++) {
            host.settle();
        }
    }

    private void play(String name, String... deviceIds) throws Exception {
        for (String id : deviceIds) {
            // Ids are sent before the media; one test sends an unknown id after a known one and
            // expects the known renderer to stay chosen.
            dlna("setDevice \"" + id + "\"");
        }
        dlna("setVideoNameAndUrl [\"" + name + "\",\"http://127.0.0.1:9/t.mp4\"]");
        dlna("startPlay");
        host.settle();
    }

    @Test
    public void searchListsEveryRendererAndPlayThenStopDriveTheChosenOne() throws Exception {
        search();
        play("Tom & Jerry", bedroom.udn);
        assertEquals("flutter_dlna search_callback [{name=Living Room, id=" + renderers.renderers.get(0).udn + "}, {name=Bedroom, id="
                + bedroom.udn + "}]", host.received.get(host.received.size() - 1));
        // startPlay must send Stop first, then SetAVTransportURI and Play.
        assertEquals(List.of("Stop", "SetAVTransportURI", "Play"), bedroom.actions);
        assertEquals("PLAYING http://127.0.0.1:9/t.mp4", bedroom.state + " " + bedroom.uri);
        // The title must arrive escaped once, after the renderer's parser undoes the outer
        // escaping.
        assertTrue(bedroom.metadata.contains("id=\"VG9tICYgSmVycnk=\" parentID=\"0\" restricted=\"1\"><dc:title>Tom &amp; Jerry</dc:title>"
                + "<upnp:class>object.item.videoItem"));
        dlna("stop");
        assertEquals("STOPPED", bedroom.state);
    }

    @Test
    public void startSearchWithTimerAfterStopReportsAgain() throws Exception {
        // A stop before any search must not keep the next search from reporting.
        dlna("stopSearchWithTimer");
        search();
        assertTrue(host.received.toString().contains("Bedroom"));
    }

    @Test
    public void unknownIdKeepsTheDeviceAndEmptyNameDropsTheUrl() throws Exception {
        search();
        play("", bedroom.udn, "unknown");
        assertEquals(List.of("Stop", "SetAVTransportURI", "Play"), bedroom.actions);
        // An empty name must still send every action but leave the renderer's URI empty.
        assertEquals("", bedroom.uri);
    }

    @Test
    public void destroyMakesOldIdsStopMatching() throws Exception {
        search();
        // After destroy and a fresh init, no search has run, so the old UDN must match nothing and
        // no action may reach the renderer.
        dlna("destroy");
        dlna("init");
        play("Tom", bedroom.udn);
        assertTrue(bedroom.actions.isEmpty());
    }
}
