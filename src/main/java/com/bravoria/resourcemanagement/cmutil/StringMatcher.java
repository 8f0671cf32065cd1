package com.bravoria.resourcemanagement.cmutil;

/**
 * Wildcard matcher ('*' and '?') of Team ignore patterns; the matching is Team's own.
 */
public class StringMatcher extends org.eclipse.team.internal.core.StringMatcher
{
	public StringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards)
	{
		super(pattern, ignoreCase, ignoreWildCards);
	}
}
