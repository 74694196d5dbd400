/*
 * Holds values in a synchronized map and forwards every put to the native bridge so the native
 * side sees the change. Typed getters look the key up once and return the caller's default for a
 * missing key or a value of another type, so a wrong type never throws.
 */
package com.galvera.Galvera.core;

import com.galvera.Galvera.communication.GalveraNativeBridge;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Java side of the key/value store shared with native code. Every put is passed on through
 * GalveraNativeBridge.storeKeyChangedEvent, which informs native code and the key listeners.
 * Typed getters return the stored value when it has the asked type, else the default.
 */
public final class KeyValueStore
{
	/**
	 * Public, and synchronized per call only; writing to this map directly skips the notification
	 * that put sends.
	 */
	public final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

	public void put(String key, Object value)
	{
		values.put(key, value);
		// The map is updated before the bridge is told, so a read of this map during the
		// notification sees the new value.
		GalveraNativeBridge.storeKeyChangedEvent(key, value);
	}

	private <T> T typed(String key, Class<T> type, T defaultValue)
	{
		Object value = values.get(key);
		// A missing key or a null value fails isInstance, so both yield the default; a Boolean
		// stored under a key read as String also gives the default.
		return type.isInstance(value) ? type.cast(value) : defaultValue;
	}

	public boolean get(String key, boolean defaultValue)
	{
		return typed(key, Boolean.class, defaultValue);
	}

	public int get(String key, int defaultValue)
	{
		Object value = values.get(key);
		// Any Number converts, so a stored Double or Long is narrowed: 3.9 becomes 3, and a long
		// above Integer.MAX_VALUE wraps.
		return value instanceof Number ? ((Number) value).intValue() : defaultValue;
	}

	public long get(String key, long defaultValue)
	{
		Object value = values.get(key);
		return value instanceof Number ? ((Number) value).longValue() : defaultValue;
	}

	public float get(String key, float defaultValue)
	{
		Object value = values.get(key);
		return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
	}

	public String get(String key, String defaultValue)
	{
		return typed(key, String.class, defaultValue);
	}

	public ByteBuffer get(String key, ByteBuffer defaultValue)
	{
		return typed(key, ByteBuffer.class, defaultValue);
	}

	public boolean[] get(String key, boolean[] defaultValue)
	{
		return typed(key, boolean[].class, defaultValue);
	}

	public int[] get(String key, int[] defaultValue)
	{
		return typed(key, int[].class, defaultValue);
	}

	public long[] get(String key, long[] defaultValue)
	{
		return typed(key, long[].class, defaultValue);
	}

	public float[] get(String key, float[] defaultValue)
	{
		return typed(key, float[].class, defaultValue);
	}

	public String[] get(String key, String[] defaultValue)
	{
		return typed(key, String[].class, defaultValue);
	}

	public Object[] get(String key, Object[] defaultValue)
	{
		// A String[] matches as an Object[], but primitive arrays such as int[] do not and give
		// the default.
		return typed(key, Object[].class, defaultValue);
	}

	public Object getObject(String key, Object defaultValue)
	{
		// Unlike the typed getters, a key stored with null returns null rather than the default.
		return values.containsKey(key) ? values.get(key) : defaultValue;
	}
}
