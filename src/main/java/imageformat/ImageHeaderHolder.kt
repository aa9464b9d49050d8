package imageformat

// The settings of image type detection, made on first use
class ImageHeaderHolder {
    // The longest header that any check reads: the WebP flags byte stands at offset 20
    val maxHeaderLength: Int = 21

    // Android's binary XML is reported only when a caller turns this on
    @JvmField
    var binaryXmlEnabled = false

    /**
     * One instance is shared by every caller, so binaryXmlEnabled set here affects all later
     * detection.
     */
    companion object {
        @JvmField
        val lazyInstance: Lazy<ImageHeaderHolder> = lazy { ImageHeaderHolder() }
    }
}
