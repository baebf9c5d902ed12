package krc.util;

/**
 * An IntArrays provides static methods to operate on the arrays of primitive int values
 */
public class IntArrays {
	/**
	 * Returns the index of the first occurrence of the specified value in the specified array.
	 * @param array
	 * @param value
	 * @return the index of the first occurrence of the specified value, or -1 if this array does not contain this value
	 */
	public static int indexOf(int[] array, int value) {
		// A null array throws NullPointerException; an empty array returns -1.
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}
}
