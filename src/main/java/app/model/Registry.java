/*
 * Four static raw-type maps shared across the process; the abstract class declares no methods.
 */
package app.model;

import java.util.HashMap;
import java.util.TreeMap;

public abstract class Registry {

	public static final TreeMap sortedIndex = new TreeMap();

	public static final HashMap byId = new HashMap();

	public static final HashMap byName = new HashMap();

	public static final HashMap cache = new HashMap();

}
