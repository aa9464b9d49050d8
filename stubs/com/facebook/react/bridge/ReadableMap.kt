// Stand-in for React Native's bridge type of this name, whose published .aar needs native
// libraries that don't load on a JVM. Only the members that app.util.JsonBridgeUtils calls.
package com.facebook.react.bridge

interface ReadableMap {
    fun keySetIterator(): ReadableMapKeySetIterator
    fun getType(name: String): ReadableType
    fun getBoolean(name: String): Boolean
    fun getInt(name: String): Int
    fun getDouble(name: String): Double
    fun getString(name: String): String?
    fun getMap(name: String): ReadableMap?
    fun getArray(name: String): ReadableArray?
}
