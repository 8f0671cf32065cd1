/*
 * Numbers the command kinds from -1 to 11 and maps each number to a fixed English display name.
 * The constants are plain ints, so getCommandName is the only place that turns a code back into
 * text, and any int, valid or not, yields a name.
 */
package com.bravoria.resourcemanagement.cmcommands;

public class CommandTypes {
    
    /**
     * Enumeration of the command types
      */
    public static final int  CMD_NONE               =  -1;
    public static final int  CMD_GET                =   0;
    public static final int  CMD_CHECKOUT           =   1;
    public static final int  CMD_CHECKIN            =   2;
    public static final int  CMD_UNCHECKOUT         =   3;
    public static final int  CMD_ADD                =   4;
    public static final int  CMD_REMOVE             =   5;
    public static final int  CMD_DIFF               =   6;
    public static final int  CMD_HISTORY            =   7;
    public static final int  CMD_RENAME             =   8;
    public static final int  CMD_PROPERTIES         =   9;
    public static final int  CMD_OPTIONS            =  10;
    public static final int  CMD_REFRESHSTATUS      =  11;
    /**
     * SIZE is one past the highest code, 12 for codes 0 to 11; CMD_NONE (-1) lies outside that
     * range.
     */
    public static final int  SIZE                   =  12;
    
    /**
     * @return name of a given command type
     */
    public static final String getCommandName(int commandType ){
    		// Every branch, default included, assigns name, so it is always set at the return.
    		String name;
    		switch( commandType ){
			case CMD_NONE:
					// Each call builds a new String, so callers should compare results with equals
					// rather than ==.
					name = new String("None");
					break;
			case CMD_GET:
					name = new String("Get");
					break;
			case CMD_CHECKOUT:
					name = new String("Check Out");
					break;    	
			case CMD_CHECKIN:
					name = new String("Check In");
					break;        		
			case CMD_UNCHECKOUT:
    					name = new String("Undo Check Out");
    					break;
	    	case CMD_ADD:
    					name = new String("Add");
    					break;        
    	   	case CMD_REMOVE:
    					name = new String("Remove");
    					break;         
    		case CMD_DIFF:
        				name = new String("Show Differences");
        				break;         
    	   	case CMD_HISTORY:
        				name = new String("History");
        				break;        	    		    		      		
    	   	case CMD_RENAME:
        				name = new String("Rename");
        				break;         
    	   	case CMD_PROPERTIES:
        				name = new String("Properties");
        				break;         
    	   	case CMD_OPTIONS:
        				name = new String("Options");
        				break;    
    	   	case     CMD_REFRESHSTATUS:
    		   			name = new String("Refresh Status");
    		   			break;
    			// Codes with no case, such as 12 or -5, give "None", the same as CMD_NONE.
    			default:
    				name = new String("None");
    				break;
    		}
    		return name;
    }
 }
