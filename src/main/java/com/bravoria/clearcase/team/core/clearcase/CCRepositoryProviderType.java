package com.bravoria.clearcase.team.core.clearcase;

import org.eclipse.team.core.ProjectSetCapability;
import org.eclipse.team.core.RepositoryProviderType;

/**
 * The ClearCase provider type, named in the repository extension: it hands Team the project set
 * serializer for File > Export/Import > Team Project Set.
 */
public class CCRepositoryProviderType extends RepositoryProviderType
{
	public ProjectSetCapability getProjectSetCapability()
	{
		ClearCaseProjectSetSerializer serializer = ClearCaseProjectSetSerializer.getInstance();
		return serializer != null ? serializer : new ClearCaseProjectSetSerializer();
	}
}
