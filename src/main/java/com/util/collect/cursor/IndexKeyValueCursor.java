/*
 * Mutable holder of an index, an int key and an object value; toString prints all three.
 */
package com.util.collect.cursor;

public final class IndexKeyValueCursor {
	
		public int index;
		
		public int key;
		
		public Object value;
		
		@Override
		public String toString() {
			return "[cursor, index: " + index + ", key: " + key + ", value: " + value + "]";
		}
		
}
