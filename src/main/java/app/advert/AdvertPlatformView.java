/*
 * The FrameLayout is made once per instance, so getContainer and getView hand out the same object,
 * and children added through getContainer appear in the view Flutter embeds.
 */
package app.advert;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import io.flutter.plugin.platform.PlatformView;

/** One "xg_advert_view": its view is the container for ads. */
public class AdvertPlatformView implements PlatformView {
    private final FrameLayout container;

    public AdvertPlatformView(Context context) {
        container = new FrameLayout(context);
    }

    public FrameLayout getContainer() {
        return container;
    }

    @Override
    public View getView() {
        return container;
    }
}
