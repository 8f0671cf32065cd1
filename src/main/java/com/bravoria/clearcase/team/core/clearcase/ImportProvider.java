package com.bravoria.clearcase.team.core.clearcase;

import com.ibm.rational.clearcase.ccimport.CCImport;

/**
 * Hands the view picker the user's ClearCase views and makes the picked one into a CCImportView.
 */
public class ImportProvider implements CCImport.Provider
{
	public static final Class importProviderClass = ImportProvider.class;

	public String[] getViews()
	{
		return ClearCaseProjectSetSerializer.getStandardClearCaseViews();
	}

	public Object createView(String viewString)
	{
		return new CCImportView(viewString);
	}
}
