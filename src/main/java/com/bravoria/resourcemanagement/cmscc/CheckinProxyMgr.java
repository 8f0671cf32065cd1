/*
 * A singleton that collects CheckinProxy objects and checks them in. When the workbench is closed,
 * doCheckin checks in the files that need no merge and passes the rest straight to
 * MultipleCheckin. Otherwise it appends them to a shared list and starts a new handler thread,
 * which it records as the current one. Each handler checks in the proxies that need no merge, and
 * only the thread still recorded as current takes the remainder for MultipleCheckin, so a later
 * doCheckin supersedes earlier threads.
 */
package com.bravoria.resourcemanagement.cmscc;

import java.util.ArrayList;

public class CheckinProxyMgr implements Runnable
{
	private static CheckinProxyMgr instance = new CheckinProxyMgr();

	private ArrayList       checkinProxies;
	private Thread          handlerThread;
	
	boolean isMultipleCheckin;
	
	private CheckinProxyMgr()
	{
		checkinProxies = new ArrayList();
	}
	
	public static CheckinProxyMgr getInstance()
	{
		return instance;
	}
	
	public static void beginCheckinNotification()
	{
		synchronized(instance)
		{
			instance.handlerThread = null;
		}
	}
	
	public static void doCheckin(CheckinProxy[] proxies, boolean isMultipleCheckin)	
	{
		Thread t = null;

		if(ProxyUtil.isWorkbenchClosed())
		{
			ArrayList list = new ArrayList();
		
	        for (int i = 0; i < proxies.length; i++)
	        {
	            if (!proxies[i].doCheckinWithoutMerge())
				{
	            	list.add(proxies[i]);
				}
	        }
	        
	        if(list.size() == 0)
	        	return;
	        
	        CheckinProxy[] requireMergeProxies;
	        
	        if(list.size() == proxies.length)
	        {
	        	requireMergeProxies = proxies;
	        }
	        else
	        {
	        	requireMergeProxies = (CheckinProxy[])list.toArray(new CheckinProxy[list.size()]);
	        }
	 
	        MultipleCheckin mutiCheckin = new MultipleCheckin(requireMergeProxies, isMultipleCheckin);
            mutiCheckin.execute();
		}
		else
		{
			synchronized(instance)
			{
				if(proxies != null)
				{
					for(int i = 0; i < proxies.length; i++)
						instance.checkinProxies.add(proxies[i]);
				}
				
				if(instance.checkinProxies.size() > 0)
				{
					// Multiple mode applies when the caller asks for it or more than one proxy is
					// queued. For example, one new proxy added to a list that already holds one
					// gives two, so true.
					if(isMultipleCheckin || instance.checkinProxies.size() > 1)
						instance.isMultipleCheckin = true;
					else
						instance.isMultipleCheckin = false;
						
					t =  new Thread(instance, "ClearCase CheckinProxyMgr");
					instance.handlerThread = t;
				}
			}
			
			if(t != null)
				t.start();
		}
	}

	public void run()
	{
		try
		{
			Thread.yield();
			// The queue is shared with doCheckin and other handler threads, so it is worked
			// through under the lock.
			synchronized(this)
			{
			// The index advances only when a proxy stays; a removal shifts the next element into
			// position i.
			for(int i=0;i < checkinProxies.size();)
			{
				Thread.yield();
		        CheckinProxy proxy = (CheckinProxy) checkinProxies.get(i);
	            if (proxy.doCheckinWithoutMerge())
	            {
	            	checkinProxies.remove(proxy);
	            }
	            else
	            {
	            	i++;
            	}
			}
			}
				
			CheckinProxy[] requireMergeProxies = null;
				
			synchronized(this)
			{
				// A thread replaced by a newer doCheckin, or one whose field was cleared by
				// beginCheckinNotification, leaves the list untouched. The remaining proxies then
				// wait for the next handler.
				if(handlerThread == Thread.currentThread())
				{
    				requireMergeProxies = new CheckinProxy[checkinProxies.size()];
	    			checkinProxies.toArray(requireMergeProxies);
		    		checkinProxies = new ArrayList();
			    	handlerThread = null;
			    }
			}
						
			if(requireMergeProxies != null && requireMergeProxies.length > 0)
			{
                MultipleCheckin mutiCheckin = new MultipleCheckin(requireMergeProxies, isMultipleCheckin);
                mutiCheckin.execute();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
