/*
 * ObjectPool with a fixed capacity of 12 that runs each acquire and release under one private
 * lock.
 */
package app.pool

class SynchronizedObjectPool<T : Any>: ObjectPool<T>(12) {
    private val lock: Any = Any()
    override fun acquire(): T? {
        synchronized(lock) {
            return super.acquire()
        }
    }

    override fun release(instance: T): Boolean {
        synchronized(lock) { return super.release(instance) }
    }
}
