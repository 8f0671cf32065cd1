package com.bravoria.resourcemanagement.cmservices;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * queryStatus and execute both act on whatever is currently selected in the given window.
 * ICMService.setCurrentSelection is called before each menu is shown, so that selection is already
 * set up when these run.
 */
public interface ICMCommand
{
   /**
    * Returns the text that would appear on a menu item or button for this command
    */
   public String getMenuText();
   /**
    * Returns the text that would appear on a prompt for this command
    */
   public String getPromptText();
   /**
    * Returns the text that would appear on a toolbar icon for this command
    */
   public String getButtonText();
   /**
    * Returns the file name of the icon image
    */
   public String getImageFile();
   /**
    * Checks the status of the current selection with respect to the command
    */
   public int queryStatus(IWorkbenchWindow window);
   /**
    * Executes the command on the current selection
    */
   public void execute(IWorkbenchWindow window);
   /**
    * Gets the group for this command
    */
   public int getGroup();
}
