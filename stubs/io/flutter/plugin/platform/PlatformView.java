// Stand-in for Flutter's PlatformView (no registry serves Flutter's engine): a native view Flutter embeds.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
