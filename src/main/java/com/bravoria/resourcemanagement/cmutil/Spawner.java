package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * All work happens in the constructors, and an instance holds no state. Every failure is caught
 * and logged, never thrown, so a caller cannot tell whether the command ran.
 */
public class Spawner {

	// Call Function
	// Parameters:
	//	String[] cmd: command and any arguments to pass to command
	//  String[] envp: list of environment variables used by executed command
	//	Vector result: list of strings, each string represents the line (up to a EOL) from 
	//		the output of the command
	//	Spawns a process using the parameters above. Once spawned, the command will run
	//		return will not occur until the output of the command has been read
	public Spawner(String[] cmd, String[] envp, Vector result) 
	{
		Runtime runtimeEnv = Runtime.getRuntime();
		try {
			// The array form passes each element as one argument, so paths with spaces need no
			// quoting. A null envp makes the child inherit this process's environment.
			Process theProcess = runtimeEnv.exec(cmd, envp);
			// Only standard output is collected. Lines are appended without terminators, and
			// anything already in result is kept. Standard error is drained meanwhile.
			theProcess.getOutputStream().close();
			drain(theProcess.getErrorStream());
			BufferedReader d = new BufferedReader(new InputStreamReader(theProcess.getInputStream()));
			while (true)
			{
				String line = d.readLine();
				if (line==null)
					break;
				result.addElement(line);
			}
			d.close();
		}
		catch (Throwable e) {
			// Any Throwable is caught here, including a null or empty cmd. result may then hold
			// partial output.
			ClearCasePlugin.logError("Spawner::Spawner: Exception occured:"+e.getMessage(),e);
		}
	}
	// Call Function
	// Parameters:
	//	String[] cmd: command and any arguments to pass to command
	//  String[] envp: list of environment variables used by executed command
	//	boolean wait: true denotes wait for completion
	//	Spawns a process using the parameters above. If wait is true,
	//		return will not occur until the command is complete
	public Spawner(String[] cmd, String[] envp, boolean wait) 
	{
		Runtime runtimeEnv = Runtime.getRuntime();
		try {
			Process theProcess = release(runtimeEnv.exec(cmd, envp));
			// The exit code from waitFor is discarded.
			if (wait)
				theProcess.waitFor();
		}
		catch (Throwable e) {
			ClearCasePlugin.logError("Spawner::Spawner: Exception occured:"+e.getMessage(),e);
		}
	}
	// Call Function
	// Parameters:
	//	String cmd: command and any arguments to pass to command
	//	Spawns a process using the parameters above without waiting for it
	public Spawner(String cmd)
	{
		// A null envp makes the child inherit this process's environment.
		this(cmd, null);
	}
	// Call Function
	// Parameters:
	//	String cmd: command and any arguments to pass to command
	//  String[] envp: list of environment variables used by executed command
	//	Spawns a process using the parameters above without waiting for it
	public Spawner(String cmd, String[] envp)
	{
		Runtime runtimeEnv = Runtime.getRuntime();
		try {
			// Runtime.exec splits a single command string on whitespace, so a path with spaces
			// breaks into several arguments. Use the String[] constructors for such paths.
			release(runtimeEnv.exec(cmd,envp));
		}
		catch (Throwable e) {
			ClearCasePlugin.logError("Spawner::Spawner: Exception occured:"+e.getMessage(),e);
		}		
	}
	// Call Function
	// Parameters:
	//	String cmd: command and any arguments to pass to command
	//  String[] envp: list of environment variables used by executed command
	//  File dir: working directory to execute command
	//	Spawns a process using the parameters above without waiting for it
	public Spawner(String cmd, String[] envp, File dir)
	{
		Runtime runtimeEnv = Runtime.getRuntime();
		try {
			release(runtimeEnv.exec(cmd,envp,dir));
		}
		catch (Throwable e) {
			ClearCasePlugin.logError("Spawner::Spawner: Exception occured:"+e.getMessage(),e);
		}		
	}
	// Call Function
	// Parameters:
	//	String cmd: command and any arguments to pass to command
	//  String[] envp: list of environment variables used by executed command
	//  File dir: working directory to execute command
	//	boolean wait: true denotes wait for completion
	//	Spawns a process using the parameters above. If wait is true,
	//		return will not occur until the command is complete
	public Spawner(String cmd, String[] envp, File dir, boolean wait)
	{
		Runtime runtimeEnv = Runtime.getRuntime();
		try {
			Process theProcess = release(runtimeEnv.exec(cmd,envp,dir));
			if (wait)
				theProcess.waitFor();
		}
		catch (Throwable e) {
			ClearCasePlugin.logError("Spawner::Spawner: Exception occured:"+e.getMessage(),e);
		}		
	}
	// Call Function
	// Parameters:
	//	String cmd: command and any arguments to pass to command
	//  String[] envp: list of environment variables used by executed command
	//	Vector result: list of strings, each string represents the line (up to a EOL) from 
	//		the output of the command
	//	Spawns a process using the parameters above and collects its output
	public Spawner(String cmd, String[] envp, Vector result)
	{
		Runtime runtimeEnv = Runtime.getRuntime();
		try {
			Process theProcess = runtimeEnv.exec(cmd, envp);
			theProcess.getOutputStream().close();
			drain(theProcess.getErrorStream());
			BufferedReader d = new BufferedReader(new InputStreamReader(theProcess.getInputStream()));
			while (true)
			{
				String line = d.readLine();
				if (line==null)
					break;
				result.addElement(line);
			}
			d.close();
		}
		catch (Throwable e) {
			// Unlike the other constructors, this one prints the trace to standard error instead
			// of the plugin log.
			e.printStackTrace();
		}
	}
	
	public Spawner(String cmd, String[] envp, boolean wait)
	{
	Runtime runtimeEnv = Runtime.getRuntime();
		try {
			Process theProcess = release(runtimeEnv.exec(cmd,envp));
			if (wait)
				theProcess.waitFor();
		}
		catch (Throwable e) {
			ClearCasePlugin.logError("Spawner::Spawner: Exception occured:"+e.getMessage(),e);
		}
	}
	// Does nothing.
	public Spawner(String cmd, boolean hide) {
	}

	// Closes the child's input and drains its output and error, so that it never blocks on a full
	// pipe and no stream is left open.
	private static Process release(Process process) throws IOException
	{
		process.getOutputStream().close();
		drain(process.getInputStream());
		drain(process.getErrorStream());
		return process;
	}

	// Reads the stream to its end on a thread of its own, then closes it.
	private static void drain(final InputStream stream)
	{
		Thread reader = new Thread("Spawner") {
			public void run() {
				try {
					byte[] buffer = new byte[4096];
					while (stream.read(buffer) != -1)
						;
					stream.close();
				}
				catch (IOException e) {
					// The child has gone; nothing is left to read.
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}
	
	/*
	* Test code: 
	*/
	
	public static void main (String args[])
	{
		Vector t = new Vector(); 
		String filePath = new String("D:\\sample test\\New Folder\\New Folder\\New Folder\\New Folder\\New Folder\\checkview.exe");
		String projectPath = new String("D:\\views\\user_NonUCM_view1\\sampleNonUCMVOB\\projecttest") ;
		// The program path contains spaces, so it is passed as its own array element.
		String cmd[] = {filePath,projectPath};
		
		new com.bravoria.resourcemanagement.cmutil.Spawner(cmd, null, t);
		System.out.println("success");
		for (int i = 0; i < t.size(); i++)
		{
			System.out.println((String) t.elementAt(i));
		}
	}
}
