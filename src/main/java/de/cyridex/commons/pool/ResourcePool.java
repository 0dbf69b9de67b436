package de.cyridex.commons.pool;

/**
 * Hands resources out and takes them back.
 */
public interface ResourcePool<T>
{
	T get();

	void release(T resource);
}
