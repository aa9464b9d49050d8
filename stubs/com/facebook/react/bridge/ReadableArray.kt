// Stand-in for React Native's bridge type of this name, whose published .aar needs native
// libraries that don't load on a JVM. Only the members that app.util.JsonBridgeUtils calls.
package com.facebook.react.bridge

interface ReadableArray {
    fun size(): Int
    fun getType(index: Int): ReadableType
    fun getBoolean(index: Int): Boolean
    fun getInt(index: Int): Int
    fun getDouble(index: Int): Double
    fun getString(index: Int): String?
    fun getMap(index: Int): ReadableMap?
    fun getArray(index: Int): ReadableArray?
}
