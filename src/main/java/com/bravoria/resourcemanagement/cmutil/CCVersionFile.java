package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a text file line by line. Callers must call cleanup() to close the reader once done.
 */
public class CCVersionFile 
{
    
    //
    // Constructor
    //
    public CCVersionFile(String fname) throws Exception
    {
        // A missing file is logged before the exception goes back to the caller.
        try 
            {
            in = new BufferedReader(new FileReader(fname));
            } 
        catch (FileNotFoundException e)
            {
            // Log the failure and rethrow.
            ClearCasePlugin.logError("Could not open " + fname, null);
            throw e;
            } 
        catch (Exception ex)  // Add this to avoid potential resource leak  
            {
            try
                {		
                if (in != null)
                    in.close();
                }
            catch (IOException ioe)
                {
                ClearCasePlugin.logError("Could not close " + fname, null);
                }
            throw ex;
            }
        }
        
    
    //
    // Perform cleanup. Close the open file.
    //
    public void cleanup()
        {
        try {
            in.close();
        } catch (java.io.IOException e)
        {
            // Close failures are ignored.
        }
    }
    
    private BufferedReader in = null;

    

    
    //
    // Grab a line of data from the file.
    //
    public String getLine()
    {
        // Returns null at end of file, as BufferedReader.readLine does. A read error returns the
        // literal "failed" instead of throwing.
        String s;
        try
        {
            s =  in.readLine();
        }
        catch (java.io.IOException e)
        {
            s = "failed";
        }
        return s;
    }
}
