package buffer

/**
 * A list of items that grows as they are added, until it is made read-only. Every change goes
 * through add(index, item), set or removeAt, and each of those checks [checkMutable] first.
 */
class GrowableBuffer(initialCapacity: Int) : AbstractMutableList<Any?>() {
    /**
     * The capacity only sizes the first allocation; the list still grows past it.
     */
    private val items = ArrayList<Any?>(initialCapacity)

    @JvmField
    var readOnly = false

    val length: Int
        get() = items.size

    override val size: Int
        get() = items.size

    override fun get(index: Int): Any? = items[index]

    override fun add(index: Int, element: Any?) {
        checkMutable()
        items.add(index, element)
    }

    override fun set(index: Int, element: Any?): Any? {
        checkMutable()
        return items.set(index, element)
    }

    override fun removeAt(index: Int): Any? {
        checkMutable()
        return items.removeAt(index)
    }

    /**
     * Throws UnsupportedOperationException while readOnly is true; every change calls this before
     * it touches items.
     */
    fun checkMutable() {
        if (readOnly) throw UnsupportedOperationException("The buffer is read-only.")
    }

    companion object {
        /**
         * One instance shared by every caller, so it is made read-only and any change to it
         * throws.
         */
        @JvmField
        val EMPTY = GrowableBuffer(0).apply { readOnly = true }
    }
}
