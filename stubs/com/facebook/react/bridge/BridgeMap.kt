// Stand-in for React Native's bridge: a WritableMap backed by a map in insertion order, keeping
// each value as it was put. getInt on a value that is not an Int throws ClassCastException.
package com.facebook.react.bridge

class BridgeMap(vararg entries: Pair<String, Any?>) : WritableMap {
    private val entries = linkedMapOf(*entries)

    override fun keySetIterator(): ReadableMapKeySetIterator = object : ReadableMapKeySetIterator {
        private val keys = entries.keys.toList().iterator()
        override fun hasNextKey(): Boolean = keys.hasNext()
        override fun nextKey(): String = keys.next()
    }

    override fun getType(name: String): ReadableType = readableTypeOf(entries[name])
    override fun getBoolean(name: String): Boolean = entries[name] as Boolean
    override fun getInt(name: String): Int = entries[name] as Int
    override fun getDouble(name: String): Double = (entries[name] as Number).toDouble()
    override fun getString(name: String): String? = entries[name] as String?
    override fun getMap(name: String): ReadableMap? = entries[name] as ReadableMap?
    override fun getArray(name: String): ReadableArray? = entries[name] as ReadableArray?

    override fun putNull(key: String) { entries[key] = null }
    override fun putBoolean(key: String, value: Boolean) { entries[key] = value }
    override fun putInt(key: String, value: Int) { entries[key] = value }
    override fun putDouble(key: String, value: Double) { entries[key] = value }
    override fun putString(key: String, value: String?) { entries[key] = value }
    override fun putMap(key: String, map: ReadableMap?) { entries[key] = map }
    override fun putArray(key: String, array: ReadableArray?) { entries[key] = array }
}
