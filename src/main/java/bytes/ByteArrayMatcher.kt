package bytes

object ByteArrayMatcher {
    @JvmStatic
    fun startsWith(array: ByteArray, prefix: ByteArray): Boolean {
        return matchesAt(0, array, prefix)
    }

    // True when the pattern's bytes stand in the array from the offset on
    @JvmStatic
    fun matchesAt(offset: Int, array: ByteArray, pattern: ByteArray): Boolean {
        // A negative offset or a pattern that runs past the end gives false instead of an index
        // error.
        if (offset < 0 || offset + pattern.size > array.size) return false
        // An empty pattern matches at any offset from 0 to the array size.
        return pattern.indices.all { array[offset + it] == pattern[it] }
    }
}
