/*
 * Holds one file's edit-validation outcome: a result code, a check-out message, and flags for
 * whether that message is reported and whether the file path is appended. setValidateStatus sets
 * all four together, while setCheckOutMessage replaces only the message.
 */
package com.bravoria.clearcase.team.core.clearcase;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Utility adapter class for the file modification validator
 */
public class CCFileAdapter
{

    private String checkOutMessage;

    private boolean reportMessage;

    private boolean showPathMessage;

    private IFile file;

    private long modificationStamp;

    /**
     * Stays -1 until setValidateStatus records a status code.
     */
    private int validateResult = -1;

    public CCFileAdapter(IFile fileArg)
    {
        file = fileArg;
        // Empty until a check-out attempt or a validation status supplies a message.
        checkOutMessage = "";
        reportMessage = false;
        showPathMessage = true;
        // The stamp is taken once, when the adapter is built.
        modificationStamp = file.getModificationStamp();
    }

    public void setValidateStatus(int status, String checkMsg, boolean reportMsg, boolean showPath)
    {
        validateResult = status;
        checkOutMessage = checkMsg;
        reportMessage = reportMsg;
        showPathMessage = showPath;
    }

    public String getCheckOutMessage()
    {
        return checkOutMessage;
    }

    public void setCheckOutMessage(String checkMsg)
    {
        checkOutMessage = checkMsg;
    }

    public boolean getReportMessage()
    {
        return reportMessage;
    }

    public boolean getShowPathMessage()
    {
        return showPathMessage;
    }

    public int getValidateResult()
    {
        return validateResult;
    }
}
