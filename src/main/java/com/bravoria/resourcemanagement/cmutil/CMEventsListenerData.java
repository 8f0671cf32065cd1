/*
 * Pairs an events listener with a bit mask of the event flags it wants, so a caller can test each
 * event flag with isInterested before notifying that listener.
 */
package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.resourcemanagement.cmservices.ICMEventsListener;

public class CMEventsListenerData 
{
	private int eventMask = 0;
	private ICMEventsListener listener = null;
	
	public CMEventsListenerData(ICMEventsListener listener, int eventMaskFlags) 
	{
		setListener(listener);
		setEventMask(eventMaskFlags);
	}
	
	/**
	 * Two entries are equal only when their masks match exactly and the listeners are equal by the
	 * listener's own equals.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CMEventsListenerData))
		{
			return false;
		}
		
		CMEventsListenerData listenerData = (CMEventsListenerData)obj;
		
		if (listenerData.getEventMask() != getEventMask())
		{
			return false;
		}
		
		if (!listenerData.getListener().equals(getListener()))
		{
			return false;
		}
		
		return true;
	}

	public int getEventMask() 
	{
		return eventMask;
	}

	public ICMEventsListener getListener() 
	{
		return listener;
	}
	
	/**
	 * True when the flag shares any bit with the mask; with mask 0x5, flag 0x4 gives 4 and true,
	 * while flag 0x2 gives 0 and false.
	 */
	public boolean isInterested(int eventFlag)
	{
		if ( (eventFlag & eventMask) != 0)
		{
			return true;
		}
		
		return false;
	}

	public void setEventMask(int newEventMask) 
	{
		this.eventMask = newEventMask;
	}

	public void setListener(ICMEventsListener newListener) 
	{
		this.listener = newListener;
	}
	
}
