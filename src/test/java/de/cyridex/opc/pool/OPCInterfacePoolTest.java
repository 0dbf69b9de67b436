package de.cyridex.opc.pool;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cyridex.commons.pool.ResourcePool;
import de.cyridex.opc.descriptor.GenericOPCInterfaceDescriptor;
import de.cyridex.opc.device.MemoryDevice;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class OPCInterfacePoolTest {

	@Test
	void poolConnectsReusesWaitsAtTheLimitAndDisconnectsWhatItDoesNotCache() throws Exception {
		ResourcePool<MemoryDevice> pool = new GenericOPCInterfaceDescriptor<>(MemoryDevice.class)
				.createResourcePool("plc", 2, 1);
		MemoryDevice a = pool.get();
		MemoryDevice b = pool.get();
		assertNotSame(a, b);
		assertTrue(a.isConnected() && b.isConnected());

		CompletableFuture<MemoryDevice> third = CompletableFuture.supplyAsync(pool::get);
		assertThrows(TimeoutException.class, () -> third.get(200, TimeUnit.MILLISECONDS));
		pool.release(a);
		assertSame(a, third.get(5, TimeUnit.SECONDS));

		pool.release(a);
		pool.release(b);
		assertTrue(a.isConnected());
		assertFalse(b.isConnected());
		assertSame(a, pool.get());
	}
}
