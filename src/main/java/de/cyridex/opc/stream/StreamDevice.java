/*
 * Streams a module channel's samples to a listener; the default selectMuxChan only logs an error,
 * so unsupported multiplexing raises no exception.
 */
package de.cyridex.opc.stream;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface StreamDevice {
	
	void startStream(int moduleId, int channel, int nrOfSamples, double frequency, StreamDataListener l) throws IOException;
	
	default void selectMuxChan(int muxId, int chanId) throws IOException{
		final Logger log = LoggerFactory.getLogger(StreamDevice.class);
		log.error("Multiplexer not supported by this device");
	}
}
