/*
 * Mutable holder of an index and an object value; toString prints both.
 */
package com.util.collect.cursor;

public final class IndexValueCursor {
	
		public int index;
		
		public Object value;
		
		@Override
		public String toString() {
			return "[cursor, index: " + index + ", value: " + value + "]";
		}
		
}
