/*
 * Runs a fixed, console-driven sequence of SCC API calls against one provider library through the
 * native JavaSccApi bindings, printing each call's name and the decoded result. main creates one
 * shared one-element context array, which initialize fills and every later call passes back to the
 * native side. Most methods follow the same pattern: print a label, call JavaSccApi, then print
 * errToString of the return code. The order matters: getProjectPath stores the user, project,
 * local path and auxiliary path in fields that openProject reads, and the project is closed before
 * the library is uninitialized.
 */
package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.resourcemanagement.cmcommands.CommandTypes;

/**
 * Exercises the SCC API through JNI from the command line.
 */
class JavaSccApiTester {
	/**
	 * Holds the user name that getProjectPath copies back from the native call; openProject passes
	 * it on, so it is still null if openProject runs first.
	 */
	private String userName;
	private String localPathName;
	private String projectName;
	private String db;
/**
 * Adds the given files to source control.
 */
public void add( final int[] context,
				 final String library,
				 final String[] files,
				 final int[] flags,
				 final int options ) {
	int retval= -1;
			
	System.out.print( "> Calling sccAdd..." );
	
	// The first 0 is a general flags argument, and the options value is wrapped in a one-element
	// int array. The per-file flags array is expected to hold one entry per file name.
	retval=JavaSccApi.sccAdd( context,
							  0,  //flags
							  files.length, // No. of file names
							  files, // file names
							  "Testing from Java and JNI",
							 flags, // per-file flags
							 new int[] { options }, // command options
							 library );

	System.out.println( JavaSccApi.errToString( retval ) );
}
/**
 * 
 */
public void checkin( final int[] context,
					 final String library,
					 final String[] files,
					 final int flags,
					 final int options ) {
	int retval = -1;

	System.out.print( "> Calling sccCheckin..." );
	
	retval = JavaSccApi.sccCheckin( context,
									0, // flags
									files.length, // No. of file names
									files, // file names
									"Testing from Java and JNI",
									flags,
									  new int[] { options }, // command options
									  library );
	
	System.out.println( JavaSccApi.errToString( retval ) );
}
/**
 * 
 */
public void checkout( final int[] context,
					  final String library,
					  final String[] files,
					  final int flag,
					  final int options ) {
	int retval = -1;

	System.out.print( "> Calling sccCheckout..." );
	
	retval = JavaSccApi.sccCheckout( context,
									 0, // flags
									 files.length,
									 files,
									 "Testing from Java and JNI", 
									 flag, // flags
									 new int[] { options }, // command options
									 library );

	System.out.println( JavaSccApi.errToString( retval ) );
}
/**
 * 
 */
public void closeProject( final int[] context, final String library ) {
	int retval = -1;
	
	System.out.print( "> Calling sccCloseProject..." );
	
	retval = JavaSccApi.sccCloseProject( context, library );

	System.out.println( JavaSccApi.errToString( retval ) );
}
/**
 * 
 */
public int[] cmdoptions( final int[] context,
						 final String library,
						 final int command  ) {
	// Stays -1 only until the first native call, so the printed result always comes from the last
	// SCC call made.
	int retval = -1;
	int[] options = new int[1];
	System.out.print( "> Calling sccGetCommandOptions (command="+
					  CommandTypes.getCommandName( command ) +
					  ")..." );
	
	// sccGetCommandOptions is called only when sccHasCommandOptions returns 1. For any other
	// return value, that value is what gets printed, and options[0] keeps its default of 0.
	retval = JavaSccApi.sccHasCommandOptions( context,
											  0,
											  command,
											  library );

	if(retval == 1) {
		retval = JavaSccApi.sccGetCommandOptions( context,
												  0,
												  command,
												  options,
												  library );
	}
	System.out.println( JavaSccApi.errToString( retval ) );
	
	// We aren't going to bother checking for errors.  These are just tests.
	return options;
}
/**
 * 
 */
public void diff( final int[] context,
				  final String library,
				  final String file  ) {
	int retval = -1;
	
	System.out.print( "> Calling sccDiff..." );

	// The one-element int array is a fresh out-parameter that is never read, so whatever the
	// provider writes there is discarded.
	retval = JavaSccApi.sccDiff( context,
								 0,
								 file,
								 0,
								 new int[1],
								 library );

	System.out.println( JavaSccApi.errToString( retval ) );
}
/**
 * @param context int[]
 * @param library java.lang.String
 * @param local java.lang.String
 */
public void getProjectPath( final int[] context,
							final String library,
							final String local ) throws java.lang.UnsatisfiedLinkError {
	String[] user = {new String( "testuser" )}; // Right now we'll keep this hard coded
	// Each value goes in a single-element array so the native side can replace the element. The
	// 300-char strings give the call pre-sized input values; the project name and auxiliary path
	// start as 300 NUL characters.
	String[] projName = {new String( new char[ 300 ] )};
	String[] localPath = {new String( local ) };
	String[] auxPath = {new String( new char[ 300 ] )};
	int[] pNew = new int[1];

	int retval = -1;
	
	System.out.print( "> Calling sccGetProjectPath..." );

	// The boolean passed here is false, and pNew receives an int that is only printed afterwards.
	retval = JavaSccApi.sccGetProjPath( context,
										0,
										user,
										projName,
										localPath,
										auxPath,
										false,
										pNew,
										library );
	// Save vars
	userName= new String( user[0] );
	// Copies the outputs into fields because openProject needs them as its project identity
	// arguments.
	localPathName = new String( localPath[0] );
	projectName = new String( projName[0] );
	db = new String( auxPath[0] );

	// Check results and display
	System.out.println( JavaSccApi.errToString( retval ) );
	System.out.println( "user = " + user[0] +
						" projName = " + projName[0] +
						" localPath = " + localPath[0] +
						" auxPath = " + auxPath[0] +
						" newproj = " + pNew[0] );
}
/**
 * Gets the version of the SCC dll.
 */
public void getVersion( final String library ) {
	int version = -1;
	
	System.out.print( "> Calling sccGetVersion..." );

	// The result is a version number rather than an error code, so it is printed directly instead
	// of going through errToString.
	version = JavaSccApi.sccGetVersion( library );

	System.out.println( version );
}
/**
 * 
 */
public void history( final int[] context, final String library, final String[] files ) {
	int retval = -1;
	
	System.out.print( "> Calling sccHistory..." );

	retval = JavaSccApi.sccHistory( context,
									0,
									files.length,
									files,
									0,
									new int[1],
									library );

	System.out.println( JavaSccApi.errToString( retval ) );
}
/**
 * @param context int[]
 * @param library java.lang.String
 */
public void initialize( final int[] context,
						final String library ) throws java.lang.UnsatisfiedLinkError {
	String callerName = new String( "SCC Api Tester From Java" );
	// The sccName and auxPath out-parameters start as 31-char strings of NUL characters.
	String[] sccName = {new String( new char[31] )};
	int[] sccCaps = new int[1];
	String[] auxPath = {new String( new char[31] )};
	int[] checkoutCommentLen = new int[1];
	int[] commentLen = new int[1];
	int retval = -1;
	
	System.out.print( "> Calling sccInitialize..." );
	retval = JavaSccApi.sccInitialize( context,
										0,
										callerName,
										sccName,
										sccCaps,
										auxPath,
										checkoutCommentLen,
										commentLen,
										library );
										
	System.out.println( JavaSccApi.errToString( retval ) );
		
	// context[0] is printed after the call so you can see the handle the provider wrote into the
	// shared array.
	System.out.println( "context = " + context[0] +
						" sccname = " + sccName[0] +
						" scccaps = " + sccCaps[0] +
						" auxPath = " + auxPath[0] +
						" checkoutlen = " + checkoutCommentLen[0] +
						" commentLen = " + commentLen[0] );
}
/**
 * Runs the SCC API calls in sequence.
 */
public static void main(String[] args) {
	JavaSccApiTester tester = new JavaSccApiTester();
	// One shared slot passed to every call; initialize fills it, and later calls use it to find
	// the same provider session.
	int[] context = new int[1];
	String library = "C:\\DevStudio\\Common\\VSS\\win32\\SSSCC.DLL";
	String[] files = {
		"C:\\my documents\\Test Work\\jnitest\\files\\vcaddin.mdl",
		"C:\\my documents\\Test Work\\jnitest\\files\\version.txt",
		"C:\\my documents\\Test Work\\jnitest\\files\\config.cfg"
	};
	int[] options = new int[1];

	// Registers the default callback handler before any SCC call, so messages the provider sends
	// during initialize already have a receiver.
	JavaSccApi.registerCallbackHandler( JavaSccApi.getDefaultCallbackHandler() );

	// Program begins here
	tester.initialize( context, library );
	tester.getVersion( library );
	// Must come before openProject, which reads the fields this call sets.
	tester.getProjectPath( context,
						   library,
						   "C:\\my documents\\Test Work\\jnitest\\files" );
	tester.openProject( context, library );
	// Passes the same option and value pair that SccContext sends after initializing, which its
	// own comment marks as the cancel setting.
	tester.setOption( context, library, 3, 1 );
	// The return code of sccRunScc is ignored and not printed.
	JavaSccApi.sccRunScc( context, 0, files.length, files, library );
	// new int[files.length] supplies one zero flag per file.
	tester.add( context, library, files, new int[files.length], 0 );
	tester.checkout( context, library, files, 0, 0 );
	tester.checkin( context, library, files, 0, 0 );
	tester.history( context, library, files );
	tester.properties( context, library, files[0] );
	tester.properties( context, library, files[1] );
	// The options for command 1 feed the following checkout. If the provider has no options for
	// that command, options[0] is 0, and this checkout repeats the earlier one.
	options = tester.cmdoptions( context, library, 1 );
	tester.checkout( context, library, files, 0, options[0] );
	tester.cmdoptions( context, library, 4 );
	tester.cmdoptions( context, library, 2 );
	tester.cmdoptions( context, library, 0 );
	// Shutdown runs in reverse of startup: close the project first, then uninitialize the library.
	tester.closeProject( context, library );
	tester.uninitialize( context, library );
}
/**
 * 
 */
public void openProject( final int[] context, final String library ) throws java.lang.UnsatisfiedLinkError {
	int retval = -1;
	
	System.out.print( "> Calling sccOpenProject..." );
	
	// The hard-coded 0 and the "Test Project" label are passed along with the four fields from
	// getProjectPath.
	retval = JavaSccApi.sccOpenProject( context,
										0,
										userName,
										projectName,
										localPathName,
										db,
										"Test Project",
										0,
										library );

	System.out.println( JavaSccApi.errToString( retval ) );
}
/**
 * @param context int[]
 * @param library java.lang.String
 * @param file java.lang.String
 */
public void properties( final int[] context, final String library, final String file ) {
	int retval = -1;
	
	System.out.print( "> Calling sccProperties..." );
	
	// Handles one file per call, so main calls it once for each of the first two files.
	retval = JavaSccApi.sccProperties( context, 0, file, library );
	System.out.println( JavaSccApi.errToString( retval ) );
}
/**
 * 
 */
public void setOption( final int[] context,
					   final String library,
					   final int opt,
					   final int val  ) {
	int retval = -1;
	
	System.out.print( "> Calling sccSetOption..." );
	
	// opt and val go straight to the native call, with no check of their values.
	retval = JavaSccApi.sccSetOption( context, opt, val, library );
	System.out.println( JavaSccApi.errToString( retval ) );
}
/**
 * 
 */
public void uninitialize( final int[] context, final String library ) {
	int retval = -1;
	
	System.out.print( "> Calling sccUninitialize..." );
	
	// Run last; main makes no SCC calls with this context afterwards.
	retval = JavaSccApi.sccUninitialize( context, library );
	System.out.println( JavaSccApi.errToString( retval ) );
}
}
