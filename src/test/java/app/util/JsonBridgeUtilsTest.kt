/*
 * Checks JsonBridgeUtils under Robolectric, which supplies Log and Build.VERSION on a plain JVM.
 * It covers conversion between bridge data and JSON in both directions, image type detection from
 * a stream's first bytes, native loading, logging, dates, stream skipping and reading, and small
 * helpers. The ImageHeaderHolder instance and the loader delegate are static and shared, so
 * restoreStaticState resets them after each test.
 */
package app.util

import android.os.Build
import android.util.Log
import buffer.GrowableBuffer
import com.facebook.react.bridge.BridgeArray
import com.facebook.react.bridge.BridgeMap
import com.facebook.react.bridge.ReadableType
import com.facebook.soloader.SoLoader
import imageformat.ImageHeaderHolder
import imageformat.ImageType
import imageformat.ImageTypeValue
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import support.BufferedSource
import support.NativeLoaderDelegate

@RunWith(RobolectricTestRunner::class)
class JsonBridgeUtilsTest {

    /**
     * Runs after each test even when it fails. nativeLibraryLoading needs the delegate to be null
     * to see IllegalStateException, and binary XML must start off.
     */
    @After
    fun restoreStaticState() {
        JsonBridgeUtils.delegate = null
        ImageHeaderHolder.lazyInstance.value.binaryXmlEnabled = false
    }

    /**
     * Takes Ints so values over 0x7F are written plainly; toByte keeps the low eight bits, so 0xFF
     * becomes -1.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    private fun ascii(text: String) = text.toByteArray(Charsets.US_ASCII)

    // The header padded with zeros to 32 bytes, as in a real file that goes on past it
    private fun detect(header: ByteArray): ImageType =
        JsonBridgeUtils.detectImageType(ByteArrayInputStream(header.copyOf(32)))

    /**
     * Builds 21 bytes: RIFF at 0, a zero size, WEBP at 8, the chunk tag at 12, four zeros, then
     * the flags at offset 20, the last byte that maxHeaderLength covers.
     */
    private fun webp(chunk: String, flags: Int) =
        ascii("RIFF") + ByteArray(4) + ascii("WEBP") + ascii(chunk) + ByteArray(4) + bytes(flags)

    @Test
    fun bridgeDataToJson() {
        val map = BridgeMap(
            "none" to null, "flag" to true, "count" to 3, "ratio" to 2.5, "name" to "x",
            "inner" to BridgeMap("depth" to 1), "list" to BridgeArray(1, 0.5, "y", null)
        )
        val json = JsonBridgeUtils.toJsonObject(map)
        // The expected text keeps insertion order, writes null entries as JSON null rather than
        // dropping them, and keeps 3 as an integer beside 2.5.
        assertEquals(
            """{"none":null,"flag":true,"count":3,"ratio":2.5,"name":"x","inner":{"depth":1},"list":[1,0.5,"y",null]}""",
            json.toString()
        )
        assertEquals(2.5, json.getDouble("ratio"), 0.0)
        assertEquals("[false,[7]]", JsonBridgeUtils.toJsonArray(BridgeArray(false, BridgeArray(7))).toString())
    }

    @Test
    fun jsonToBridgeData() {
        val json = JSONObject("""{"count":3,"ratio":2.5,"name":"x","none":null,"inner":{"depth":1},"list":[4,0.5,"y",null,true],"on":false,"ts":1700000000000}""")
        val map = JsonBridgeUtils.toWritableMap(json)
        // BridgeMap.getInt casts to Int, so this passes only if a whole number that fits an Int
        // was put with putInt.
        assertEquals(3, map.getInt("count"))
        assertEquals(2.5, map.getDouble("ratio"), 0.0)
        assertEquals("x", map.getString("name"))
        assertEquals(ReadableType.Null, map.getType("none"))
        assertEquals(1, map.getMap("inner")!!.getInt("depth"))
        val list = map.getArray("list")!!
        assertEquals(5, list.size())
        assertEquals(4, list.getInt(0))
        assertEquals(0.5, list.getDouble(1), 0.0)
        assertEquals("y", list.getString(2))
        assertEquals(ReadableType.Null, list.getType(3))
        assertEquals(true, list.getBoolean(4))
        assertEquals(false, map.getBoolean("on"))
        // 1700000000000 is above Int.MAX_VALUE, 2147483647, so it can't go through putInt and
        // comes back as a double.
        assertEquals(1.7E12, map.getDouble("ts"), 0.0)
        val array = JsonBridgeUtils.toWritableArray(JSONArray("""[{"a":"b"},[2]]"""))
        assertEquals("b", array.getMap(0)!!.getString("a"))
        assertEquals(2, array.getArray(1)!!.getInt(0))
    }

    @Test
    fun detectImageTypeReadsHeaderAndResetsStream() {
        // Twelve bytes are fewer than maxHeaderLength's 21, yet the PNG pattern's eight bytes are
        // all there, so a short stream still matches a header it holds whole.
        val stream = ByteArrayInputStream(bytes(0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 13))
        assertSame(ImageTypeValue.PNG, JsonBridgeUtils.detectImageType(stream))
        // Reading 0x89 again shows that detection leaves the stream back at its first byte.
        assertEquals(0x89, stream.read())
    }

    @Test
    fun detectImageTypeTellsEveryTypeApart() {
        val box = bytes(0, 0, 0, 0x18) + ascii("ftyp")
        val expected = mapOf(
            bytes(0xFF, 0xD8, 0xFF, 0xE0) to ImageTypeValue.JPEG,
            ascii("GIF87a") to ImageTypeValue.GIF,
            ascii("GIF89a") to ImageTypeValue.GIF,
            ascii("BM") to ImageTypeValue.BMP,
            bytes(0, 0, 1, 0, 1) to ImageTypeValue.ICO,
            webp("VP8 ", 0) to ImageTypeValue.WEBP_SIMPLE,
            webp("VP8L", 0) to ImageTypeValue.WEBP_LOSSLESS,
            webp("VP8X", 0) to ImageTypeValue.WEBP_EXTENDED,
            webp("VP8X", 0x10) to ImageTypeValue.WEBP_EXTENDED_WITH_ALPHA,
            webp("VP8X", 0x12) to ImageTypeValue.WEBP_ANIMATED,
            box + ascii("avif") to ImageTypeValue.AVIF,
            box + ascii("heic") to ImageTypeValue.HEIF,
            box + ascii("msf1") to ImageTypeValue.HEIF,
            ascii("II*") + bytes(0, 8, 0, 0, 0) to ImageTypeValue.DNG,
            ascii("MM") + bytes(0, 0x2A, 0, 0, 0, 8) to ImageTypeValue.DNG,
            ascii("plain text, no image") to ImageType.UNRECOGNIZED,
            webp("ABCD", 0) to ImageType.UNRECOGNIZED,
            box + ascii("mp42") to ImageType.UNRECOGNIZED
        )
        // Flags of 0x12 also have the 0x10 bit set, yet that case is expected as WEBP_ANIMATED.
        // The ABCD and mp42 cases show that RIFF and WEBP alone, or ftyp alone, don't match.
        for ((header, type) in expected) {
            // The message shows the header as ISO-8859-1 text, one character per byte, so a
            // failure names its case.
            assertSame(String(header, Charsets.ISO_8859_1), type, detect(header))
        }
        // A stream shorter than a header can't match it, though its bytes begin one
        val shortPng = ByteArrayInputStream(bytes(0x89, 0x50, 0x4E, 0x47))
        assertSame(ImageType.UNRECOGNIZED, JsonBridgeUtils.detectImageType(shortPng))
        assertSame(ImageType.UNRECOGNIZED, JsonBridgeUtils.detectImageType(ByteArrayInputStream(ByteArray(0))))
    }

    @Test
    fun detectImageTypeReportsBinaryXmlOnlyWhenEnabled() {
        val header = bytes(0x03, 0x00, 0x08, 0x00)
        assertSame(ImageType.UNRECOGNIZED, detect(header))
        ImageHeaderHolder.lazyInstance.value.binaryXmlEnabled = true
        assertSame(ImageTypeValue.BINARY_XML, detect(header))
    }

    @Test
    fun nativeLibraryLoading() {
        assertThrows(IllegalStateException::class.java) { JsonBridgeUtils.loadNativeLibrary("jsound") }
        JsonBridgeUtils.initNativeLoader(NativeLoaderDelegate(0))
        // The second init is ignored: the delegate keeps kind 0 from the first call, so loading
        // goes through System.loadLibrary.
        JsonBridgeUtils.initNativeLoader(NativeLoaderDelegate(4))
        assertEquals(0, JsonBridgeUtils.delegate!!.kind)
        assertTrue(JsonBridgeUtils.loadNativeLibrary("jsound"))
        // System.loadLibrary throws rather than returning false
        assertThrows(UnsatisfiedLinkError::class.java) { JsonBridgeUtils.loadNativeLibrary("no-such-library") }
    }

    @Test
    fun nativeLibraryLoadingThroughSoLoader() {
        val loaded = mutableListOf<String>()
        // The recorded name shows that kind 4 routes loading through SoLoader; this wrapper only
        // records names.
        SoLoader.setSystemLoadLibraryWrapper { loaded.add(it) }
        try {
            JsonBridgeUtils.initNativeLoader(NativeLoaderDelegate(4))
            assertTrue(JsonBridgeUtils.loadNativeLibrary("jsound"))
            assertEquals(listOf("jsound"), loaded)
        } finally {
            SoLoader.setSystemLoadLibraryWrapper(null)
        }
    }

    @Test
    fun logTagsAndLogging() {
        assertEquals("TRuntime.Network", JsonBridgeUtils.makeLogTag("Network"))
        // Debug lines are expected only once the tag is loggable at DEBUG; the error line needs no
        // such call.
        ShadowLog.setLoggable("TRuntime.Net", Log.DEBUG)
        JsonBridgeUtils.logDebug("Net", "sent %d bytes", 12)
        val failure = IOException("down")
        JsonBridgeUtils.logError("Net", "failed", failure)
        val logs = ShadowLog.getLogsForTag("TRuntime.Net")
        assertEquals(listOf("sent 12 bytes", "failed"), logs.map { it.msg })
        assertEquals(listOf(Log.DEBUG, Log.ERROR), logs.map { it.type })
        assertSame(failure, logs[1].throwable)
    }

    @Test
    fun logTagIsCutBeforeOreoAndDebugNeedsLoggable() {
        val sdk = Build.VERSION.SDK_INT
        // SDK 25 is below 26, the level from which Android accepts tags over 23 characters.
        // SDK_INT is static, so the finally block restores it.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            // TRuntime. has 9 characters, so only 14 of the name's 16 fit in 23; TRuntime.Short,
            // at 14, stays whole.
            assertEquals("TRuntime.AVeryLongTagNa", JsonBridgeUtils.makeLogTag("AVeryLongTagName"))
            assertEquals("TRuntime.Short", JsonBridgeUtils.makeLogTag("Short"))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // This tag was never made loggable, so nothing is expected.
        JsonBridgeUtils.logDebug("Quiet", "not %s", "written")
        assertTrue(ShadowLog.getLogsForTag("TRuntime.Quiet").isEmpty())
    }

    @Test
    fun formatDate() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.US)
        try {
            assertEquals("Jan 1, 1970", JsonBridgeUtils.formatDate(0))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun skipFully() {
        val source = BufferedSource(ByteArrayInputStream(ByteArray(10) { it.toByte() }))
        JsonBridgeUtils.skipFully(source, 4)
        assertEquals(4, source.read())
    }

    @Test
    fun skipFullyReadsWhenSkipStallsAndStopsAtTheEnd() {
        // A stream whose skip never makes progress
        val source = BufferedSource(object : ByteArrayInputStream(ByteArray(5) { it.toByte() }) {
            // With its buffer empty, BufferedInputStream passes skip on to this stream, so the 0
            // makes skipFully read bytes instead.
            override fun skip(n: Long) = 0L
        })
        JsonBridgeUtils.skipFully(source, 2)
        assertEquals(2, source.read())
        // Only bytes 3 and 4 remain; asking for 100 stops at the end without throwing.
        JsonBridgeUtils.skipFully(source, 100)
        assertEquals(-1, source.read())
        assertThrows(IllegalArgumentException::class.java) { JsonBridgeUtils.skipFully(source, -1) }
    }

    @Test
    fun readIntFromStream() {
        // Little-endian 01 02 is 1 + 2 × 256 = 513, and big-endian is 1 × 256 + 2 = 258. One byte
        // where two are asked for throws IOException.
        assertEquals(513, JsonBridgeUtils.readIntFromStream(ByteArrayInputStream(bytes(1, 2)), 2, true))
        assertEquals(258, JsonBridgeUtils.readIntFromStream(ByteArrayInputStream(bytes(1, 2)), 2, false))
        assertThrows(IOException::class.java) {
            JsonBridgeUtils.readIntFromStream(ByteArrayInputStream(bytes(1)), 2, true)
        }
    }

    @Test
    fun buildingABuffer() {
        val buffer = JsonBridgeUtils.createBuffer()
        (1..12).forEach { buffer.add(it) }
        // A non-empty buffer comes back as itself, now read-only, so add and removeAt fail in
        // checkMutable; an empty one becomes EMPTY.
        assertSame(buffer, JsonBridgeUtils.finalizeOrEmpty(buffer))
        assertEquals((1..12).toList(), buffer)
        assertThrows(UnsupportedOperationException::class.java) { buffer.add(13) }
        assertThrows(UnsupportedOperationException::class.java) { buffer.removeAt(0) }
        assertSame(GrowableBuffer.EMPTY, JsonBridgeUtils.finalizeOrEmpty(JsonBridgeUtils.createBuffer()))
    }

    @Test
    fun appendValue() {
        val builder = StringBuilder()
        // A transform's result is appended in place of the value. The calls below name their type
        // arguments because a null transform leaves nothing to infer them from.
        JsonBridgeUtils.appendValue(builder, 5) { "five" }
        JsonBridgeUtils.appendValue<Any?, String>(builder, null, null)
        JsonBridgeUtils.appendValue<Any?, String>(builder, StringBuilder("sb"), null)
        JsonBridgeUtils.appendValue<Any?, String>(builder, 'c', null)
        JsonBridgeUtils.appendValue<Any?, String>(builder, 42, null)
        assertEquals("fivenullsbc42", builder.toString())
    }

    @Test
    fun packFloats() {
        // 1.0f is 0x3F800000 and -1.0f is 0xBF800000 in IEEE 754. The first fills the high 32 bits
        // and the second the low 32, without its sign spreading upward.
        assertEquals(0x3F800000BF800000L, JsonBridgeUtils.packFloats(1.0f, -1.0f))
    }

    @Test
    fun combineHash() {
        // Both results fit 31 × 1 plus the value's hash, with null counted as 0: 31 + 97 = 128 and
        // 31 + 0 = 31.
        assertEquals(128, JsonBridgeUtils.combineHash(1, "a"))
        assertEquals(31, JsonBridgeUtils.combineHash(1, null))
    }

    @Test
    fun singletonList2() {
        val list = JsonBridgeUtils.singletonList2(null)
        assertEquals(listOf(null), list)
        // The element may be null. The cast is needed because Kotlin's List has no add, and here
        // add throws.
        assertThrows(UnsupportedOperationException::class.java) { (list as MutableList<Any?>).add(1) }
    }
}
