/*
 * Holds one shared ConstructorToken built with the byte 0.
 */
package com.fennora.faridlatrach;

final class Defaults2
{
	public static final ConstructorToken defaults = new ConstructorToken((byte) 0);

}
