package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmcommands.CMOperation;
import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmframework.ProviderCapabilities;
import com.bravoria.resourcemanagement.cmframework.ProviderInfo;

/**
 * A generic SCC Context.  This means that this wrapper manages the context
 * of the SCC DLL.  The context is saved in this wrapper to be used by
 * other portions of the wrapper.
 *
 * This object is a Singleton.  This prevents
 * others from instantiating this object.  This object MUST be the owner of
 * the context throughout the entire application.  It also needs a way to convey
 * what DLL is associated with this context to any other portion of the program that
 * needs it.
 *
 * The clients should call the public, static method getContext() to get a reference to the
 * repository SCC context.
 *
 * This class should be the only contact point for SCC contexts.
 */
public class SccContext {
	// Private vars
	private static SccContext singleton = null;
	// Operation context kept to make calls easier
	private int[] m_context = new int[ 1 ];
	// Name of the DLL
	private String m_dllName = "";

	// Name and capabilities of this context
	protected String m_name = null;
	/**
	 * Every flag stays at its default unless parseCapabilities sets it after a zero sccInitialize
	 * result.
	 */
	protected ProviderCapabilities m_capabilities = new ProviderCapabilities();

	// Temps used for initialize calls
	private int[] commentLen = new int[ 1 ];
	/**
	 * The constructor's sccInitialize call fills these. They are readable through the static
	 * getters.
	 */
	private int[] commentLenCheckout = new int[ 1 ];
	private int[] capabilities = new int[ 1 ];
/**
 * @return context int[]
 */
public static int[] getContext() throws CMException{
	// The library from ProviderInfo is read only on first creation. Later calls return the same
	// array.
	if ( singleton == null) {
		ProviderInfo pInfo = new ProviderInfo();
		singleton = new SccContext( pInfo.getLibrary() );
	}/* end if */
	
	return singleton.m_context;
}
/**
 * @return context int[]
 * @param dllName java.lang.String
 */
public static int[] getContext(String dllName)  throws CMException{
	
	// dllName is used only when no singleton exists yet. Otherwise it is ignored.
	if ( singleton == null) {
		singleton = new SccContext(dllName);
	}/* end if */
	
	return singleton.m_context;
}
/**
 * @return int[]
 */
public static int[] getCommentLen() {
	// These getters return null until getContext creates the singleton, and again after
	// uninitialize.
	if( singleton == null) return null;
	return singleton.commentLen;
}
/**
 * @return int[]
 */
public static int[] getCommentLenCheckout() {
	if( singleton == null) return null;
	return singleton.commentLenCheckout;
}
/**
 * @return library java.lang.String
 */
public static String getDllName() {
	if( singleton == null) return null;
	return singleton.m_dllName;
}
/**
 * @return capabilities ProviderCapabilities
 */
public static ProviderCapabilities getCapabilities() {
	if( singleton == null) return null;
	return singleton.m_capabilities;
}
/**
 * 
 */
public ProviderInfo getInfo() {
	ProviderInfo	info = new ProviderInfo();

	info.setName( singleton.m_name );
	
	return info;
}
/**
 * @param dllName java.lang.String
 */
private SccContext( String dllName ) throws CMException {
	// These 32-char slots receive the provider name and the aux path label.
	String[] sccName = {new String( new char[32] )};
	String[] auxPathLabel = {new String( new char[32] )};
	int retVal = 0;
	// A null dllName keeps the empty-string default.
	if(dllName!= null)
		m_dllName=dllName;
	try {
		retVal = JavaSccApi.sccInitialize( m_context, 0,
							 			   new String("Rational ClearCase - Eclipse Plugin"),
										   sccName, capabilities,
										   auxPathLabel, commentLenCheckout, commentLen,
										   m_dllName );
		// A negative code throws here, and the Throwable catch below rewraps it with the same
		// message. A positive code only logs a warning, and capabilities stay unparsed.
		handleError("SccInitialize", retVal);	
		if(retVal==0)
		{
			// Parse capabilities, etc. (will save time later)
			parseCapabilities( capabilities[ 0 ] );
			m_capabilities.checkoutCommentLen = commentLenCheckout[ 0 ];
			m_capabilities.commentLen = commentLen[ 0 ];
			m_name = sccName[ 0 ];
		}
		//set the using the Callback function on the UI side
		JavaSccApi.registerCallbackHandler(SccCallbackHandler.getInstance());		
		
		//set CMOperation whether it should be able to cancel an operation or
		//not based on the provider 
		retVal=JavaSccApi.sccSetOption(m_context,3,1,m_dllName ); // Cancelable?
		
		// A nonzero result only turns cancel off and never fails construction.
		if(retVal!=0) {
			CMOperation.setCancelable(false);
			retVal=0;
		} /* end if */
		else {
			CMOperation.setCancelable(true);
		} /* end else */
	}
	catch ( UnsatisfiedLinkError e ) {
		// Link errors are rethrown with a "Link error with SCC DLL:" prefix.
		throw new CMException(DllLinkError(e));
	}
	catch ( Throwable e2 ){
		throw new CMException(e2.getMessage());
	}
}
/**
 * @return java.lang.String
 */
private String DllLinkError(UnsatisfiedLinkError e){
	return "Link error with SCC DLL:" + e.getMessage();
}
/**
 * @param caps int
 */
private void parseCapabilities( int caps ) {
	// Each bit sets one flag, and no flag is cleared here. Example: caps 0x41 sets remove and
	// commandOptions.
	if( (caps & 0x1L) > 0)
		m_capabilities.remove = true;
	if( (caps & 0x2L) > 0)
		m_capabilities.rename = true;
	if( (caps & 0x4L) > 0)
		m_capabilities.diff = true;
	if( (caps & 0x8L) > 0) 
		m_capabilities.history = true;
	if( (caps & 0x10L) > 0) 
		m_capabilities.properties = true;
	if( (caps & 0x20L) > 0)
		m_capabilities.runTool = true;
	if( (caps & 0x40L) > 0)
		m_capabilities.commandOptions = true;
	if( (caps & 0x80L) > 0)
		m_capabilities.queryStatus = true;
	if( (caps & 0x100L) > 0)
		m_capabilities.getEvents = true;
	if( (caps & 0x200L) > 0)
		m_capabilities.getProjectPath = true;
	if( (caps & 0x400L) > 0)
		m_capabilities.addFromSrc = true;
	if( (caps & 0x800L) > 0)
		m_capabilities.commentCheckout = true;
	if( (caps & 0x1000L) > 0)
		m_capabilities.commentCheckin = true;
	if( (caps & 0x2000L) > 0)
		m_capabilities.commentAdd = true;
	if( (caps & 0x4000L) > 0)
		m_capabilities.commentRemove = true;
	if( (caps & 0x8000L) > 0)
		m_capabilities.textOutCallback = true;
	if( (caps & 0x400000L) > 0)
		m_capabilities.multipleFileHistory = true;
	if( (caps & 0x40000000L) > 0)
		m_capabilities.multipleProjects = true;
}
/**
 * Logs positive return codes as warnings and throws on negative ones.
 * @param params java.lang.String
 * @param returnCode int
 */
public void handleError(String params, int returnCode) throws CMException
{
   // Example: 0 returns silently, 1 logs a warning, and -1 throws a CMException.
   if(returnCode > 0) {
       ClearCasePlugin.logWarning( params + ": Warning: " + JavaSccApi.errToString( returnCode ) , null );
       return;
   }
   if(returnCode == 0)
       return;
   throw new CMException( params + ": Error: " + JavaSccApi.errToString( returnCode ) );
}
/**
 * 
 */
public static int uninitialize() throws CMException {
	int retval = 0;
	// When nothing was initialized, this returns 0 without a native call.
	if( singleton != null)
		retval = singleton.uninitializeDLL();
	return retval;
}
/**
 * We need to call a private method so the client doesn't need
 * to test to see if singleton is null.
 */
private int uninitializeDLL() throws CMException {
	int retval = -1;
	try {
		retval = JavaSccApi.sccUninitialize( m_context, m_dllName );
	}
	catch ( UnsatisfiedLinkError e )	{
		throw new CMException(DllLinkError(e));
	}
	catch ( Throwable e2 ){
		throw new CMException(e2.getMessage());
	}
	// This is cleared only when the call did not throw. The next getContext then initializes
	// again.
	singleton = null;
	return retval;
}
}
