/*
 * Pools OPCInterface connections on CachedResourcePool. The base class gets a supplier that opens
 * connections, a consumer that disconnects them, and the maxConnections and maxCachedConnections
 * values. Every constructor ends in the seven-argument one. Those taking a class name resolve it
 * by reflection first, and those given a username and password turn on login. The supplier creates
 * a fresh instance, connects it and may log in. If any step fails, it disconnects an instance that
 * is still connected, then rethrows the error wrapped in a RuntimeException.
 */
package de.cyridex.opc.pool;

import de.cyridex.commons.pool.CachedResourcePool;
import de.cyridex.opc.OPCException;
import de.cyridex.opc.common.OPCInterface;

import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OPCInterfacePool<T extends OPCInterface> extends CachedResourcePool<T> {

	public OPCInterfacePool(String className, String connection, int maxConnections, int maxCachedConnections) {
		// classForName is evaluated as an argument before the delegating constructor runs. A bad
		// name therefore fails with IllegalArgumentException before any pool exists.
		this(OPCInterfacePool.<T>classForName(className), connection, maxConnections, maxCachedConnections);
	}

	
	public OPCInterfacePool(Class<T> type, String connection, int maxConnections, int maxCachedConnections) {
		// Without credentials, login is off and username and password are null.
		this(type, connection, maxConnections, maxCachedConnections, false, null, null);
	}
	
	public OPCInterfacePool(String className, String connection, int maxConnections, int maxCachedConnections, String username, String password) {
		this(OPCInterfacePool.<T>classForName(className), connection, maxConnections, maxCachedConnections, username, password);
	}

	
	public OPCInterfacePool(Class<T> type, String connection, int maxConnections, int maxCachedConnections, String username, String password) {
		this(type, connection, maxConnections, maxCachedConnections, true, username, password);
	}

	
	/**
	 * With dologin false, any username and password given here are never used.
	 */
	public OPCInterfacePool(Class<T> type, String connection, int maxConnections, int maxCachedConnections, boolean dologin, String username, String password) {
		super(new OPCInterfaceSupplier<T>(type, connection, dologin, username, password), new OPCInterfaceConsumer<T>(), maxConnections, maxCachedConnections);
	}
	
	/**
	 * @return the class for the given name; throws an IllegalArgumentException if the class
	 *         cannot be found or is not an OPCInterface
	 */
	@SuppressWarnings("unchecked")
	private static <T> Class<T> classForName(String className){
		Class<?> t;
		try {
			// Class.forName also initializes the class. The check only proves an OPCInterface
			// subtype, so the later cast to Class<T> is unchecked against T.
			t = Class.forName(className);
			if(!OPCInterface.class.isAssignableFrom(t)){
				throw new IllegalArgumentException(className+" is not a OpcInterface");
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Could not get class for name: "+className, e);
		}
		return (Class<T>) t;
	}
	
	@RequiredArgsConstructor
	private static final class OPCInterfaceSupplier<T extends OPCInterface> implements Supplier<T>{

		private final Class<T> type;
		private final String connectionString;
		private final boolean doLogin;
		private final String username;
		private final String password;

		@Override
		public T get() {
			T iface = null;
			try {
				log.debug("open OPCInterface connection: "+type.getSimpleName()+"("+connectionString+")");
				// newInstance needs an accessible no-arg constructor; its exceptions reach the
				// catch below as well.
				iface = type.newInstance();
				iface.connect(connectionString);
				if(doLogin){
					log.debug("login to device :"+username);
					iface.login(username, password);
				}
			} catch (Exception e) {
				// A failed login must not leave the connection open.
				if (iface != null && iface.isConnected()) {
					new OPCInterfaceConsumer<T>().accept(iface);
				}
				// Supplier.get cannot throw checked exceptions, hence the wrapping.
				throw new RuntimeException(e);
			}
			return iface;
		}

	}
	
	/**
	 * An OPCException from disconnect is logged rather than thrown to the pool.
	 */
	private static final class OPCInterfaceConsumer<T extends OPCInterface> implements Consumer<T>{
		@Override
		public void accept(T iface) {
			try {
				iface.disconnect();
			} catch (OPCException e) {
				log.error(e.getLocalizedMessage(), e);
			}
		}
	}

}
