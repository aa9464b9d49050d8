package support

import java.io.BufferedInputStream
import java.io.InputStream

// A buffered source of bytes: skip(n) tells how many it skipped, read() gives -1 at the end
class BufferedSource(input: InputStream) : BufferedInputStream(input)
