/*
 * Holds one global, mutable boolean flag that starts as true.
 */
package com.belrovia.cache;

public class Cache {
	public static boolean check = true;
}
