package com.bravoria.resourcemanagement.cmservices;

/**
 * Operation flags passed among the resources of a CM operation; converters skip them.
 */
public class CMOpFlags
{
}
