package com.bravoria.resourcemanagement.cmframework;

/**
 * <p>
 * ProviderCapabilities</p>
 * <p>
 * 
 * Holds the capabilities of a CMProvider.</p>
 **/
public class ProviderCapabilities
{
    //Adding Files
    public boolean addFromSrc = false;

    // supports advanced button on add/checkout/checkin dialogs
    public boolean advancedButton = false;  

    // checkout comment length
    public int checkoutCommentLen = 0;
    
    // supports comments during add 
    public boolean commentAdd = false;

    // supports command options
    public boolean	commandOptions = false;
    
    // supports comments during checkin
    public boolean	commentCheckin = false;
    
    // supports comments during checkout
    public boolean	commentCheckout= false;
   
    // supports comments during remove
    public boolean commentRemove = false;
    
    // comment length
    public int commentLen = 0;
 
    // supports diff
    public boolean diff = false;

    // allows retrieval of events
    public boolean getEvents = false;

    //  allows retrieval of project path
    public boolean getProjectPath = false;

    //Does this provider support file by file history
    public boolean history = false;  

    //Does this provider support multiple file history
    public boolean multipleFileHistory = false;
 
    //Does this provider support properties
    public boolean properties = false;
    
    //Gets all the updated status for a project/folder/file
    public boolean queryStatus = false;

    //Remove a CM unit from source code control.
    public boolean remove = false;

    // supports rename
    public boolean rename = false;

    //runs a tool, and output to a text area
    public boolean runTool = false;
    
    // supports a text output callback
    public boolean textOutCallback	= false;
    
    // supports multiple projects
    public boolean multipleProjects = false;
    
    /**
     * The labels do not always match the field names: coCommentLen is checkoutCommentLen,
     * detEvents is getEvents, getProjPath is getProjectPath and mulHistory is multipleFileHistory.
     * The order also differs from the declarations, e.g. multipleProjects comes second.
     */
    public String toString()
    {
        // A default instance prints "addFromSrc=no multipleProjects=no advancedButton=no
        // coCommentLen=0 ...", because every flag starts false and every length starts at 0.
        return new StringBuffer(
            "addFromSrc=").append(YesOrNo(addFromSrc)).append(
            " multipleProjects=").append(YesOrNo(multipleProjects)).append(
            " advancedButton=").append(YesOrNo(advancedButton)).append(
            " coCommentLen=").append(checkoutCommentLen).append(
            " commandOptions=").append(YesOrNo(commandOptions)).append(
            " commentAdd=").append(YesOrNo(commentAdd)).append(
            " commentCheckIn=").append(YesOrNo(commentCheckin)).append(
            " commentCheckOut=").append(YesOrNo(commentCheckout)).append(
            " commentLen=").append(commentLen).append(
            " commentRemove=").append(YesOrNo(commentRemove)).append(
			" Diff=").append(YesOrNo(diff)).append(
			" detEvents=").append(YesOrNo(getEvents)).append(
			" getProjPath=").append(YesOrNo(getProjectPath)).append(
			" history=").append(YesOrNo(history)).append(
			" mulHistory=").append(YesOrNo(multipleFileHistory)).append(
			" properties=").append(YesOrNo(properties)).append(
			" queryStatus=").append(YesOrNo(queryStatus)).append(
			" remove=").append(YesOrNo(remove)).append(
			" rename=").append(YesOrNo(rename)).append(
			" runTool=").append(YesOrNo(runTool)).append(
			" textOutCallback=").append(YesOrNo(textOutCallback)).toString();
    }

	/**
	 * Formats a flag for toString as "yes" or "no".
	 */
	public String YesOrNo(boolean b)
	{
		return b ? "yes":"no";
	}
}
