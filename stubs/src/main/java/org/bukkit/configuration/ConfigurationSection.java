// Stand-in for Bukkit's ConfigurationSection and FileConfiguration: YAML maps read by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ConfigurationSection
{
	public final Map<String, Object> map;

	public ConfigurationSection(Map<String, Object> map)
	{
		this.map = map;
	}

	private Object get(String path)
	{
		Object value = map;
		for (String key : path.split("\\."))
			value = value instanceof Map ? ((Map<String, Object>)value).get(key) : null;
		return value;
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<String>();
		if (get(path) instanceof List)
			for (Object value : (List<Object>)get(path))
				list.add(String.valueOf(value));
		return list;
	}

	public ConfigurationSection getConfigurationSection(String path)
	{
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>)value) : null;
	}

	/**
	 * The deep flag is ignored here, so only top-level keys come back; Bukkit with true also lists
	 * nested paths.
	 */
	public Set<String> getKeys(boolean deep)
	{
		return new LinkedHashSet<String>(map.keySet());
	}

	public ConfigurationSection createSection(String path)
	{
		Map<String, Object> section = new LinkedHashMap<String, Object>();
		set(path, section);
		return new ConfigurationSection(section);
	}

	public void set(String path, Object value)
	{
		String[] keys = path.split("\\.");
		Map<String, Object> parent = map;
		for (int i = 0; i < keys.length - 1; i++)
		{
			if (!(parent.get(keys[i]) instanceof Map))
				parent.put(keys[i], new LinkedHashMap<String, Object>());
			parent = (Map<String, Object>)parent.get(keys[i]);
		}
		if (value == null)
			parent.remove(keys[keys.length - 1]);
		else
			parent.put(keys[keys.length - 1], value);
	}
}
