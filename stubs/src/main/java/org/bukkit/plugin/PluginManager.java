/*
 * Stand-in for Bukkit's PluginManager: the plug-ins by name, and the listeners' handlers, called
 * for each event in the order of their priority. An exception from a handler is logged and the
 * other handlers still run.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final Map<String, JavaPlugin> plugins = new HashMap<String, JavaPlugin>();
	private final List<RegisteredHandler> handlers = new ArrayList<RegisteredHandler>();

	private static class RegisteredHandler {
		final Listener listener;
		final Method method;
		final EventHandler annotation;
		final JavaPlugin plugin;

		RegisteredHandler(Listener listener, Method method, JavaPlugin plugin) {
			this.listener = listener;
			this.method = method;
			this.annotation = method.getAnnotation(EventHandler.class);
			this.plugin = plugin;
		}
	}

	public void addPlugin(String name, JavaPlugin plugin) {
		plugins.put(name, plugin);
	}

	// Null when no plug-in of that name is loaded.
	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Only public methods count; Bukkit also takes the class's own non-public handlers.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
					&& Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				handlers.add(new RegisteredHandler(listener, method, plugin));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
	}

	public void callEvent(Event event) {
		for (RegisteredHandler handler : new ArrayList<RegisteredHandler>(handlers)) {
			// Any handler whose parameter type fits runs, supertypes included; Bukkit calls only
			// handlers registered for the event's own class.
			if (!handler.method.getParameterTypes()[0].isInstance(event)) {
				continue;
			}
			try {
				handler.method.invoke(handler.listener, event);
			} catch (InvocationTargetException e) {
				Bukkit.getLogger().severe("Could not pass event " + event.getEventName() + " to " + handler.plugin.getName() + ": "
						+ e.getCause() + " at " + e.getCause().getStackTrace()[0]);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
