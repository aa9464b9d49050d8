/*
 * Static helpers: recursive conversion in both directions between React Native bridge values and
 * org.json objects, image-format detection from a stream's leading bytes, exact-count stream
 * reading and skipping, native library loading, log tag building, and small hashing, packing and
 * string helpers. The only shared state is the delegate field. initNativeLoader sets it once under
 * the class lock, and loadNativeLibrary reads it under the same lock, so initNativeLoader must run
 * before any loadNativeLibrary call. The companion helpers never call the abstract members, which
 * subclasses supply.
 */
package app.util

import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import buffer.GrowableBuffer
import bytes.ByteArrayMatcher
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableMapKeySetIterator
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.soloader.SoLoader
import com.google.android.material.datepicker.M_2
import imageformat.ImageHeaderHolder
import imageformat.ImageSignatures
import imageformat.ImageType
import imageformat.ImageTypeValue
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import streams.StreamUtils
import support.BufferedSource
import support.NativeLoaderDelegate
import webp.WebpSignatures

abstract class JsonBridgeUtils {

    abstract fun getChildMargin(view: View?, marginLayoutParams: ViewGroup.MarginLayoutParams?): Int

    abstract fun getLayoutType(): Int

    abstract fun animateView(view: View?, i: Int): ViewPropertyAnimator


    companion object {
        /**
         * Null until initNativeLoader runs, and set at most once after that. Both writers and
         * readers lock on JsonBridgeUtils::class.java. Its kind decides whether loadNativeLibrary
         * goes through SoLoader or System.loadLibrary.
         */
        @JvmField
        var delegate: NativeLoaderDelegate? = null

        @JvmStatic
        fun finalizeOrEmpty(buffer: GrowableBuffer): GrowableBuffer {
            buffer.checkMutable()
            buffer.readOnly = true
            return if (buffer.length > 0) buffer else GrowableBuffer.EMPTY
        }

        @JvmStatic
        fun <T, R : CharSequence> appendValue(builder: StringBuilder, value: T, call: ((T) -> R)?) {
            if (call != null) {
                builder.append(call.invoke(value))
            } else if (value == null || value is CharSequence) {
                builder.append(value as? CharSequence)
            } else if (value is Char) {
                builder.append(value)
            } else {
                builder.append(value.toString())
            }
        }

        @JvmStatic
        fun loadNativeLibrary(libName: String): Boolean {
            // error() throws IllegalStateException when no delegate is set, so calling this before
            // initNativeLoader fails instead of loading anything.
            val delegate = synchronized(JsonBridgeUtils::class.java) {
                JsonBridgeUtils.delegate ?: error(
                    "NativeLoader has not been initialized.  To use standard native library loading, call NativeLoader.init(new SystemDelegate())."
                )
            }

            // Kind 4 returns the result of SoLoader.loadLibrary. Any other kind returns true, because
            // System.loadLibrary throws on failure rather than returning.
            return when (delegate.kind) {
                4 -> SoLoader.loadLibrary(libName, 0)
                else -> {
                    System.loadLibrary(libName)
                    true
                }
            }
        }

        @JvmStatic
        fun skipFully(source: BufferedSource, byteCount: Long) {
            // A negative count throws at once. A count of zero skips nothing.
            if (byteCount < 0) throw IllegalArgumentException()
            var remaining = byteCount
            // Stops early and silently at end of stream, so fewer than byteCount bytes may be
            // consumed. For example, with 5 requested and 3 bytes left, the loop reads those 3 and
            // breaks when read() returns -1.
            while (remaining > 0) {
                val skipped = source.skip(remaining)
                if (skipped <= 0L) {
                    // skip() made no progress; fall back to reading a single byte
                    val nextByte = source.read()
                    if (nextByte == -1) {
                        break
                    }
                    remaining -= 1L
                } else {
                    remaining -= skipped
                }
            }
        }

        @JvmStatic
        fun createBuffer(): GrowableBuffer {
            return GrowableBuffer(10)
        }

        @JvmStatic
        fun detectImageType(inputStream: InputStream): ImageType {
            val config = ImageHeaderHolder.lazyInstance.value
            val headerMaxLength: Int = config.maxHeaderLength
            val imageHeaderBytes = ByteArray(headerMaxLength)

            // When the stream supports mark, reset() in the finally block rewinds it to where it
            // was, even if reading throws, so the caller can decode from the start. Otherwise the
            // header bytes stay consumed.
            val headerSize = if (inputStream.markSupported()) {
                try {
                    inputStream.mark(headerMaxLength)
                    StreamUtils.readBytes(inputStream, imageHeaderBytes, headerMaxLength)
                } finally {
                    inputStream.reset()
                }
            } else {
                // The returned count is treated as the number of valid bytes. Every later length
                // check compares against it rather than the array size, so a short stream cannot
                // match a signature with stale zero bytes.
                StreamUtils.readBytes(inputStream, imageHeaderBytes, headerMaxLength)
            }

            // Webp
            if (headerSize >= 20
                && WebpSignatures.matchesAt(0, imageHeaderBytes, WebpSignatures.RIFF_HEADER)
                && WebpSignatures.matchesAt(8, imageHeaderBytes, WebpSignatures.WEBP_HEADER)
            ) {
                // A RIFF/WEBP container that is neither VP8, VP8L nor VP8X (or whose VP8X flags
                // byte was not read) returns UNRECOGNIZED right away, without trying the other
                // formats.
                if (WebpSignatures.matchesAt(
                        12,
                        imageHeaderBytes,
                        WebpSignatures.VP8_HEADER
                    )
                ) {
                    return ImageTypeValue.WEBP_SIMPLE
                }
                if (WebpSignatures.matchesAt(
                        12,
                        imageHeaderBytes,
                        WebpSignatures.VP8L_HEADER
                    )
                ) {
                    return ImageTypeValue.WEBP_LOSSLESS
                }

                // Extended chunk: its flags byte sits at offset 20
                if (headerSize >= 21
                    && WebpSignatures.matchesAt(12, imageHeaderBytes, WebpSignatures.VP8X_HEADER)
                ) {
                    // Webp animation
                    val isAnimated = imageHeaderBytes[20].toInt() and 0x02 == 0x02
                    // Animation is tested before alpha, so a flags byte of 0x12, which has both
                    // bits set, yields WEBP_ANIMATED.
                    if (isAnimated) {
                        return ImageTypeValue.WEBP_ANIMATED
                    }

                    // Webp extended with alpha
                    val hasAlpha = imageHeaderBytes[20].toInt() and 0x10 == 0x10
                    if (hasAlpha) {
                        return ImageTypeValue.WEBP_EXTENDED_WITH_ALPHA
                    }

                    return ImageTypeValue.WEBP_EXTENDED
                }
                return ImageType.UNRECOGNIZED
            }

            // Each check needs headerSize to reach the signature length first, so the bytes it
            // compares were really read from the stream.
            if (headerSize >= 3 && ByteArrayMatcher.startsWith(imageHeaderBytes, ImageSignatures.JPEG_HEADER)) {
                return ImageTypeValue.JPEG
            }

            if (headerSize >= 8 && ByteArrayMatcher.startsWith(imageHeaderBytes, ImageSignatures.PNG_HEADER)) {
                return ImageTypeValue.PNG
            }

            if (headerSize >= 6 && (ByteArrayMatcher.startsWith(imageHeaderBytes, ImageSignatures.GIF_HEADER) || ByteArrayMatcher.startsWith(
                    imageHeaderBytes,
                    ImageSignatures.GIF_HEADER_ALT
                ))
            ) {
                return ImageTypeValue.GIF
            }

            if (headerSize >= ImageSignatures.BMP_HEADER.size
                && ByteArrayMatcher.startsWith(imageHeaderBytes, ImageSignatures.BMP_HEADER)
            ) {
                return ImageTypeValue.BMP
            }

            if (headerSize >= ImageSignatures.ICO_HEADER.size
                && ByteArrayMatcher.startsWith(imageHeaderBytes, ImageSignatures.ICO_HEADER)
            ) {
                return ImageTypeValue.ICO
            }

            // Worked example: leading bytes 00 00 00 1C give boxSize 28. That passes the
            // at-least-8 test, and AVIF is then chosen only if the ftyp and brand markers at
            // offsets 4 and 8 also match.
            if (headerSize >= 12) {
                // First four bytes hold the big-endian size of the leading box
                val boxSize = if (imageHeaderBytes.size < 4) {
                    -1
                } else {
                    ((imageHeaderBytes[0].toInt() and 0xff) shl 24) or
                            ((imageHeaderBytes[1].toInt() and 0xff) shl 16) or
                            ((imageHeaderBytes[2].toInt() and 0xff) shl 8) or
                            (imageHeaderBytes[3].toInt() and 0xff)
                }
                if (boxSize >= 8
                    && ByteArrayMatcher.matchesAt(4, imageHeaderBytes, ImageSignatures.AVIF_FTYP)
                    && ByteArrayMatcher.matchesAt(8, imageHeaderBytes, ImageSignatures.AVIF_BRAND)
                ) {
                    return ImageTypeValue.AVIF
                }
            }

            // Only byte 3, the lowest byte of the box-size field, is compared with 8. A brand
            // matches if any entry of HEIF_BRANDS appears at offset 8.
            if (headerSize >= 12
                && imageHeaderBytes[3] >= 8
                && ByteArrayMatcher.matchesAt(4, imageHeaderBytes, ImageSignatures.HEIF_FTYP)
                && ImageSignatures.HEIF_BRANDS.any { ByteArrayMatcher.matchesAt(8, imageHeaderBytes, it) }
            ) {
                return ImageTypeValue.HEIF
            }

            if (headerSize >= 4 && ByteArrayMatcher.startsWith(imageHeaderBytes, ImageSignatures.BINARY_XML_HEADER)) {
                // When binary XML is disabled, a match returns UNRECOGNIZED instead of falling
                // through, so such data never reaches the DNG check.
                if (!config.binaryXmlEnabled) {
                    return ImageType.UNRECOGNIZED
                }
                return ImageTypeValue.BINARY_XML
            }

            if (headerSize >= ImageSignatures.DNG_HEADER_LENGTH
                && (ByteArrayMatcher.startsWith(imageHeaderBytes, ImageSignatures.DNG_HEADER) || ByteArrayMatcher.startsWith(
                    imageHeaderBytes,
                    ImageSignatures.DNG_HEADER_ALT
                ))
            ) {
                return ImageTypeValue.DNG
            }

            return ImageType.UNRECOGNIZED
        }

        @JvmStatic
        fun formatDate(time: Long): String {
            // Builds the Date from epoch milliseconds and formats it for the default locale, so
            // the same time prints differently on devices with different locales.
            return M_2.b("yMMMd", Locale.getDefault()).format(Date(time))
        }

        @JvmStatic
        fun makeLogTag(str: String): String {
            // The prefix "TRuntime." takes 9 characters, so below Oreo any str longer than 14
            // characters is truncated. For example, a 15-character str gives a 24-character tag,
            // cut to 23.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Tags prior to Oreo have a 23-character limit
                val tag = "TRuntime.$str"
                if (tag.length > 23) tag.substring(
                    0,
                    23
                ) else tag
            } else {
                "TRuntime.$str"
            }
        }

        @JvmStatic
        fun logDebug(tag: String, message: String, arg: Any?) {
            // Formatting happens only when the tag is loggable at DEBUG. message must be a format
            // string with at most one placeholder, filled by arg.
            if (Log.isLoggable(makeLogTag(tag), Log.DEBUG)) {
                Log.d(makeLogTag(tag), String.format(message, arg))
            }
        }

        @JvmStatic
        fun logError(tag: String, message: String?, throwable: Exception?) {
            // The message and throwable go to Log.e unchanged, and only when the tag is loggable
            // at ERROR.
            if (Log.isLoggable(makeLogTag(tag), Log.ERROR)) {
                Log.e(makeLogTag(tag), message, throwable)
            }
        }

        @JvmStatic
        fun initNativeLoader(loaderDelegate: NativeLoaderDelegate) {
            // Once a delegate exists, later calls return without error. The second locked check
            // throws only when another thread sets the delegate between the two locked blocks.
            val exists = synchronized(
                JsonBridgeUtils::class.java
            ) { JsonBridgeUtils.delegate != null }
            if (!exists) {
                synchronized(
                    JsonBridgeUtils::class.java
                ) {
                    check(
                        JsonBridgeUtils.delegate == null
                    ) { "Cannot re-initialize NativeLoader." }
                    JsonBridgeUtils.delegate = loaderDelegate
                }
            }
        }

        // Packs the raw bits of two floats into one long, the first in the upper half
        @JvmStatic
        fun packFloats(f1: Float, f2: Float): Long {
            val i1 = f1.toRawBits()
            val i2 = f2.toRawBits()
            // Masking with 0xFFFFFFFFL stops the sign extension of i2 from overwriting the upper
            // half. For example, 1.0f and -1.0f give 0x3F800000BF800000.
            return i1.toLong().shl(32) or
                    (i2.toLong() and 0xFFFFFFFFL)
        }

        @JvmStatic
        fun toJsonArray(readableArray: ReadableArray?): JSONArray {
            // The !! throws NullPointerException on a null argument. Entries of any type not
            // listed are skipped, which shifts the indexes of later elements in the output.
            val array = JSONArray()

            for (i in 0 until readableArray!!.size()) {
                when (readableArray.getType(i)) {
                    ReadableType.Null -> array.put(JSONObject.NULL)
                    ReadableType.Boolean -> array.put(readableArray.getBoolean(i))
                    ReadableType.Number -> {
                        try {
                            // Whole numbers are stored as Int. If getInt throws, the same entry is
                            // stored as a double instead.
                            array.put(readableArray.getInt(i))
                        } catch (e: Exception) {
                            array.put(readableArray.getDouble(i))
                        }
                    }
                    ReadableType.String -> array.put(readableArray.getString(i))
                    ReadableType.Map -> array.put(toJsonObject(readableArray.getMap( i)))
                    ReadableType.Array -> array.put(toJsonArray(readableArray.getArray( i)))
                    else -> {
                    }
                }
            }

            return array
        }

        @JvmStatic
        fun toJsonObject(readableMap: ReadableMap?): JSONObject {
            val jsonObject = JSONObject()
            val iterator: ReadableMapKeySetIterator = readableMap!!.keySetIterator()

            while (iterator.hasNextKey()) {
                val key = iterator.nextKey()
                when (readableMap.getType(key)) {
                    ReadableType.Null -> jsonObject.put(key, JSONObject.NULL)
                    ReadableType.Boolean -> jsonObject.put(key, readableMap.getBoolean(key))
                    // Numbers follow the same rule as in toJsonArray: an Int when getInt succeeds,
                    // otherwise a double.
                    ReadableType.Number -> try {
                        jsonObject.put(key, readableMap.getInt(key))
                    } catch (e: Exception) {
                        jsonObject.put(key, readableMap.getDouble(key))
                    }
                    ReadableType.String -> jsonObject.put(key, readableMap.getString(key))
                    ReadableType.Map -> jsonObject.put(key, toJsonObject(readableMap.getMap(key)))
                    ReadableType.Array -> jsonObject.put(key, toJsonArray(readableMap.getArray(key)))
                    else -> {
                    }
                }
            }

            return jsonObject
        }

        @JvmStatic
        fun singletonList2(obj: Any?): List<Any?> {
            return Collections.singletonList(obj)
        }

        @JvmStatic
        fun combineHash(i1: Int, v2: Any?): Int {
            val i2 = v2?.hashCode() ?: 0
            // Folds one more value into a running hash, with a null value counting as 0. For
            // example, combineHash(1, null) is 31, and chaining calls gives the usual 31-based
            // accumulation.
            return i1 * 31 + i2
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readIntFromStream(
            inputStream: InputStream,
            byteCount : Int,
            littleEndian : Boolean
        ): Int {
            var num = 0
            // Throws IOException if the stream ends before byteCount bytes. For bytes 01 02,
            // little-endian gives 0x0201 = 513 and big-endian gives 0x0102 = 258.
            for (i in 0 until byteCount) {
                var v = inputStream.read()
                if (v == -1) {
                    throw IOException("no more bytes")
                } else {
                    // The mask keeps the value in 0..255 before it is shifted into place.
                    v = v and 255
                    num = if (littleEndian) {
                        num or (v shl i * 8)
                    } else {
                        (num shl 8) or v
                    }
                }
            }
            return num
        }

        @JvmStatic
        fun toWritableArray(json: JSONArray): WritableArray {
            val array = Arguments.createArray()

            for (i in 0 until json.length()) {
                // json[i] is used only to pick a type. The typed getter then reads the same index.
                val value = json[i]
                // Float, Double and Long are tested before Number, so decimal and large values are
                // not passed through getInt.
                if (value is Float || value is Double || value is Long) {
                    // org.json keeps large integers as Long, so for example 3000000000 is pushed
                    // as 3.0E9 rather than going through getInt.
                    array.pushDouble(json.getDouble(i))
                } else if (value is Number) {
                    array.pushInt(json.getInt(i))
                } else if (value is Boolean) {
                    array.pushBoolean(json.getBoolean(i))
                } else if (value is String) {
                    array.pushString(json.getString(i))
                } else if (value is JSONObject) {
                    array.pushMap(toWritableMap(json.getJSONObject(i)))
                } else if (value is JSONArray) {
                    array.pushArray(toWritableArray(json.getJSONArray(i)))
                } else if (value == JSONObject.NULL) {
                    array.pushNull()
                }
            }

            return array
        }

        @JvmStatic
        fun toWritableMap(jsonObject: JSONObject): WritableMap {
            val writableMap = Arguments.createMap()
            val iterator = jsonObject.keys()

            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = jsonObject[key]

                // Float, Double and Long are tested before Number, so decimal and large values are
                // not passed through getInt.
                if (value is Float || value is Double || value is Long) {
                    writableMap.putDouble(key, jsonObject.getDouble(key))
                } else if (value is Number) {
                    writableMap.putInt(key, jsonObject.getInt(key))
                } else if (value is Boolean) {
                    writableMap.putBoolean(key, jsonObject.getBoolean(key))
                } else if (value is String) {
                    writableMap.putString(key, jsonObject.getString(key))
                } else if (value is JSONObject) {
                    writableMap.putMap(key, toWritableMap(jsonObject.getJSONObject(key)))
                } else if (value is JSONArray) {
                    writableMap.putArray(key, toWritableArray(jsonObject.getJSONArray(key)))
                } else if (value == JSONObject.NULL) {
                    // A JSON null becomes an explicit null entry rather than a missing key, so the
                    // key remains visible on the JavaScript side.
                    writableMap.putNull(key)
                }
            }

            return writableMap
        }
    }
}
