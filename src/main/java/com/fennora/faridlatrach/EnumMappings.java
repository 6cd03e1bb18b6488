/*
 * Declares an empty package-private final class with no members.
 */
package com.fennora.faridlatrach;

final class EnumMappings
{
}
