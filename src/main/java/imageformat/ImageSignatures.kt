/*
 * Holds the fixed leading byte patterns that image type detection compares headers against, each
 * built once from an Int list or from ASCII text.
 */
package imageformat

object ImageSignatures {
    @JvmField
    val JPEG_HEADER = bytesOf(0xFF, 0xD8, 0xFF)

    @JvmField
    val PNG_HEADER = bytesOf(0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)

    @JvmField
    val GIF_HEADER = ascii("GIF87a")

    @JvmField
    val GIF_HEADER_ALT = ascii("GIF89a")

    @JvmField
    val BMP_HEADER = ascii("BM")

    @JvmField
    val ICO_HEADER = bytesOf(0x00, 0x00, 0x01, 0x00)

    /**
     * AVIF_FTYP and HEIF_FTYP hold the same four bytes, so the brand patterns are what tell the
     * two apart.
     */
    @JvmField
    val AVIF_FTYP = ascii("ftyp")

    @JvmField
    val AVIF_BRAND = ascii("avif")

    @JvmField
    val HEIF_FTYP = ascii("ftyp")

    @JvmField
    val HEIF_BRANDS = listOf("heic", "heix", "hevc", "hevx", "mif1", "msf1").map { ascii(it) }

    // Android's compiled XML
    @JvmField
    val BINARY_XML_HEADER = bytesOf(0x03, 0x00, 0x08, 0x00)

    // The TIFF header in its two byte orders
    @JvmField
    val DNG_HEADER = bytesOf(0x49, 0x49, 0x2A, 0x00)

    @JvmField
    val DNG_HEADER_ALT = bytesOf(0x4D, 0x4D, 0x00, 0x2A)

    const val DNG_HEADER_LENGTH = 8

    /**
     * Each Int is cut to its low eight bits, so 0xFF becomes the byte -1, which is how a file's
     * 0xFF byte reads.
     */
    private fun bytesOf(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    private fun ascii(text: String) = text.toByteArray(Charsets.US_ASCII)
}
