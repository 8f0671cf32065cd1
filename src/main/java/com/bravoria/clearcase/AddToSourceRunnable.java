/*
 * Runs an add-to-source job by handing its cache, comment and keep-checked-out flag to the
 * service's CM operations.
 */
package com.bravoria.clearcase;

class AddToSourceRunnable implements Runnable
{
   private final RSCMService.AddToSourceJob job;
   
   AddToSourceRunnable(RSCMService.AddToSourceJob job)
   {
      this.job = job;
   }
   
   public void run( )
   {
      job.outer.getCmOperations( ).add( job.cache, job.comment,
         job.keepCheckedOut );
   }
}
