package utils;

import java.util.Arrays;

/**
 * An int[] usable as a HashMap key: two CheckedArrays are equal when their arrays hold the same
 * values.
 */
public class CheckedArray {
	private final int[] array;

	public CheckedArray(int[] array) {
		this.array = array;
	}

	public int[] getArray() {
		return array;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CheckedArray && Arrays.equals(array, ((CheckedArray) o).array);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(array);
	}
}
