// Stand-in for Flutter's PlatformViewRegistry (no registry serves Flutter's engine): keeps the view
// factories by type and creates a view when Flutter asks for one, decoding its creation args with
// the factory's codec.
package io.flutter.plugin.platform;

import android.content.Context;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new ConcurrentHashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** The Dart side creates view viewId of that type; args are the encoded creation args, or null. */
    public PlatformView createView(Context context, String viewTypeId, int viewId, ByteBuffer args) {
        // Flutter's PlatformViewRegistry has no such method; there the engine creates views from
        // the registered factories itself.
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            throw new IllegalStateException("Unknown view type: " + viewTypeId);
        }
        Object decoded = args == null || factory.getCreateArgsCodec() == null
                ? null : factory.getCreateArgsCodec().decodeMessage(args);
        return factory.create(context, viewId, decoded);
    }
}
