package com.jaldevio.cough;

import java.util.Objects;

final class ObjectUtils
{
	private ObjectUtils() {}

	/**
	 * Null-safe equals: two nulls are equal.
	 */
	static boolean equal(Object a, Object b)
	{
		return Objects.equals(a, b);
	}
}
