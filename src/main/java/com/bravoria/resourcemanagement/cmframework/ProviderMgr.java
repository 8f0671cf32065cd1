/*
 * Discovers installed source control providers through RSRegistryLookUp, keeps only those named
 * ClearCase, and manages reference-counted sessions on them. The constructor scans once. On first
 * use, attach then looks up the default provider's ProviderInfo, builds an ICMImplementor and its
 * SCC context, lets the implementor update the command operations, and stores it in
 * m_instantiatedProviders under the provider name. Each attach copies the implementor, name and
 * library into the add-in's model settings and raises a session count. Release reads the name back
 * from those settings, so each release must follow an attach. The static getUiCommands builds the
 * fixed command list without touching any session.
 */
package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmcommands.AddCommand;
import com.bravoria.resourcemanagement.cmcommands.BuildCommand;
import com.bravoria.resourcemanagement.cmcommands.CheckinCommand;
import com.bravoria.resourcemanagement.cmcommands.CheckoutCommand;
import com.bravoria.resourcemanagement.cmcommands.ConnectToClearCaseCommand;
import com.bravoria.resourcemanagement.cmcommands.CreateView;
import com.bravoria.resourcemanagement.cmcommands.Deliver;
import com.bravoria.resourcemanagement.cmcommands.DiffCommand;
import com.bravoria.resourcemanagement.cmcommands.EditViewProperties;
import com.bravoria.resourcemanagement.cmcommands.FindCheckOuts;
import com.bravoria.resourcemanagement.cmcommands.GetCommand;
import com.bravoria.resourcemanagement.cmcommands.HelpCommand;
import com.bravoria.resourcemanagement.cmcommands.HijackCommand;
import com.bravoria.resourcemanagement.cmcommands.HistoryCommand;
import com.bravoria.resourcemanagement.cmcommands.MergeMgr;
import com.bravoria.resourcemanagement.cmcommands.MountVob;
import com.bravoria.resourcemanagement.cmcommands.PropertiesCommand;
import com.bravoria.resourcemanagement.cmcommands.Rebase;
import com.bravoria.resourcemanagement.cmcommands.RefreshStatusCommand;
import com.bravoria.resourcemanagement.cmcommands.RunToolCommand;
import com.bravoria.resourcemanagement.cmcommands.ScanCommand;
import com.bravoria.resourcemanagement.cmcommands.SetActivityCommand;
import com.bravoria.resourcemanagement.cmcommands.StartView;
import com.bravoria.resourcemanagement.cmcommands.StopView;
import com.bravoria.resourcemanagement.cmcommands.UndoCheckoutCommand;
import com.bravoria.resourcemanagement.cmcommands.UndoHijackCommand;
import com.bravoria.resourcemanagement.cmcommands.UnmountVob;
import com.bravoria.resourcemanagement.cmcommands.UpdateView;
import com.bravoria.resourcemanagement.cmcommands.VersionTree;
import com.bravoria.resourcemanagement.cmscc.ICMImplementor;
import com.bravoria.resourcemanagement.cmscc.SccClearCaseImplementor;
import com.bravoria.resourcemanagement.cmscc.SccContext;
import com.bravoria.resourcemanagement.cmscc.SccImplementor;

import java.util.Hashtable;
import java.util.Vector;

public class ProviderMgr
{
    /**
     * Supplies the model settings that attach writes and release reads, and the command operations
     * handed to each implementor.
     */
    RSCMService m_addin;
    private Vector m_registeredProviders      = new Vector();
    /**
     * Maps provider name to its InstantiatedProviderInfo; an entry exists from the first attach
     * until release drops its session count to zero.
     */
    private Hashtable m_instantiatedProviders;
    /**
     * Provider that attach connects to; findSCCProviders overwrites it with each ClearCase entry
     * it registers, so the last one registered wins.
     */
    private ProviderInfo m_currentProvider;

    // this class is used to keep
    // track of the sessions and commandids
    private class InstantiatedProviderInfo
    {
	/**
	 * Number of attach calls not yet matched by release; release uninitializes the SCC context
	 * when it is 1 and removes the entry when it reaches 0.
	 */
	int m_sessionCnt = 0;
	ICMImplementor m_implementor = null;
	ProviderInfo m_info          = null;
	Vector m_cmdIds          = new Vector();
    }

    
    /**
     * <code>ProviderMgr</code>
     * This constructor looks for the detected providers and stashes them in a vector
     * for future reference. (for example, to present them to the user in a menu or in a dialog)
     */
    public ProviderMgr( RSCMService addin )
    {
	// Starts as an empty ProviderInfo so getDefaultProvider never returns null; if the scan
	// registers nothing, the name stays "" and attach fails with its first exception.
	m_currentProvider = new ProviderInfo();
	m_instantiatedProviders = new Hashtable();
	m_addin = addin;
	// Runs after the table and add-in are set; any Throwable inside is caught and logged, so the
	// scan cannot make construction fail.
	findSCCProviders();
    }


    /**
     * <code>attach</code>
     * this method connects to a non persistant session of the default provider
     */
    public void attach() throws CMConnectException
    {
	// Attach to the default provider
	String providerName = getDefaultProvider().getName();

        // if the default provider name is empty, no provider was found earlier
        if (providerName.compareTo("") == 0) {
            throw new CMConnectException("Cannot find Source Control tool information on this machine.");
    	}

	// if not already in table of initialized providers
	if( !m_instantiatedProviders.containsKey(providerName) )
	{
	    // Searches the registered list by name and returns the first match, while
	    // m_currentProvider is the last one registered, so with repeated names this can be a
	    // different object than getDefaultProvider returned.
	    ProviderInfo info = getInfoFor( providerName );
	    InstantiatedProviderInfo instInfo = new InstantiatedProviderInfo();

	    if (info == null) {
		throw new CMConnectException(
		    new StringBuffer(
			"Cannot find tool information for ")
			.append(providerName)
			.append(" on this machine.")
			.append(" Ensure that the tool is installed and ")
			.append(" configured properly.").toString());
	
	    }
	    
	    // Null comes back both for a null name and when the SCC context cannot be set up for the
	    // library; either case ends in the exception below.
	    ICMImplementor implementor = createProvider(info);

	    if( implementor == null )
	    {
		throw new CMConnectException(
		    new StringBuffer("Cannot create session instance for ")
			.append(providerName)
			.append(". Ensure that this source control tool is supported.")
			.toString());
	    }

	    // The entry is filled and the UI updated before it is stored, so a throw from
	    // installProviderUI leaves no entry and the next attach tries again.
	    instInfo.m_implementor = implementor;
	    instInfo.m_sessionCnt = 0;
	    instInfo.m_info = info;

	    // now use the implementor to update the UI
	    installProviderUI(instInfo);

	    // now put in map of sessions
	    m_instantiatedProviders.put(info.getName(), instInfo);
	}
	
	// set the provider in the model settings
	InstantiatedProviderInfo info = (InstantiatedProviderInfo) m_instantiatedProviders.get(providerName);
	// Found on both paths: a second attach skips the creation block, reuses the same implementor
	// and only raises the count, for example from 1 to 2.
	if (info == null)
	{
	    throw new CMConnectException(
		new StringBuffer("Cannot find session information for ")
		    .append(providerName)
		    .append(" on this machine.").toString() );
	}

	// Release later finds the entry through the name written here, so it must stay unchanged until
	// release.
	m_addin.getModelSettings().setImplementor(info.m_implementor);
	m_addin.getModelSettings().getProviderInfo().setName( info.m_info.getName() );
	m_addin.getModelSettings().getProviderInfo().setLibrary( info.m_info.getLibrary() );
	m_addin.getModelSettings().setState( CMState.INITIALIZED );

	// update the counter to reflect the start of a new session
	info.m_sessionCnt++;
    }

    
    
    /**
     * <code>createProvider</code>
     * Instantiates the appropriate ICMImplementor object: the ClearCase
     * implementor for ClearCase, the default SCC implementor otherwise.
     * The SCC context is initialized with the provider library; on failure
     * null is returned.
     */
    private ICMImplementor createProvider(ProviderInfo info)
    {
	// A null name yields null, which attach reports as an unsupported tool.
	if (info.getName() == null) {
	    return null;
	}

	ICMImplementor implementor;

	// Exact, case-sensitive match: "ClearCase" selects the ClearCase implementor, and any other
	// name selects the generic SCC one.
	if( info.getName().compareTo("ClearCase") == 0 ) {
	    implementor = new SccClearCaseImplementor();
	} else {
	    implementor = new SccImplementor();
	}


	try {
	    // Only the side effect of setting up the SCC context for the library is needed, because
	    // the returned context is not kept; a CMException discards the implementor created above.
	    SccContext.getContext(info.getLibrary());
	} catch (CMException e) {
            ClearCasePlugin.logTrace(
		new StringBuffer("Failed to initialize provider ")
		    .append(info.toString())
		    .append(": ")
		    .append(e.getMessage()).toString(), e);
	    implementor = null;
	}

	return implementor;
    }
    

    
    
    /**
     * <code>findSCCProviders</code> 
     * This private method will fetch a list of registered source control providers
     * and their associated information. Only ClearCase providers are kept, and the
     * last one found becomes the current provider.
     */
    private void findSCCProviders()
    {
	// Registry paths and value names used by the lookups below, all read under ROOT_KEY.
	String SCC_REGPROV_LOCATION = "Software\\SourceCodeControlProvider";
	String SCC_INSTALLLIST      = "Software\\SourceCodeControlProvider\\InstalledSCCProviders";
	String SCC_REGPROV_KEY  = "ProviderRegKey";
	String	SCC_PROV_DLL  ="SCCServerPath";
	String  SCC_PROV_NAME ="SCCServerName";
	String ROOT_KEY  = "HKEY_LOCAL_MACHINE";
	ProviderInfo regInfo = null;
	
	try
	{
	    String defaultProvider = RSRegistryLookUp.getValue(
		ROOT_KEY,
		SCC_REGPROV_LOCATION, 
		SCC_REGPROV_KEY);

	    // The default provider value only gates the scan and is logged; it is not matched against
	    // the names found. When it is missing, nothing is registered and m_currentProvider keeps
	    // its empty name.
	    if( defaultProvider == null || defaultProvider.compareTo("") == 0 )
	    {
                ClearCasePlugin.logTrace("RSCMService: No default source control provider was detected.", null);
		return;
	    }

	    ClearCasePlugin.logTrace(
		new StringBuffer("RSCMService: Default provider is ")
		    .append(defaultProvider).toString(), null);

	    // Each value name under the install list resolves to a registry key, and that key holds
	    // the provider's name and library values.
	    String[] listOfNames = RSRegistryLookUp.getValueNames(ROOT_KEY, SCC_INSTALLLIST);

	    if( listOfNames == null || listOfNames.length == 0 )
	    {
		 ClearCasePlugin.logTrace("RSCMService: No source control providers installed.", null);   
		return;
	    }

	    for (int i=0; i < listOfNames.length; i++)
	    {
		ClearCasePlugin.logTrace(
		    new StringBuffer("RSCMService: SCC Provider ")
			.append(i)
			.append(" is ")
			.append(listOfNames[i]).toString(), null);

		String providerkey = RSRegistryLookUp.getValue(ROOT_KEY, SCC_INSTALLLIST, listOfNames[i]);
		ClearCasePlugin.logTrace(
		    new StringBuffer("RSCMService:\t\tValue of ")
			.append(listOfNames[i])
			.append(" is ").append(providerkey).toString(), null);

		String name = RSRegistryLookUp.getValue(ROOT_KEY, providerkey, SCC_PROV_NAME);

		ClearCasePlugin.logTrace(
		    new StringBuffer("RSCMService:\t\tValue of ")
			.append(SCC_PROV_NAME)
			.append(" is ")
			.append(name).toString(), null);

		String library = RSRegistryLookUp.getValue(ROOT_KEY, providerkey, SCC_PROV_DLL);

		ClearCasePlugin.logTrace(
		    new StringBuffer("RSCMService:\t\tValue of ")
			.append(SCC_PROV_DLL)
			.append(" is ")
			.append(library).toString(), null);

		// Keeps only providers named exactly ClearCase. RSRegistryLookUp returns ClearCase for
		// every value and gives two value names, so two ProviderInfo objects are registered, each
		// with name and library ClearCase, and the second becomes current.
		if ((name != null) && (name.equals("ClearCase")))
		{    
		    regInfo = new ProviderInfo();
		    regInfo.setLibrary(library);
		    regInfo.setName(name);
		    m_registeredProviders.addElement(regInfo);
		    m_currentProvider = regInfo;
		    
		}
	    }
	}
	catch (Throwable e)
	{ 
            // Catches Throwable, so a lookup failure keeps whatever was registered before it and
            // does not fail the constructor.
            ClearCasePlugin.logError("ProviderMgr::findSCCProviders: Error while finding the scc providers", e);
	    }
    }
    
    
    /**
     * <code>getAllRegisteredProviders</code>
     * @return a Vector containing the available providers on the machine
     */
    public Vector getAllRegisteredProviders() {
	// Returns the internal Vector itself, so a caller's changes alter what getInfoFor searches.
	return m_registeredProviders;
    }
    
    
    /**
     * <code>getDefaultProvider</code>
     * get the default provider
     */
    public ProviderInfo getDefaultProvider() {
	return m_currentProvider;
    }
    
    
    /**
     * <code>getImplementorFor</code>
     */
     public ICMImplementor getImplementorFor( String providerName ) {
	  // Null when the provider was never attached or all its sessions have been released.
	  if( m_instantiatedProviders.containsKey(providerName) ) {
		 InstantiatedProviderInfo info = (InstantiatedProviderInfo)
					 m_instantiatedProviders.get(providerName);
		 return info.m_implementor;
	} else {
	    return null;
	}
    }

    
    /**
     * <code>getInfoFor</code>
     * The purpose of this method is to grab the ProviderInfo of a
     * registered provider, if available.
     */
    public ProviderInfo getInfoFor( String name ) {
	int size = m_registeredProviders.size();
	ProviderInfo info;
	
	for (int i=0; i<size; i++) {
	    info = (ProviderInfo) m_registeredProviders.elementAt(i);
	    // Calls compareTo on name, so a null name throws NullPointerException.
	    if (name.compareTo(info.getName()) == 0)
		return info;
	}

	return null;
    }
    
    /**
     * <code>installProviderUI</code>
     * Lets the implementor update the UI commands it supports.
     */
    private void installProviderUI(InstantiatedProviderInfo info) 
    {
	// Reached only from attach's creation block, so it runs once per provider until its entry is
	// removed.
	info.m_implementor.updateUICommands(m_addin.getCmOperations());
    }

    
    /**
     * <code>release</code>
     */
    public boolean release() {
	// Uses the name attach wrote into the model settings; a release without a matching attach
	// finds no entry and returns false.
	String name = m_addin.getModelSettings().getProviderInfo().getName();
	InstantiatedProviderInfo info = (InstantiatedProviderInfo) m_instantiatedProviders.get(name);

	if( info != null ) {
	    
		// A failure to uninitialize is only logged; the count is still decremented afterwards and
		// the entry can still be removed.
		try {
		    // The context is uninitialized only when the last session ends, with the entry below.
		    if (info.m_sessionCnt == 1)
			SccContext.uninitialize();
		} catch (CMException e) {
		    ClearCasePlugin.logTrace(
			new StringBuffer(" Failed to uninitialize provider ")
			    .append(info.toString())
			    .append(e.getMessage()).toString(), e);
		}

		// Cleared on every release, even when other sessions keep the entry alive: after two
		// attaches, one release leaves the count at 1 but the implementor in the settings is null.
		m_addin.getModelSettings().setImplementor(null);
		m_addin.getModelSettings().setState( CMState.INACTIVE );

		// decrease the session counter
		info.m_sessionCnt--;

		// At zero the entry is dropped, so the next attach builds a fresh implementor and SCC
		// context.
		if (info.m_sessionCnt == 0) {
		    info.m_implementor = null;
		    info.m_info = null;
		    m_instantiatedProviders.remove(name);
		}

		return true;
	    } else {
            ClearCasePlugin.logTrace("Information: Trying to release from a non-existing provider!", null);
            return false;
		}
    }
    
    
    
    /**
     * <code>removeProviderUI</code>
     */
    private void removeProviderUI(InstantiatedProviderInfo info)
    {
	// Empties only the command id list; the entry stays in m_instantiatedProviders.
	info.m_cmdIds.removeAllElements();
    }

    
    /**
     * <code>getUiCommands</code>
     * Get the ui commands enabled.
     * @return a Vector of command objects
     */
    public static Vector getUiCommands()
    {
	// Builds a new Vector on each call, so callers may change it freely; commands appear in the
	// order they are added.
	Vector commands = new Vector();
	
	// The first twelve commands share group id 200, and the first four of them also get a string
	// id.
	int VSS_MENU = 200;

	commands.addElement(new AddCommand(null, VSS_MENU, "cc_add"));
	commands.addElement(new CheckoutCommand(null, VSS_MENU, "cc_checkout"));
	commands.addElement(new CheckinCommand(null, VSS_MENU, "cc_checkin"));
	commands.addElement(new UndoCheckoutCommand(null, VSS_MENU, "cc_undocheckout"));
	commands.addElement(new GetCommand(null, VSS_MENU));
	commands.addElement(new RefreshStatusCommand(null, VSS_MENU));
	commands.addElement(new HijackCommand(null, VSS_MENU));
	commands.addElement(new UndoHijackCommand(null, VSS_MENU));
	commands.addElement(new DiffCommand(null, VSS_MENU));
	commands.addElement(new PropertiesCommand(null, VSS_MENU));
	commands.addElement(new VersionTree(null, VSS_MENU));
	commands.addElement(new HistoryCommand(null, VSS_MENU));

	// The remaining seventeen commands share group id 600, giving 29 commands in all.
	int VSS_CLEARCMGT = 600;
	commands.addElement(new RunToolCommand(null, VSS_CLEARCMGT));
	commands.addElement(new ConnectToClearCaseCommand(null, VSS_CLEARCMGT));
	commands.addElement(new SetActivityCommand(null, VSS_CLEARCMGT));
	commands.addElement(new FindCheckOuts(null, VSS_CLEARCMGT));
	commands.addElement(new CreateView(null, VSS_CLEARCMGT));
	commands.addElement(new EditViewProperties(null, VSS_CLEARCMGT));
	commands.addElement(new UpdateView(null, VSS_CLEARCMGT));
	commands.addElement(new Deliver(null, VSS_CLEARCMGT));
	commands.addElement(new Rebase(null, VSS_CLEARCMGT));
	commands.addElement(new ScanCommand(null, VSS_CLEARCMGT));
	commands.addElement(new StartView(null, VSS_CLEARCMGT));
	commands.addElement(new StopView(null, VSS_CLEARCMGT));
	commands.addElement(new MountVob(null, VSS_CLEARCMGT));
	commands.addElement(new UnmountVob(null, VSS_CLEARCMGT));
	commands.addElement(new MergeMgr(null, VSS_CLEARCMGT));
	commands.addElement(new BuildCommand(null, VSS_CLEARCMGT));
	commands.addElement(new HelpCommand(null, VSS_CLEARCMGT));

	return commands;
    }
}
