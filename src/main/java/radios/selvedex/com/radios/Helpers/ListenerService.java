/*
 * Keeps a process-wide registry of callbacks grouped by event name. add stores a callback under an
 * id, replacing any earlier one with that id. exec passes a value to every callback registered for
 * the event.
 */
package radios.selvedex.com.radios.Helpers;

import com.torrarel.appbase.Utilities.ParamAction;

import java.util.HashMap;
import java.util.Map;

public class ListenerService {

	// event name -> (listener id -> callback)
	private static HashMap<String, HashMap<String, ParamAction<Object>>> callbacks = new HashMap<>();

	public static void add(String event, String id, ParamAction<Object> cb) {
		if (callbacks.get(event) == null) {
			callbacks.put(event, new HashMap<String, ParamAction<Object>>());
		}

		// a listener registered again under the same id replaces the old one
		if (callbacks.get(event).get(id) != null) {
			callbacks.get(event).remove(id);
		}

		callbacks.get(event).put(id, cb);
	}

	public static void exec(String event, Object value) {
		HashMap<String, ParamAction<Object>> listeners = callbacks.get(event);
		// Firing an event that has no listeners does nothing.
		if (listeners == null) return;

		// HashMap iteration order is unspecified, so listeners must not rely on running in any
		// order.
		for (Map.Entry<String, ParamAction<Object>> e : listeners.entrySet()) {
			ParamAction<Object> c = e.getValue();
			c.Do(value);
		}
	}
}
