/*
 * Creates the platform views Dart embeds and remembers the container of the most recent one, so
 * the ad plugin can place ads in it. Each new view replaces the remembered container.
 */
package app.advert;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class AdvertViewFactory extends PlatformViewFactory {
    private FrameLayout adContainer;

    public AdvertViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    public FrameLayout getAdContainer() {
        return adContainer;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        AdvertPlatformView advertPlatformView = new AdvertPlatformView(context);
        adContainer = advertPlatformView.getContainer();
        // The container fills the parent's width, and its height follows the ad content.
        adContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return advertPlatformView;
    }
}
