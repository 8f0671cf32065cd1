package com.bravoria.resourcemanagement.cmutil;

/**
 * Answers whether an object matches.
 */
public interface IFilter
{
	boolean filter(Object o);
}
