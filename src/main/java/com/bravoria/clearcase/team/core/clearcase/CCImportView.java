package com.bravoria.clearcase.team.core.clearcase;

/**
 * A view picked for an import, as the view list names it: "*\t<root>\tSnapshot View" or
 * "*\t<root>\tDynamic View".
 */
public class CCImportView
{
	private String viewString;

	public CCImportView(String viewString)
	{
		this.viewString = viewString;
	}

	public String getViewString()
	{
		return viewString;
	}
}
