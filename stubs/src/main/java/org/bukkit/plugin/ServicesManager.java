// Stand-in for Bukkit's ServicesManager: one provider for each service class.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager
{
	public final Map<Class<?>, Object> providers = new HashMap<Class<?>, Object>();

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service)
	{
		return providers.containsKey(service) ? new RegisteredServiceProvider<T>(service.cast(providers.get(service))) : null;
	}
}
