/*
 * Turns a ';'-separated parameter string into a name-to-value map using an ordered list of known
 * definitions. An entry can be key=value, a bare flag, or, until the first key=value, a positional
 * value matched to the definition at the same index. Known names match case-insensitively and are
 * stored under the definition's own spelling.
 */
package de.cyridex.opc.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ConnectionParameterParser
{

	private List<ConnectionParameter> definitions = new ArrayList<>();


	public ConnectionParameterParser setDefinitions(final List<ConnectionParameter> definitions)
	{
		// Copies into its own list, and the result is returned for chaining.
		this.definitions.clear();
		this.definitions.addAll(definitions);
		return this;
	}


	private Optional<ConnectionParameter> getDefinition(final String param)
	{
		return definitions.stream().filter(def -> def.getName().equalsIgnoreCase(param)).findFirst();
	}


	private Optional<ConnectionParameter> getDefinition(final int index)
	{
		if (index < definitions.size())
		{
			return Optional.of(definitions.get(index));
		}
		return Optional.empty();
	}


	/**
	 * With definitions [host, port], "myhost;502" gives host=myhost and port=502, while
	 * "PORT=502;myhost" gives port=502 and myhost=true, because positional values stop after a
	 * key=value. The index counts every entry, flags included, and a repeated name keeps the last
	 * value. An empty string, given at least one definition, maps the first definition to "".
	 */
	public Map<String, String> parse(final String parameters)
	{
		final Map<String, String> result = new HashMap<>();
		final BiConsumer<String, String> add = (paramName, paramValue) ->
		{
			final String oldValue = result.put(paramName, paramValue);
			if (oldValue != null)
			{
				log.warn("Override connection parameter '{}' with '{}', previous value was '{}'", paramName,
						paramValue,
						oldValue);
			}
		};
		boolean allowParameterByIndex = true;
		int paramIndex = 0;
		for (final String entry : parameters.split(";"))
		{
			final int currentIndex = paramIndex++;
			if (entry.contains("="))
			{
				// Limit 2 keeps any later '=' in the value, so "a=b=c" gives a -> "b=c".
				final String[] kv = entry.split("=", 2);
				String key = kv[0];
				final String value = kv[1];
				final Optional<ConnectionParameter> def = getDefinition(key);
				if (def.isPresent())
				{
					key = def.get().getName();
				}
				add.accept(key, value);
				allowParameterByIndex = false;
			}
			else
			{
				final Optional<ConnectionParameter> def = getDefinition(entry);
				if (def.isPresent())
				{
					add.accept(def.get().getName(), "true");
				}
				else
				{
					if (allowParameterByIndex)
					{
						final Optional<ConnectionParameter> positionalDef = getDefinition(currentIndex);
						if (positionalDef.isPresent())
						{
							add.accept(positionalDef.get().getName(), entry);
							continue;
						}
					}
					add.accept(entry, "true");
				}
			}
		}
		return result;
	}

}
