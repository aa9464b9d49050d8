/*
 * Holds one shared ImageType per detected format. ImageType keeps Object's identity equality, so a
 * result matches only the very instance here, never a new ImageType with the same name.
 */
package imageformat

object ImageTypeValue {
    @JvmField val JPEG = ImageType("JPEG")
    @JvmField val PNG = ImageType("PNG")
    @JvmField val GIF = ImageType("GIF")
    @JvmField val BMP = ImageType("BMP")
    @JvmField val ICO = ImageType("ICO")
    @JvmField val AVIF = ImageType("AVIF")
    @JvmField val HEIF = ImageType("HEIF")
    @JvmField val BINARY_XML = ImageType("BINARY_XML")
    @JvmField val DNG = ImageType("DNG")
    @JvmField val WEBP_SIMPLE = ImageType("WEBP_SIMPLE")
    @JvmField val WEBP_LOSSLESS = ImageType("WEBP_LOSSLESS")
    @JvmField val WEBP_EXTENDED = ImageType("WEBP_EXTENDED")
    @JvmField val WEBP_EXTENDED_WITH_ALPHA = ImageType("WEBP_EXTENDED_WITH_ALPHA")
    @JvmField val WEBP_ANIMATED = ImageType("WEBP_ANIMATED")
}
