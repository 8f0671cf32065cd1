package com.bravoria.resourcemanagement.cmcommands;

import java.util.Vector;

/**
 * 
 * This is an interface to be implemented by all clients of CMCommands so that
 * they may be notified of the results of the execution of their commands.
 * 
 */

public interface ICMCommandReceiver
{

    /*
     * This gets the ID for this ICMCommandReceiver
     */
    String getId();

    /*
     * This method is called by a cmCommand after the cmCommand has finished
     * executing.
     * 
     * @param units the units in which the modifications have taken place
     */
    void notifyContentChange(Vector units);

}
