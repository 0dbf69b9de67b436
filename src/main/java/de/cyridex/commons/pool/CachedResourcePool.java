package de.cyridex.commons.pool;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Semaphore;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Hands out idle resources before making new ones with the supplier. At most maxConnections are
 * out at once, and get waits for a release beyond that. Released resources stay idle while fewer
 * than maxCachedConnections are; the others go to the consumer.
 */
public class CachedResourcePool<T> implements ResourcePool<T>
{

	private final Supplier<T> supplier;

	private final Consumer<T> consumer;

	private final int maxCachedConnections;

	private final Semaphore permits;

	private final Deque<T> idle = new ArrayDeque<>();


	public CachedResourcePool(final Supplier<T> supplier, final Consumer<T> consumer, final int maxConnections,
			final int maxCachedConnections)
	{
		this.supplier = supplier;
		this.consumer = consumer;
		this.maxCachedConnections = maxCachedConnections;
		this.permits = new Semaphore(maxConnections, true);
	}


	@Override
	public T get()
	{
		permits.acquireUninterruptibly();
		synchronized (idle)
		{
			if (!idle.isEmpty())
			{
				return idle.pop();
			}
		}
		try
		{
			return supplier.get();
		}
		catch (final RuntimeException e)
		{
			permits.release();
			throw e;
		}
	}


	@Override
	public void release(final T resource)
	{
		boolean cached = false;
		synchronized (idle)
		{
			if (idle.size() < maxCachedConnections)
			{
				idle.push(resource);
				cached = true;
			}
		}
		if (!cached)
		{
			consumer.accept(resource);
		}
		permits.release();
	}
}
