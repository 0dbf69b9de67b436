/*
 * Base implementation of OPCInterface. It keeps configured tags in an insertion-ordered
 * synchronized map keyed by tag id, reads them one at a time through the subclass's read, and
 * turns each value into alarm states after conversion, divisor and offset. Write, block, metadata
 * and signal operations by default only log or return null or empty results, so subclasses
 * override what their device supports. Connection parameters arrive as a string parsed against the
 * getConnectParameters definitions, and a lookup falls back to the matching definition's default.
 * Errors come from a bounded buffer plus the tags that failed validation, and getDeviceErrors
 * drains and groups them.
 */
package de.cyridex.opc.common;

import de.cyridex.opc.OPCBlockTag;
import de.cyridex.opc.OPCBlockValue;
import de.cyridex.opc.OPCDataType;
import de.cyridex.opc.OPCException;
import de.cyridex.opc.OPCMapTag;
import de.cyridex.opc.OPCSignal;
import de.cyridex.opc.OPCTag;
import de.cyridex.opc.OPCValue;
import de.cyridex.opc.TagStatus;
import de.cyridex.opc.errorreporting.ErrorConst;
import de.cyridex.opc.errorreporting.ServiceConfigError;
import de.cyridex.opc.errorreporting.ServiceError;
import de.cyridex.opc.metadata.MetaGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractOPCDevice implements OPCInterface
{

	private static final String WRITE_UNSUPPORTED = "This device does not support writing ";

	private static final String UNDEFINED_TAG = "undefined tag";

	/**
	 * Most recent device errors, oldest first; bounded in addToErrorBuffer and emptied by
	 * getDeviceErrors.
	 */
	private final Queue<ServiceError> errorBuffer;

	@Setter
	private int maxErrorBufferSize = 20;

	@Getter
	protected final Map<String, OPCTag> configuredTags = Collections.synchronizedMap(new LinkedHashMap<>());

	@Getter
	@Setter
	protected Set<OPCTag> failedTags = new HashSet<>();

	protected Map<String, String> params;

	/**
	 * Set when validateTags removes tags or when tagsChanged is called; nothing in this class
	 * resets it.
	 */
	protected boolean configuredTagsChanged;


	public AbstractOPCDevice()
	{
		errorBuffer = new ArrayDeque<>();
		configuredTagsChanged = false;
	}


	/**
	 * Appends, then drops the oldest entries until the size is within the cap; with a cap of 20, a
	 * 21st error removes the first one.
	 */
	public void addToErrorBuffer(final ServiceError error)
	{
		errorBuffer.add(error);
		while (errorBuffer.size() > maxErrorBufferSize)
		{
			errorBuffer.remove();
		}
	}


	@Override
	public void addTag(final OPCTag tag)
	{
		addTags(tag);
	}


	@Override
	public void connect(final Map<String, String> connectParameters) throws OPCException
	{
		// Only the "host" entry is used; other keys are ignored, and a missing host passes null
		// on.
		connect(connectParameters.get("host"));
	}


	@Override
	public ConnectionParameter[] getConnectParameters()
	{
		return new ConnectionParameter[] { new ConnectionParameter("host") };
	}


	@Override
	public OPCTag getTag(final String tagid)
	{
		return configuredTags.get(tagid);
	}


	@Override
	public OPCTag removeTag(final String tagid)
	{
		return configuredTags.remove(tagid);
	}


	@Override
	public List<OPCValue> syncRead() throws OPCException
	{
		// Copied under the map's lock, so tags added or removed meanwhile do not break the read.
		return syncRead(new ArrayList<>(configuredTags.values()));
	}


	/**
	 * Reads tags in iteration order via read(tag) and computes alarm states on each value; null
	 * reads are left out, so the result can be shorter than tags. The first failure aborts the
	 * whole read: OPCException passes through unchanged, and any other exception is wrapped with
	 * the tag's variable name.
	 */
	@Override
	public List<OPCValue> syncRead(final Collection<OPCTag> tags) throws OPCException
	{
		log.trace("syncread " + tags.size() + " values");
		final List<OPCValue> ret = new LinkedList<>();
		for (final OPCTag tag : tags)
		{
			try
			{
				final OPCValue value = read(tag);
				if (value != null)
				{
					calculateAndSetAlarmStates(tag, value);
					ret.add(value);
				}
			}
			catch (final OPCException e)
			{
				throw e;
			}
			catch (final Exception e)
			{
				throw new OPCException(getClass().getName() + ": unable to read tag: " + tag.getVarname(), e);
			}
		}
		return ret;
	}


	@Override
	public void syncWrite(final Map<OPCTag, OPCValue> tagMap) throws OPCException
	{
		for (final Map.Entry<OPCTag, OPCValue> entry : tagMap.entrySet())
		{
			final OPCTag tag = entry.getKey();
			final OPCValue value = entry.getValue();
			// Tags without a variable name are skipped with a warning instead of failing the whole
			// batch.
			if (tag.getVarname() == null || tag.getVarname().isEmpty())
			{
				log.warn("No Varname for Tag " + tag.getId() + " configured.");
				continue;
			}
			write(tag, value);
		}
	}


	@Override
	public boolean isLoginSupported()
	{
		return false;
	}


	@Override
	public boolean login(final String user, final String pass) throws OPCException
	{
		return true;
	}


	/**
	 * Parses a ';'-separated string against this device's getConnectParameters definitions and
	 * replaces params with the result.
	 */
	protected final void setParamString(final String paramString)
	{
		final ConnectionParameterParser parser = new ConnectionParameterParser();
		parser.setDefinitions(Arrays.asList(getConnectParameters()));
		setParamMap(parser.parse(paramString));
	}


	protected final void setParamMap(final Map<String, String> paramMap)
	{
		params = paramMap;
	}


	protected Map<String, String> getParams()
	{
		return params;
	}


	/**
	 * Precondition: params was set by setParamString or setParamMap. An explicit value wins, even
	 * an empty one; otherwise the default of the definition with exactly this name is returned, or
	 * null if no name matches.
	 */
	protected final String getParameter(final String paramName)
	{
		if (params.containsKey(paramName))
		{
			return params.get(paramName);
		}
		else
		{
			for (final ConnectionParameter param : getConnectParameters())
			{
				if (param.getName().equals(paramName))
				{
					return param.getDefValue();
				}
			}
		}
		return null;
	}


	protected final int getIntParameter(final String paramName)
	{
		return getIntParameter(paramName, 0);
	}


	/**
	 * A missing or unparsable value yields defaultValue and a log entry; "12" returns 12, while
	 * "abc" returns defaultValue.
	 */
	protected final int getIntParameter(final String paramName, final int defaultValue)
	{
		final String numberString = getParameter(paramName);

		if (numberString == null)
		{
			log.info("Parameter not found: {} - will return default value ({})", paramName, defaultValue);
			return defaultValue;
		}
		try
		{
			return Integer.parseInt(numberString);
		}
		catch (final NumberFormatException e)
		{
			log.error("Could not parse number: {} - will return default value ({}) for {}", numberString, defaultValue,
					paramName, e);
			return defaultValue;
		}
	}


	protected final boolean getBoolParameter(final String paramName)
	{
		final String boolString = getParameter(paramName);
		// Only a case-insensitive "true" gives true; a missing parameter (null) gives false.
		return Boolean.valueOf(boolString);
	}


	@Override
	public List<ServiceError> getDeviceErrors()
	{
		// Draining the buffer means each buffered error is reported only once.
		final ArrayList<ServiceError> errorList = new ArrayList<>();
		// Handle last errors
		while (!errorBuffer.isEmpty())
		{
			errorList.add(errorBuffer.remove());
		}
		// looks in the failedTags for Problems and packs them together
		final HashMap<String, ServiceConfigError> tagErrors = new HashMap<>();
		ServiceConfigError sce;
		for (final OPCTag tag : failedTags)
		{
			if (tag.isError())
			{
				sce = tagErrors.get(tag.getErrorMessage());
				if (sce == null)
				{
					sce = new ServiceConfigError(tag.getErrorMessage());
					tagErrors.put(tag.getErrorMessage(), sce);
				}
				if (!sce.getTags().contains(tag.getId()))
				{
					sce.getTags().add(tag.getId());
				}
			}
		}
		if (tagErrors.size() > 0)
		{
			errorList.addAll(tagErrors.values());
		}
		return errorList;
	}


	/**
	 * Replaces the contents rather than the map, so the synchronized wrapper handed out by
	 * getConfiguredTags stays the same object.
	 */
	public void setConfiguredTags(final LinkedHashMap<String, OPCTag> configuredTags)
	{
		this.configuredTags.clear();
		this.configuredTags.putAll(configuredTags);
	}


	@Override
	public void validateTags() throws OPCException
	{
		synchronized (this)
		{
			final Collection<String> tags = getConfiguredTags().keySet();
			log.debug("validating " + tags.size() + " tags...");
			for (final String key : tags)
			{
				final OPCTag tag = configuredTags.get(key);
				if (!validateTag(tag))
				{
					if (!failedTags.contains(tag))
					{
						failedTags.add(tag);
					}
					tag.setError(true);
					tag.setErrorMessage(ErrorConst.UNKNOWN_VARIABLE);
					log.error(String.format("variable %s does not exist!", tag.getVarname()));
				}
			}
			// Removal happens only after the loop, because removing from configuredTags while
			// iterating its key set would throw ConcurrentModificationException. Every tag in
			// failedTags is removed, including tags from earlier runs.
			if (!failedTags.isEmpty())
			{
				for (final OPCTag tag : failedTags)
				{
					configuredTags.remove(tag.getId());
				}
				configuredTagsChanged = true;
			}
		}
	}


	/**
	 * Only rejects null; subclasses can override it to check the tag against the device.
	 */
	public boolean validateTag(final OPCTag tag)
	{
		return tag != null;
	}


	@Override
	public boolean checkDevice()
	{
		return true;
	}


	/**
	 *
	 * standard behaviour is logging and discarding write-operation
	 *
	 */
	@Override
	public void write(final OPCTag tag, final double value) throws OPCException
	{
		log.error(WRITE_UNSUPPORTED + (tag != null ? tag.getVarname() : UNDEFINED_TAG) + " " + value);
	}


	/**
	 * standard behaviour is logging and discarding write-operation
	 *
	 */
	@Override
	public void write(final OPCTag writeTag, final String stringvalue) throws OPCException
	{
		log.error(WRITE_UNSUPPORTED + (writeTag != null ? writeTag.getVarname() : UNDEFINED_TAG) + " " + stringvalue);
	}


	/**
	 * standard behaviour is logging and discarding write-operation
	 *
	 */
	@Override
	public void write(final OPCTag tag, final OPCValue value) throws OPCException
	{
		log.error(WRITE_UNSUPPORTED + (tag != null ? tag.getVarname() : UNDEFINED_TAG) + " "
				+ (value != null ? value.getValue() + " - " + value.getStringvalue() : "undefined value"));
	}


	/**
	 *
	 * standard behaviour is to return no metadata
	 */
	@Override
	public MetaGroup readMetadata()
	{
		return null;
	}


	/**
	 * standard behaviour is to return no data
	 */
	@Override
	public byte[] readBlock(final OPCTag tag) throws OPCException
	{
		return null;
	}


	/**
	 * Parses a numeric string into the value unless the tag's datatype is a string type, then
	 * applies conversion, divisor and offset only to compute alarm states; the scaled number is
	 * not stored back. For example, raw 250 with teiler 10 and offset 2 gives 250 / 10 + 2 = 27,
	 * which is checked against the thresholds when isTypeControl is true.
	 */
	public void calculateAndSetAlarmStates(final OPCTag tag, final OPCValue value)
	{
		if (value == null)
		{
			return;
		}
		if (value.getStringvalue() != null)
		{
			// This is string type. Do not try to convert to number!
			if (OPCDataType.isString(tag.getDatatype()))
			{
				return;
			}
			try
			{
				value.setValue(Double.parseDouble(value.getStringvalue()));
			}
			catch (final NumberFormatException e)
			{
				log.warn("Stringvalue is not a number");
			}
		}
		Double curval = value.getValue();
		// Umrechnen und Grenzen
		if (tag.getDatatype() != null)
		{
			final Object converted = convertValueFromSPS(tag.getDatatype(), tag.getConvertToDatatype(), curval);
			// Keine Ahnung wie wir hier noch weitermachen können, mussen wir aufhören
			if (!(converted instanceof Double))
			{
				return;
			}
			curval = (Double) converted;
		}
		// A divisor with magnitude up to 1e-8 counts as zero and is skipped instead of being
		// divided by.
		if (Math.abs(tag.getTeiler()) > 0.00000001)
		{
			curval = curval / tag.getTeiler();
		}
		curval += tag.getOffset();
		if (tag.isTypeControl())
		{
			final Set<TagStatus> states = tag.getThresholds().getAllStatesForValue(curval);
			value.addStates(states);
		}
	}


	public Object convertValueTo(final String datatype, final Object curval)
	{
		// default: no conversion, devices may override
		return curval;
	}


	/**
	 *
	 * Method To convert @param curval from @param datatype to @param convertToDatatype
	 */
	@Override
	public Object convertValueFromSPS(final String datatype, final String convertToDatatype, final Object curval)
	{
		// The source datatype is not used here; the value is converted to convertToDatatype alone.
		return OPCDataType.convertValueTo(convertToDatatype, curval);
	}


	/**
	 *
	 * Method to convert @param curval to @param nativeDatatype
	 *
	 * If @param nativeDatatype is null no conversion will be done
	 */

	@Override
	public Object convertValueToSPS(final String nativeDatatype, final String convertFromDatatype, final Object curval)
	{
		if (nativeDatatype != null)
		{
			return OPCDataType.convertValueTo(nativeDatatype, curval);
		}
		return curval;
	}


	@Override
	public OPCBlockValue readBlock(final OPCTag tag, final int length) throws OPCException
	{
		return null;
	}


	@Override
	public List<OPCSignal> readErrorSignals(final Collection<OPCTag> errorTags) throws OPCException
	{
		return null;

	}


	@Override
	public List<OPCSignal> readErrorSpectren(final Collection<OPCTag> errorTags) throws OPCException
	{
		return null;
	}


	@Override
	public OPCGroupInterface getGroupInteface()
	{
		return null;
	}


	@Override
	public void tagsChanged()
	{
		this.configuredTagsChanged = true;
	}


	/**
	 * Adds multiple tags at once.
	 */
	@Override
	public void addTags(final Iterable<OPCTag> tags)
	{
		// Null tags and tags without a variable name are skipped. A tag with an existing id
		// replaces the earlier one but keeps its original position in the order.
		for (final OPCTag tag : tags)
		{
			if (tag == null)
			{
				log.error("trying to add nulltag tp OPCInterface! Skip");
				continue;
			}
			if (tag.getVarname() == null || tag.getVarname().isEmpty())
			{
				log.warn("Skip tag without variable name: " + tag.getId() + ":" + tag.getKennung());
				continue;
			}
			configuredTags.put(tag.getId(), tag);
		}
	}


	/**
	 * Adds multiple tags at once.
	 */
	@Override
	public void addTags(final OPCTag... tags)
	{
		addTags(Arrays.asList(tags));
	}


	/**
	 * Does conversion on the values from SPS
	 */
	@Override
	public void convertValues(final List<OPCValue> opcValues)
	{
		// Converts each value from its own type with no target type. A null result leaves the
		// value unchanged, a Number replaces the numeric value, and anything else is stored as the
		// string value.
		for (final OPCValue value : opcValues)
		{
			final double val = value.getValue();
			// no target datatype given
			final Object converted = convertValueFromSPS(value.getType(), null, val);
			if (converted == null)
			{
				continue;
			}
			if (converted instanceof Number)
			{
				value.setValue(((Number) converted).doubleValue());
			}
			else
			{
				value.setStringvalue(converted.toString());
			}
		}
	}


	/**
	 * Method to read a block array; the default returns no values
	 */
	@Override
	public OPCValue[] readBlockArray(final OPCBlockTag tag) throws OPCException
	{
		log.warn("readBlockArray implemented");
		return new OPCValue[] {};
	}


	/**
	 * Method to read a Block Map; the default returns no values
	 */
	@Override
	public OPCValue[] readBlockMap(final OPCMapTag tag) throws OPCException
	{
		log.warn("readBlockMap implemented");
		return new OPCValue[] {};
	}


	/**
	 * Reads a device-side list whose element count is stored in <var>.LENGTH. It fetches each
	 * element's TIMESTAMP and VALUE in one syncRead, returns the entries in element order with
	 * this tag's id, and then writes 0 to LENGTH. The default write only logs, so the reset needs
	 * a subclass that can write.
	 */
	public OPCValue[] readBlockMapStruct(final OPCMapTag tag) throws OPCException
	{

		log.info("read datablock: " + tag.getVarname());
		// Anzazhl der werte lesen
		final int count = (int) read(new OPCTag(tag.getVarname() + ".LENGTH")).getValue();
		log.info("valuecount: " + count);
		if (count <= 0)
		{
			log.info("no values");
			return new OPCValue[] {};
		}
		// Pairs are added timestamp first, so element i's timestamp is at index 2i and its value
		// at 2i+1.
		final List<OPCTag> list = new ArrayList<>();
		final String type = tag.getDatatype();
		for (int idx = 0; idx < count; idx++)
		{
			list.add(new OPCTag("blocktime" + idx, tag.getVarname() + ".CONTENT[" + idx + "].TIMESTAMP", null));
			list.add(new OPCTag("blockitem" + idx, tag.getVarname() + ".CONTENT[" + idx + "].VALUE", type));
		}
		final List<OPCValue> values = syncRead(list);
		final OPCValue ret[] = new OPCValue[list.size() / 2];
		// Walks the pairs from the end; for count 3, idx goes 6, 4, 2 and reads values 5/4, 3/2
		// and 1/0 into ret[2], ret[1] and ret[0].
		for (int idx = list.size(); idx > 0; idx = idx - 2)
		{
			final OPCValue val = values.get(idx - 1);
			final OPCValue time = values.get(idx - 2);
			// Unix-timestamp
			double ts = time.getValue();
			// Values above 1e11 are divided by 1000, at most twice; 1.7e15 becomes 1.7e12 and then
			// 1.7e9, so millisecond and microsecond stamps end up in seconds.
			if (ts > 100000000000L)
			{
				ts = ts / 1000;
			}
			if (ts > 100000000000L)
			{
				ts = ts / 1000;
			}
			val.setTimestamp(ts);
			val.setTagid(tag.getId());
			// ret-index
			final int pos = (idx / 2) - 1;
			ret[pos] = val;
		}
		// Anzahl auf 0 setzen
		write(new OPCTag(tag.getVarname() + ".LENGTH"), 0d);
		log.debug("readed datablock: " + values.size() + " values");
		return ret;
	}


	/**
	 * Removes all configured tags
	 */
	@Override
	public void clearTags()
	{
		this.configuredTags.clear();
	}


	@Override
	public void setTags(final Iterable<OPCTag> tags)
	{
		// Same skipping rules as addTags, so null or nameless tags are dropped from the new set.
		clearTags();
		addTags(tags);
	}
}
