/*
 * Holds four-byte ASCII tags for the RIFF container and three chunk kinds; matchesAt forwards to
 * ByteArrayMatcher, giving false, not an exception, when the pattern would overrun the array.
 */
package webp

import bytes.ByteArrayMatcher

object WebpSignatures {
    @JvmField
    val RIFF_HEADER = "RIFF".toByteArray(Charsets.US_ASCII)

    @JvmField
    val WEBP_HEADER = "WEBP".toByteArray(Charsets.US_ASCII)

    @JvmField
    val VP8_HEADER = "VP8 ".toByteArray(Charsets.US_ASCII)

    @JvmField
    val VP8L_HEADER = "VP8L".toByteArray(Charsets.US_ASCII)

    @JvmField
    val VP8X_HEADER = "VP8X".toByteArray(Charsets.US_ASCII)

    @JvmStatic
    fun matchesAt(offset: Int, array: ByteArray, pattern: ByteArray): Boolean {
        return ByteArrayMatcher.matchesAt(offset, array, pattern)
    }
}
