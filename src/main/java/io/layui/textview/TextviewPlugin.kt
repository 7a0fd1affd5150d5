/*
 * Registers the text view factory with the Flutter engine when the plugin attaches, with the
 * standard codec decoding creation arguments. Detaching does nothing.
 */
package io.layui.textview

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

class TextviewPlugin: FlutterPlugin {

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    val platformViewRegistry = flutterPluginBinding.platformViewRegistry
    val binaryMessenger: BinaryMessenger = flutterPluginBinding.binaryMessenger
    val codec: MessageCodec<Any?> = StandardMessageCodec.INSTANCE
    platformViewRegistry.registerViewFactory(pluginName, CustomViewFactory(binaryMessenger, codec))
  }


  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

  }

  companion object {
    /**
     * This name is both the registered view type and the prefix of every view's channel name, so
     * the Dart side must use it for both.
     */
    const val pluginName = "io.layui.textview"
  }
}
