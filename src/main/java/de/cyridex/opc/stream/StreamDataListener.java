/*
 * Callback handed to StreamDevice.startStream to receive StreamData.
 */
package de.cyridex.opc.stream;

import de.cyridex.commons.signals.data.StreamData;

public interface StreamDataListener {

	void newStreamData(StreamData streamData);
	
}
