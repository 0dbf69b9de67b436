package de.cyridex.commons.signals.data;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The samples of one stream read, with the module, channel and frequency they came from.
 */
@Data
@AllArgsConstructor
public class StreamData
{
	private int moduleId;

	private int channel;

	private double frequency;

	private double[] samples;
}
