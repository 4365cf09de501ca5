/*
 * Keeps scoped instances per scope key, creating one when the key is absent or its stored function
 * yields null, and closing instances on removal or clear. Per key, the map stores a function that
 * returns the instance, not the instance itself. Reads go straight to the ConcurrentHashMap, and
 * only creation and clear take the lock.
 */
package org.kodein.di.bindings

import java.util.concurrent.ConcurrentHashMap

public class MultiItemScopeRegistry<A : Any> : ScopeRegistry<A> {
    private val _cache = ConcurrentHashMap<ScopeRegistry.Key<A>, () -> Any?>()
    private val _lock = Any()

    override fun getOrCreate(key: ScopeRegistry.Key<out A>, creator: () -> Reference<Any>): Any {
        @Suppress("UNCHECKED_CAST")
        key as ScopeRegistry.Key<A>

        // Fast path without the lock: a missing key and a stored function that now returns null
        // both fall through to creation.
        var obj = _cache[key]?.invoke()

        // If we have an object already, return it

        if (obj == null) {
            // The second check under the lock makes two threads that miss at the same time create
            // only one instance for the key.
            synchronized(_lock) {
                // If it exists, return it

                obj = _cache[key]?.invoke()

                // If it doesn't exist, create it using the factory

                if (obj == null) {
                    val (it, dispose) = creator()
                    // Only the second part of the Reference is cached, so later lookups reach the
                    // instance by invoking it.
                    _cache[key] = dispose
                    obj = it
                }
            }
        }

        return obj!!
    }

    override fun getOrNull(key: ScopeRegistry.Key<out A>): (() -> Any?)? {
        @Suppress("UNCHECKED_CAST")
        key as ScopeRegistry.Key<A>
        return _cache[key]
    }

    override fun values(): List<Pair<ScopeRegistry.Key<A>, () -> Any?>> = _cache.map { (key, factory) -> key to factory }

    override fun remove(key: ScopeRegistry.Key<out A>) {
        @Suppress("UNCHECKED_CAST")
        key as ScopeRegistry.Key<A>
        // The entry is removed before closing, so a concurrent getOrCreate for this key builds a
        // fresh instance instead of returning the closed one.
        val factory = _cache.remove(key)
        (factory?.invoke() as? ScopeCloseable)?.close()
    }

    override fun clear() {
        // Snapshot and clear happen together under the lock so getOrCreate cannot add an entry
        // between them; closing then runs outside the lock.
        val factories = synchronized(_lock) {
            _cache.values.toList().apply { _cache.clear() }
        }
        factories.forEach {
            (it.invoke() as? ScopeCloseable)?.close()
        }
    }

    val size: Int get() = _cache.size

    val isEmpty: Boolean get() = _cache.isEmpty()
}
