/*
 * Checks paths for existence and fills an Eclipse IProjectDescription from a stream. The two check
 * methods are independent: each builds a File, reports whether it exists, and logs and swallows
 * any Throwable. readProjectDescription peeks at the first four bytes. A fixed header selects a
 * binary layout that is read straight into desc; anything else is pushed back and parsed as UTF-8
 * XML, with ProjectDescriptionContentHandler writing into desc. The boolean result tells the
 * caller which form was read.
 */
package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.parsers.SAXParser;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ProjectDescriptionReader {

	/**
	 * True only when the path exists as a file or directory. Any Throwable, such as a
	 * NullPointerException from a null path, is logged and gives false.
	 */
	public boolean checkValidLocation(String pathName) {
		File file = null;
		try{
			file = new File(pathName);
			if (file.exists() ) {
				return true;
			}		
		}
		catch (Throwable e) {
				ClearCasePlugin.logTrace("AddProjectToWorkspaceCommand::CheckValidLocation:Error occured", e);      
		}
		return false;
	}



	/**
	 * Returns the .cc_meta entry directly inside pathName if it exists, else null, with errors
	 * logged the same way.
	 */
	public File checkValidMetaFile(String pathName) {
		File metaFile = null;
		try{
			IPath path= new Path (pathName);
			path=path.append("/.cc_meta");
			metaFile = new File(path.toOSString());
			if (metaFile.exists() ) {
				return metaFile;
			}		
		}
		catch (Throwable e) {
			ClearCasePlugin.logTrace("AddProjectToWorkspaceCommand::CheckValidLocation:Error occured", e);      
		}
		return null;
	}

	/**
	 * Returns false after a binary read and true after an XML parse. Fewer than four bytes, a
	 * truncated binary body or an XML syntax error all end in an IOException.
	 */
	public static boolean readProjectDescription(IProjectDescription desc, InputStream stream) throws IOException {
		// A four-byte pushback buffer lets every header byte be returned to the stream for the XML
		// path.
		PushbackInputStream pis = new PushbackInputStream(stream, 4);
		int byte0 = pis.read();
		int byte1 = pis.read();
		int byte2 = pis.read();
		int byte3 = pis.read();
		if (byte0 == -1 || byte1 == -1 || byte2 == -1 || byte3 == -1)
			//the stream is too short to hold a description
			throw new IOException("Subscriber.stream");
		else if (byte0 == 0 && byte1 == 0 && byte2 == 4 && byte3 == 0xd2) {
			// After the header come a comment flag and optional UTF comment, then count-prefixed
			// nature ids, builders with name/value argument pairs, and referenced project names;
			// every count is a big-endian int.
			DataInputStream is = new DataInputStream(pis);
			boolean hasComment = is.readBoolean();
			if (hasComment) {
				desc.setComment(is.readUTF());
			} else {
				desc.setComment(null);
			}
			int natureCount = is.readInt();
			String[] natures = new String[natureCount];
			for (int i = 0; i < natures.length; i++) {
				natures[i] = is.readUTF();
			}
			desc.setNatureIds(natures);
			int commandCount = is.readInt();
			ICommand[] commands = new ICommand[commandCount];
			for (int i = 0; i < commands.length; i++) {
				ICommand command = desc.newCommand();
				command.setBuilderName(is.readUTF());
				int argCount = is.readInt();
				Map args = new HashMap(argCount + 5);
				for (int j = 0; j < argCount; j++) {
					String argName = is.readUTF();
					String argValue = is.readUTF();
					// A repeated argument name keeps the last value read.
					args.put(argName, argValue);
				}
				command.setArguments(args);
				commands[i] = command;
			}
			desc.setBuildSpec(commands);
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			int referenceCount = is.readInt();
			IProject[] references = new IProject[referenceCount];
			for (int i = 0; i < references.length; i++) {
				String refProjectName = is.readUTF();
				// Referenced projects become workspace handles by name; the project need not
				// exist.
				references[i] = root.getProject(refProjectName);
			}
			desc.setReferencedProjects(references);
			return false;
		} else {
			// Unread in reverse so that byte0 is read first again.
			pis.unread(byte3);
			pis.unread(byte2);
			pis.unread(byte1);
			pis.unread(byte0);
			Reader reader = new BufferedReader(new InputStreamReader(pis, "UTF-8"));//$NON-NLS-1$
			SAXParser parser = new SAXParser();
			parser.setContentHandler(new ProjectDescriptionContentHandler(desc));
			try {
				// do not resolve external entities or DTDs
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				parser.parse(new InputSource(reader));
			} catch (SAXException ex) {
				throw new IOException(ex.getMessage());
			}
		}
		return true;
	}
}
