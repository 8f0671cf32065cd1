/*
 * Shows the ClearCase version tree for a selected resource through an ICMClearCase receiver.
 * queryStatus enables the command only when exactly one selected unit is under control. execute
 * looks at the first selected unit and passes its fully qualified name when it is controlled;
 * otherwise it opens the version tree with no file.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

/**
 * Displays the version history of a resource in graphical form.
 */
public class VersionTree extends Command
{
   private ICMClearCase m_receiver;

   public VersionTree( ICMClearCase aClearCase,
                       int           aGroup )
   {
      super( aGroup, aClearCase );
      setImageFile( "cc_versiontree" );
      m_menuText = new String( ResourceClass.GetResourceString("IDS_VERSIONTREE_MNU") );
      m_buttonText = new String( ResourceClass.GetResourceString("IDS_VERSIONTREE_BTN") );
      m_promptText = new String( ResourceClass.GetResourceString("IDS_VERSIONTREE_PROMPT") );
   }

   public void execute( UnitStatusCache models )
   {
      // A null selection returns without opening anything. An empty or uncontrolled selection
      // instead falls through to versionTree(null).
      if ( models == null )
      {
         ClearCasePlugin.logTraceOptional("Execute called with nothing selected.", 3, false, null);
         return;
      }

      Vector units = models.getAllUnits();
      if ( units.size() > 0 )
      {
         // Only the first unit is used; any further selected units are ignored.
         CMUnit unit = (CMUnit) units.elementAt(0);
         if ( unit.isControlled( false ) )
         {
            m_receiver.versionTree( unit.getFullyQualifiedName() );
            return;
         }
      }

      // Otherwise open the version tree without a file.
      m_receiver.versionTree( null );
   }

   public int queryStatus( UnitStatusCache models )
   {
      // 0 = hidden, 4 = enabled
      int status = 0;
      if ( models == null )
      {
         return( status );
      }

      Vector units = models.getAllUnits();

      CMUnit unit = null;

      // Selections of zero or several units stay hidden even when every unit is controlled; for
      // example, two controlled files give 0.
      if( units.size() == 1 )
      {
         unit = (CMUnit) units.elementAt(0);
         if ( unit.isControlled( false ) )
         {
            status = ICMConstants.RS_ENABLED;
         }
      }

      return( status );
   }

   public void setCommandReceiver( ICMCommandReceiver aReceiver )
   {
      // The cast throws ClassCastException if the receiver is not an ICMClearCase.
      m_receiver = (ICMClearCase) aReceiver;
   }

   public ICMCommandReceiver getCommandReceiver()
   {
      return( m_receiver );
   }

   public String getOp()
   {
      return( ICMConstants.RS_OP_VERSIONTREE );
   }
}
