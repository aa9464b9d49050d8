// Stand-in for React Native's bridge type of this name, whose published .aar needs native
// libraries that don't load on a JVM. Only the members that app.util.JsonBridgeUtils calls.
package com.facebook.react.bridge

interface WritableMap : ReadableMap {
    fun putNull(key: String)
    fun putBoolean(key: String, value: Boolean)
    fun putInt(key: String, value: Int)
    fun putDouble(key: String, value: Double)
    fun putString(key: String, value: String?)
    fun putMap(key: String, map: ReadableMap?)
    fun putArray(key: String, array: ReadableArray?)
}
