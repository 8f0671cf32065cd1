package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.clearcase.ClearCasePlugin;

import java.util.Hashtable;

/**
 * Contains the information for a particular provider.
 */
public class ProviderInfo implements Cloneable
{
    private String m_name;
    private String m_library;
    private String m_userName;
    private String m_project;
    private String m_localDir;
    private String m_database;
    private Hashtable commandOptions;  // Hashtable of CommandOptions


    /**
     * Holds the options of a single command, keyed by the command id in
     * the commandOptions table.
     */

    public class CommandOptions  {
	public int m_pOptions[];
	public int m_lastCmdOptions;
    
	public CommandOptions() {
	    // A single zeroed slot. This array itself is what getCommandOptions(int) hands out.
	    m_pOptions = new int[1];
	    m_lastCmdOptions = -1;
	}
    }
    
    
    /**
     * Constructor
     */
    public ProviderInfo()
    {
	commandOptions = new Hashtable();
	// Fields start as empty strings rather than null, so compareTo, getShortName and toString work
	// on a freshly built object.
	m_name = new String();
	m_library = new String();
	m_userName = new String();
	m_project = new String();
	m_localDir = new String();
	m_database = new String();
    }

    
    /**
     * <code>clone</code>
     * clone the object
     */
    public Object clone(){
	ProviderInfo info = null;
	try {
	    info = (ProviderInfo) super.clone();
	    info.setName(this.getName());
	    info.setDatabase(this.getDatabase());
	    info.setUserName(this.getUserName());
	    info.setLocalDir(this.getLocalDir());
	    info.setProject(this.getProject());
	    info.setLibrary(this.getLibrary());
	    // The clone gets this same Hashtable, not a copy. Command options read or changed through
	    // either object are shared by both.
	    info.setCommandOptions(this.getCommandOptions());
	} catch (CloneNotSupportedException e){
            ClearCasePlugin.logError(e.getMessage(), e);
	    // this class implements Cloneable, so this is not expected to happen
	    return null;
	}
	return info;
    }
    
    /**
     * True only when all six string fields match. Command options are not compared.
     */
    public boolean compareTo(ProviderInfo info){
	if ( (m_name.compareTo(info.getName()) == 0) &&
	     (m_library.compareTo(info.getLibrary()) == 0) &&
	     (m_userName.compareTo(info.getUserName()) == 0) &&
	     (m_project.compareTo(info.getProject()) == 0) &&
	     (m_localDir.compareTo(info.getLocalDir()) == 0) &&
	     (m_database.compareTo(info.getDatabase()) == 0)) {
	    return true;
	} else {
	    return false;
	}
    }
    
    
    // get the commandoptions (hashtable)
    public Hashtable getCommandOptions() {
	return commandOptions;
    }
    
    
    /**
     * The first request for a command creates and stores an entry, so this getter also adds to the
     * table. The returned array is the stored one, so writing into it changes the kept options.
     */
    public int[] getCommandOptions(int command) {
		boolean returnCode = commandOptions.containsKey(new Integer(command));
		if (returnCode) {
			CommandOptions existingCommand = (CommandOptions)
					commandOptions.get(new Integer(command));
			return existingCommand.m_pOptions;
		} else {
			CommandOptions newCommand = new CommandOptions();

		commandOptions.put(new Integer(command), newCommand);

		CommandOptions existingCommand = (CommandOptions)
				commandOptions.get(new Integer(command));
			return existingCommand.m_pOptions;
		}
    }
    
    
    
    
    
    /**
     * <code>getDatabase</code>
     * get the database for this provider
     */
    public String getDatabase()
    {
	return m_database;
    }

    
    /**
     * <code>getLibrary</code>
     * get the path to the provider dll
     */
    public String getLibrary()
    {
	return m_library;
    }
    
    
    /**
     * <code>getLocalDir</code>
     * get the base or root dir for the provider's local dir / file system
     */
    public String getLocalDir()
    {
	return m_localDir;
    }
    
    
    /**
     * <code>getName</code>
     * get the full name of of the provider.
     */
    public String getName()
    {
	return m_name;
    }
    
    
    /**
     * <code>getProject</code>
     * get the project of this provider.
     */
    public String getProject() {
	return m_project;
    }
    
    
    /**
     * <code>getShortName</code>
     * based on the full name, get the short name: the characters
     * after the first colon, or the whole name if there is none.
     */
    public String getShortName() {
	// With no colon, indexOf gives -1 and the substring starts at 0, so the whole name is
	// returned. For example, "ClearCase" stays "ClearCase", while "a:b:c" gives "b:c".
	return m_name.substring(m_name.indexOf(":")+1, m_name.length());
    }
    
    public String getUserName()
    {
	return m_userName;
    }
    
    
    /* Setting methods */
    
    public void setCommandOptions(Hashtable newCommandOptions) {
	// Keeps the given table itself, so later changes made through the caller's reference show
	// here.
	commandOptions = newCommandOptions;
    }
    
    
    public void setDatabase(String database)
    {
	m_database = database;
    }
    
    
    public void setLibrary(String library)
    {
	m_library = library;
    }
    
    
    public void setLocalDir(String localDir)
    {
	m_localDir = localDir;
    }
    
    
    public void setName(String name)
    {
	m_name = name;
    }
    
    public void setProject(String project)
    {
	m_project = project;
    }
    
    
    public void setUserName(String userName)
    {
	m_userName = userName;
    }
    
    
    public String toString() 
    {
	return new StringBuffer("Name = ").append(m_name).append(" ").append(
	    "Library = ").append(m_library).append(" ").append(
		"User = ").append(m_userName).append(" ").append(
		    "Project = ").append(m_project).append(" ").append(
			"LocalDir = ").append(m_localDir).append(" ").append(
			    "Database = ").append(m_database).toString();
	    }
}
