package com.squareup.a;

/**
 * Stand-in for the event bus the application holds: its one shared instance, a.
 */
public class a
{
	public static final a a = new a();
}
