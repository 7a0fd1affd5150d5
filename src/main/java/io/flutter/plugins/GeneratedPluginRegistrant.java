/*
 * Adds the sharepay and textview plug-ins to a Flutter engine's plug-in registry, logging instead
 * of throwing when one can't be created or added.
 */
package io.flutter.plugins;

import android.util.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plug-in registrant: adds each plug-in of the app to the engine.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        // Each plug-in has its own try, so a failing sharepay still leaves textview registered.
        try {
            flutterEngine.getPlugins().add(new io.layui.sharepay.SharepayPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sharepay, io.layui.sharepay.SharepayPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new io.layui.textview.TextviewPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin textview, io.layui.textview.TextviewPlugin", e);
        }
    }
}
