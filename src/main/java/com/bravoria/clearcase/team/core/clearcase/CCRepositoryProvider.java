package com.bravoria.clearcase.team.core.clearcase;

import com.bravoria.clearcase.team.core.ProviderBasePlugin;

import org.eclipse.core.resources.IFileModificationValidator;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.resources.team.ResourceRuleFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.team.core.RepositoryProvider;

public class CCRepositoryProvider extends RepositoryProvider {
	
	/**
	 * One validator and one move/delete hook per provider instance; the getters return the same
	 * objects on every call.
	 */
	private IFileModificationValidator validator = new CCFileModificationValidator();
	
	private IMoveDeleteHook move_del_hook = new CCMoveDeleteHook();
	
	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.team.core.RepositoryProvider#configureProject()
	 */
	public void configureProject() throws CoreException {/*EMPTY*/}
	
		/*
	 *  (non-Javadoc)
	 * @see org.eclipse.team.core.RepositoryProvider#deconfigure()
	 */
	public void deconfigure() throws CoreException {/*EMPTY*/}
	
	/*
	 * @see IProjectNature#getID()
	 */
	public String getID() {
		return ProviderBasePlugin.getTypeId();
	}
	
	public IFileModificationValidator getFileModificationValidator() {
		return validator;
	}
	
	public IMoveDeleteHook getMoveDeleteHook() {
		return move_del_hook;
	}
	
	/**
	 * Returning true allows projects that contain linked resources to be mapped to this provider.
	 */
	public boolean canHandleLinkedResources() {
		return true;
	}

	/**
	 * Static: the provider held by the factory is the first one that called getRuleFactory, and
	 * every later instance shares it.
	 */
	private static IResourceRuleFactory factory = null;

	public IResourceRuleFactory getRuleFactory () {
		IResourceRuleFactory fact = null;
		if (factory == null) {
			factory = new MyResourceRuleFactory (this);
		}
		fact = factory;
		return fact;
	}

	/**
	 * The validate-edit and modify rules are the workspace root; the others defer to
	 * ResourceRuleFactory. None of the methods reads the held provider.
	 */
	public static class MyResourceRuleFactory extends ResourceRuleFactory {

		private final CCRepositoryProvider provider;

		MyResourceRuleFactory (CCRepositoryProvider provider) {
			this.provider = provider;
		}

		/**
		 * Returns the scheduling rule that should be obtained when creating
		 * the given resource.
		 */
		public ISchedulingRule createRule(IResource resource) {
			return super.createRule (resource);
		}

		/**
		 * Returns the scheduling rule that should be obtained when deleting
		 * the given resource.
		 */
		public ISchedulingRule deleteRule(IResource resource) {
			return super.deleteRule (resource);
		}

		/**
		 * Returns the scheduling rule that should be obtained when refreshing
		 * the local contents of the given resource.  It is important to consider
		 * the possibility that resources will be added, removed, or changed as a
		 * result of synchronizing the local workspace with the local file system.
		 */
		public ISchedulingRule refreshRule(IResource resource) {
			return super.refreshRule (resource);
		}

		/**
		 * Validating an edit or a save may check files out and refresh them in a workspace
		 * operation that takes the workspace root, so edits and saves hold the root too.
		 */
		public ISchedulingRule validateEditRule(IResource[] resources) {
			return ResourcesPlugin.getWorkspace().getRoot();
		}

		public ISchedulingRule modifyRule(IResource resource) {
			return ResourcesPlugin.getWorkspace().getRoot();
		}
	}

}
