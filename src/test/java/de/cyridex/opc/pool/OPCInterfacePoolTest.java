/*
 * Tests the connection pool against an in-memory device: how many devices a pool with arguments 2
 * and 1 hands out at once, when a caller must wait, which released devices stay connected and are
 * reused, and how a refused login is cleaned up. The first test builds the pool through a
 * descriptor, the second calls the OPCInterfacePool constructor directly with credentials.
 */
package de.cyridex.opc.pool;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cyridex.commons.pool.ResourcePool;
import de.cyridex.opc.OPCException;
import de.cyridex.opc.descriptor.GenericOPCInterfaceDescriptor;
import de.cyridex.opc.device.MemoryDevice;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class OPCInterfacePoolTest {

	/**
	 * Refuses every login and keeps the last instance made.
	 */
	public static class LockedDevice extends MemoryDevice {
		/**
		 * Static so the test can reach the instance the pool creates internally.
		 */
		static LockedDevice last;

		public LockedDevice() {
			last = this;
		}

		@Override
		public boolean login(String user, String pass) throws OPCException {
			throw new OPCException("login refused");
		}
	}

	@Test
	void poolConnectsReusesWaitsAtTheLimitAndDisconnectsWhatItDoesNotCache() throws Exception {
		ResourcePool<MemoryDevice> pool = new GenericOPCInterfaceDescriptor<>(MemoryDevice.class)
				.createResourcePool("plc", 2, 1);
		MemoryDevice a = pool.get();
		MemoryDevice b = pool.get();
		assertNotSame(a, b);
		assertTrue(a.isConnected() && b.isConnected());

		// Runs on another thread because get blocks while both devices are handed out.
		CompletableFuture<MemoryDevice> third = CompletableFuture.supplyAsync(pool::get);
		// Still waiting after 200 ms shows the pool stops at two devices.
		assertThrows(TimeoutException.class, () -> third.get(200, TimeUnit.MILLISECONDS));
		pool.release(a);
		// Releasing a wakes the waiting caller, which receives that same instance.
		assertSame(a, third.get(5, TimeUnit.SECONDS));

		// With both devices back, the pool keeps the first one connected for reuse and disconnects
		// the second.
		pool.release(a);
		pool.release(b);
		assertTrue(a.isConnected());
		assertFalse(b.isConnected());
		assertSame(a, pool.get());
	}

	@Test
	void failedLoginDisconnectsTheNewConnection() {
		OPCInterfacePool<LockedDevice> pool = new OPCInterfacePool<>(LockedDevice.class, "plc", 1, 1, "user", "wrong");
		// The refused login surfaces from get as a RuntimeException.
		assertThrows(RuntimeException.class, pool::get);
		assertFalse(LockedDevice.last.isConnected());
	}
}
