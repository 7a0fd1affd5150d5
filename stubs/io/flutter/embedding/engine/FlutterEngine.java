// Stand-in for Flutter's engine (no registry serves it): no Dart VM and no renderer, only the
// messenger, the platform view registry and the plug-ins that the app's code is attached to.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(
                context.getApplicationContext(), messenger, platformViewRegistry));
    }

    /**
     * Returns the plain messenger, unlike Flutter, whose getDartExecutor returns a DartExecutor
     * that runs Dart code and implements BinaryMessenger.
     */
    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public void destroy() {
        plugins.removeAll();
    }
}
