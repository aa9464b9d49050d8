// Stand-in for React Native's bridge type of this name, whose published .aar needs native
// libraries that don't load on a JVM. Only the members that app.util.JsonBridgeUtils calls.
package com.facebook.react.bridge

enum class ReadableType {
    Null, Boolean, Number, String, Map, Array
}
