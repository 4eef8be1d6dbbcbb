/*
 * Fixed-capacity LIFO pool. release pushes an instance onto an array stack, and acquire pops the
 * most recently released one or returns null when empty. No locking happens here;
 * SynchronizedObjectPool adds it.
 */
package app.pool

open class ObjectPool<T : Any> (maxPoolSize: Int) {
    init {
        // Capacity sizes the backing array, so zero or negative is rejected up front.
        if (maxPoolSize <= 0)
            throw IllegalArgumentException("The max pool size must be > 0")
    }

    private val pool: Array<Any?> = kotlin.arrayOfNulls<Any>(maxPoolSize)
    private var size = 0

    @Suppress("UNCHECKED_CAST")
    open fun acquire(): T? {
        val instance: T?
        if (size > 0) {
            --size
            instance = pool[size] as T
            // Clearing the slot stops the pool from keeping a reference to an instance it has
            // handed out.
            pool[size] = null
        } else {
            instance = null
        }
        return instance
    }

    open fun release(instance: T): Boolean {
        // Identity lookup among the pooled instances only.
        var inPool = false
        // The identity scan makes a double release of the same object throw IllegalStateException,
        // while an equal but distinct object is accepted.
        for (i in 0 until size) {
            if (pool[i] === instance) {
                inPool = true
                break
            }
        }
        check(!inPool) { "Already in the pool!" }
        // With capacity 2 and two instances pooled, a third release returns false and the caller
        // keeps the object.
        return if (size < pool.size) {
            pool[size] = instance
            size++
            true
        } else {
            // Pool is full.
            false
        }
    }
}
