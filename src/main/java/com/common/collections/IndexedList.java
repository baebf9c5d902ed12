package com.common.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Growable list read by index, as BufferPool cycles through its items.
 */
public class IndexedList {

	private final List items;

	public IndexedList(int initialCapacity) {
		this.items = new ArrayList(initialCapacity);
	}

	public void add(Object item) {
		items.add(item);
	}

	/**
	 * Throws IndexOutOfBoundsException when index is below 0 or not below size().
	 */
	public Object get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}
}
