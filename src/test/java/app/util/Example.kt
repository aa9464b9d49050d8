package app.util

import com.facebook.react.bridge.BridgeArray
import com.facebook.react.bridge.BridgeMap
import java.io.ByteArrayInputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The library's example, run under Robolectric with `mvn -q test -Dtest=Example`: it calls a few
// of the helpers on small input and prints what each gives back. It asserts nothing.
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // The eight-byte PNG signature, then the four bytes of the next chunk's length.
        val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 13)
        println("detectImageType(PNG header) = " + JsonBridgeUtils.detectImageType(ByteArrayInputStream(png)))

        val map = BridgeMap("name" to "photo", "size" to 1024, "scale" to 1.5, "tags" to BridgeArray("a", "b"))
        val json = JsonBridgeUtils.toJsonObject(map)
        println("toJsonObject(map) = $json")
        val writable = JsonBridgeUtils.toWritableMap(json)
        println("toWritableMap(json).getArray(\"tags\").getString(1) = " + writable.getArray("tags")!!.getString(1))

        // The text depends on the default locale; under Locale.US it is "Jan 1, 1970".
        println("formatDate(0) = " + JsonBridgeUtils.formatDate(0))
        println("makeLogTag(\"Images\") = " + JsonBridgeUtils.makeLogTag("Images"))
        // Little-endian, so 01 02 reads as 0x0201 = 513.
        println("readIntFromStream(01 02, little-endian) = " +
                JsonBridgeUtils.readIntFromStream(ByteArrayInputStream(byteArrayOf(1, 2)), 2, true))
        // 1.0f is 0x3F800000 and fills the high 32 bits; -1.0f is 0xBF800000 and fills the low 32
        // bits, so this prints 0x3f800000bf800000.
        println("packFloats(1.0f, -1.0f) = 0x" + java.lang.Long.toHexString(JsonBridgeUtils.packFloats(1.0f, -1.0f)))
    }
}
