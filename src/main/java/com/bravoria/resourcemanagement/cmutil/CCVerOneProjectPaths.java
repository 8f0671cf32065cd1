/*
 * Reads a project set file from disk into a Vector through ProjectSetFileReader. An I/O failure
 * and an XML parse failure each show their own localized error dialog and write a log entry, and
 * in both cases the method returns null, so callers must treat null as "could not be read".
 */
package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.xml.sax.SAXException;

public class CCVerOneProjectPaths {

    public static Vector getVerOneProjectPaths(String projectSetFile) {

        String fileSeparator = System.getProperty("file.separator");
        int slash = projectSetFile.lastIndexOf(fileSeparator);
        projectSetFile.substring(0, slash+1);

        try {

            // Read in the project set file                                
            ProjectSetFileReader reader = new ProjectSetFileReader();
            // A missing file makes the FileInputStream constructor throw FileNotFoundException,
            // which is an IOException, so that case lands in the first catch below.
            DataInputStream is = new DataInputStream(new FileInputStream(projectSetFile));
        
            return reader.readProjectSet(is);
            
        }

        catch (java.io.IOException e) {
            // Display.getCurrent() is only non-null on a thread that owns a display, so this
            // method must be called on the UI thread for the dialog to find a parent shell.
            CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(), ResourceClass.GetResourceString("AddProjectSetToWorkspace.Information"),
                                       ResourceClass.GetResourceString("AddProjectSetToWorkspace.The_project_set_file_could_not_be_read", new String[]{projectSetFile}));            
            ClearCasePlugin.logError("The project set file could not be read:" + e.getMessage(), e);        
        }
        
        catch (SAXException e) {
            CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(), ResourceClass.GetResourceString("AddProjectSetToWorkspace.Information"),
                                       ResourceClass.GetResourceString("AddProjectSetToWorkspace.The_project_set_file_has_XML_formatting_errors", new String[]{projectSetFile}));            
            ClearCasePlugin.logError("Project set file has XML format errors:" + e.getMessage(), e);                    
        }

        // Only reached after one of the two catches has run; null is the failure signal for
        // callers.
        return null;

    }

}
