// Stand-in for React Native's bridge type of this name, whose published .aar needs native
// libraries that don't load on a JVM. Only the members that app.util.JsonBridgeUtils calls.
package com.facebook.react.bridge

interface WritableArray : ReadableArray {
    fun pushNull()
    fun pushBoolean(value: Boolean)
    fun pushInt(value: Int)
    fun pushDouble(value: Double)
    fun pushString(value: String?)
    fun pushMap(map: ReadableMap?)
    fun pushArray(array: ReadableArray?)
}
