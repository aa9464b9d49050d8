// Stand-in for React Native's bridge: the type that its stored values have, shared by
// BridgeArray and BridgeMap. null, Boolean, Number, String, ReadableMap and ReadableArray.
package com.facebook.react.bridge

internal fun readableTypeOf(value: Any?): ReadableType = when (value) {
    null -> ReadableType.Null
    is Boolean -> ReadableType.Boolean
    is Number -> ReadableType.Number
    is String -> ReadableType.String
    is ReadableMap -> ReadableType.Map
    is ReadableArray -> ReadableType.Array
    else -> throw IllegalArgumentException("Not a bridge value: $value")
}
