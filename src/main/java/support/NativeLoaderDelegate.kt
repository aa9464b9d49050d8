package support

// How native libraries load: kind 4 through SoLoader, any other through System.loadLibrary
class NativeLoaderDelegate(@JvmField val kind: Int)
