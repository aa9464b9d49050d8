package streams

import java.io.IOException
import java.io.InputStream

object StreamUtils {
    // Reads until length bytes or the end of the stream, and returns how many were read
    @JvmStatic
    @Throws(IOException::class)
    fun readBytes(input: InputStream, buffer: ByteArray, length: Int): Int {
        var total = 0
        while (total < length) {
            // read may return fewer bytes than asked, so this loops until length is reached or the
            // stream ends.
            val count = input.read(buffer, total, length - total)
            if (count == -1) break
            total += count
        }
        // This is less than length only when the stream ended first, and it is 0 for an empty
        // stream.
        return total
    }
}
