package imageformat

// A named image type; its name is what a caller prints
class ImageType(@JvmField val name: String) {
    /**
     * equals is not overridden, so two types with the same name are not equal; compare against the
     * shared instances.
     */
    override fun toString(): String = name

    companion object {
        @JvmField
        val UNRECOGNIZED = ImageType("UNRECOGNIZED")
    }
}
