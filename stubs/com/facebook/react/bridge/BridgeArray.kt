// Stand-in for React Native's bridge: a WritableArray backed by a list, keeping each value as it
// was put. getInt on a value that is not an Int throws ClassCastException.
package com.facebook.react.bridge

class BridgeArray(vararg items: Any?) : WritableArray {
    private val items = mutableListOf(*items)

    override fun size(): Int = items.size
    override fun getType(index: Int): ReadableType = readableTypeOf(items[index])
    override fun getBoolean(index: Int): Boolean = items[index] as Boolean
    override fun getInt(index: Int): Int = items[index] as Int
    override fun getDouble(index: Int): Double = (items[index] as Number).toDouble()
    override fun getString(index: Int): String? = items[index] as String?
    override fun getMap(index: Int): ReadableMap? = items[index] as ReadableMap?
    override fun getArray(index: Int): ReadableArray? = items[index] as ReadableArray?

    override fun pushNull() { items.add(null) }
    override fun pushBoolean(value: Boolean) { items.add(value) }
    override fun pushInt(value: Int) { items.add(value) }
    override fun pushDouble(value: Double) { items.add(value) }
    override fun pushString(value: String?) { items.add(value) }
    override fun pushMap(map: ReadableMap?) { items.add(map) }
    override fun pushArray(array: ReadableArray?) { items.add(array) }
}
