/*
 * Kinds of profile action; UNKNOWN is the type the id-only ContainerAction record uses.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

public enum CvcqlAction$Type
{
	UNKNOWN,
	JOURNEY,
	CALENDAR,
	WOO
}
