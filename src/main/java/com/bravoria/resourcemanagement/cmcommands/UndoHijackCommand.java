/*
 * Offers the undo-hijack action on a selection of resources and carries it out through a
 * CMOperations receiver. queryStatus enables the action only when at least one selected unit is
 * both connected to a model and hijacked. execute then asks the receiver to undo the hijack and
 * has the receiver's add-in refresh the status of the same units. execute and getCommandReceiver
 * both use the receiver stored by setCommandReceiver.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.IFilter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

/**
 * Undoes the hijack of controlled files.
 *
 */
public class UndoHijackCommand extends Command
{
   /**
    * Assigned only by setCommandReceiver in this class; execute and getCommandReceiver read it.
    */
   private CMOperations m_receiver;

   public UndoHijackCommand( CMOperations aReceiver,
                             int              aGroup )
   {
      super( aGroup, aReceiver );
      setImageFile( "undo_hijack" );
      m_menuText = new String( ResourceClass.GetResourceString( "IDS_UNDO_HIJACK_MNU" ) );
      m_buttonText = new String( ResourceClass.GetResourceString( "IDS_UNDO_HIJACK_BTN" ) );
      m_promptText = new String( ResourceClass.GetResourceString( "IDS_UNDO_HIJACK_PROMPT" ) );
      setIsSaveEnabled( true );
   }

   /**
    * Execute based on current selection.
    *
    * @param models The current resources.
    */
   public void execute( UnitStatusCache models )
   {
      // A null selection is traced and ignored, so neither the undo nor the following status
      // update runs.
      if ( models == null )
      {
         ClearCasePlugin.logTraceOptional( "Execute called with nothing selected.", 3, false, null );
         return;
      }

      /** Do the work. */
      m_receiver.undoHijack( models );

      // Update the status of the resource(s).
      m_receiver.getAddin().updateStatus( models, RSCMService.UPDATE_UNITS );
   }

   public int queryStatus( UnitStatusCache models )
   {
      // 0 = hidden, 4 = enabled
      int status = 0;

      if ((models == null)
         )
      {
         return( status );
      }

      // Obtain a vector of selected resources
      Vector units = models.getAllUnits();

      if (units.size() > 0)
      {
         // ATLEASTONE means one matching unit is enough: of two selected units where only one is
         // hijacked and model-connected, the action is still enabled. An empty vector skips this
         // check and leaves the action hidden.
         if (CMUnitUtil.hasUnitsLike(units, new IFilter()
         {
            public boolean filter(Object aUnit)
            {
               if ( CMUnitUtil.Filters.ModelConnected.filter(aUnit) &&
                    CMUnitUtil.Filters.Hijacked.filter(aUnit) )
               {
                  return true;
               }
               else return false;
            }
         }, CMUnitUtil.FilterType.ATLEASTONE, false, false) )
         {
            status = ICMConstants.RS_ENABLED;
         }
      }

      return( status );
   }

   public ICMCommandReceiver getCommandReceiver()
   {
      return m_receiver;
   }

   public void setCommandReceiver( ICMCommandReceiver cmd )
   {
      // The cast throws ClassCastException if the receiver is not a CMOperations.
      m_receiver = (CMOperations) cmd;
   }

   public String getOp()
   {
      return( ICMConstants.RS_OP_UNDOHIJACK );
   }
}
