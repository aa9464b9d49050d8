// Stand-in for SoLoader's n(flags, shortName), which the published .aar doesn't have: it loads a
// library through System.loadLibrary the first time, returning true, and returns false without
// loading anything for a name it has loaded already.
package com.facebook.soloader

object SoLoader {
    private val loaded = HashSet<String>()

    @JvmStatic
    fun n(flags: Int, shortName: String): Boolean = synchronized(loaded) {
        if (shortName in loaded) return false
        System.loadLibrary(shortName)
        loaded.add(shortName)
    }
}
