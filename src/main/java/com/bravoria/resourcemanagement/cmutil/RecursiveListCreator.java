/*
 * Expands a selection of resources into every resource found beneath them on disk. listToRecurse
 * feeds each IResource to getAllSubunits, which fills one shared Hashtable mapping each resource
 * to its OS path, and then returns the keys. The hashtable also removes duplicates from
 * overlapping selections. Result order follows the hashtable, not the input.
 */
package com.bravoria.resourcemanagement.cmutil;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class RecursiveListCreator {

	/**
	 * Non-IResource elements are dropped when any resource is found; if none is found, the
	 * original vector is returned as is.
	 */
	public static Vector listToRecurse(Vector files) {
		Hashtable hash = new Hashtable();
		Vector v = new Vector();


		for (int i = 0; i < files.size(); i++) {
			if (files.get(i) instanceof IResource) {
				IResource unit = (IResource) files.get(i);

				hash = getAllSubunits(unit, hash);

			}
		}

		if (hash.size() != 0) {
			Enumeration e = hash.keys();
			while (e.hasMoreElements()) {
				v.add(e.nextElement());
			}
			return v;
		} else
			return files;

	}

	public static Hashtable getAllSubunits(IResource res, Hashtable hash) {
		// An already mapped resource is skipped, which stops recursion into folders visited
		// earlier.
		if (hash.containsKey(res))
			return hash;
		if (res instanceof IFile) {
			hash.put(res, (res.getLocation().toOSString()));
			return hash;
		}
			File folder = res.getLocation().toFile();
			hash.put(res, (res.getLocation().toOSString()));
			// Children come from the disk listing, not the workspace's member list. Only IFolder
			// and IProject parents get child handles, so other containers map only themselves.
			if (folder.isDirectory()) {
				File[] files = folder.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						
						if(res instanceof IFolder) {
						IFolder resFolder = (IFolder) res;
						IFolder rFolder = resFolder.getFolder(files[i].getName());
						hash = getAllSubunits(rFolder, hash);
						hash.put(rFolder, (((IResource) rFolder).getLocation().toOSString()));
						} else if ( res instanceof IProject) {
							IProject resProj = (IProject) res;
							IFolder rFolder = resProj.getFolder(files[i].getName());
							hash = getAllSubunits(rFolder, hash);
							hash.put(rFolder, (((IResource) rFolder).getLocation().toOSString()));
						}
					} else {
						IFile resFile = null;
						if(res instanceof IFolder) {
						IFolder resFolder = (IFolder) res;
							resFile = resFolder.getFile(files[i].getName());
						} else if (res instanceof IProject) {
							IProject resProj = (IProject) res;
							resFile = resProj.getFile(files[i].getName());
						}
						if ( resFile != null)
						hash.put(resFile,(((IResource) resFile).getLocation().toOSString()));
					}
				}
				return hash;
			}
		

		return hash;
}
}
