package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Uses reflection on the workbench saveables list to fire a pre-close lifecycle event
 * for the open saveables before a checkin.
 */
public class CheckinCommandCheckSaveables {

	/**
	 * The array starts empty, never null. It is replaced by getOpenModels and possibly again by
	 * the saveables of a non-part source.
	 */
	private Object[] saveables = new Object[0];
    private IResource[] res = new IResource[0];
    
    private static String logPrefix = "Class: CheckinCommandCheckSavables - ";
    
    public boolean doCheckSavables(IResource[] resources) {

    	boolean success = false;
    	
    	res = resources;
    	
    	IWorkbench  workbench = PlatformUI.getWorkbench();
    	
    	// A thread named "main" is treated as the UI thread. Any other thread hands the check to
    	// the display through syncExec, which blocks until it has run, so getResult can be read
    	// right after.
    	if ( Thread.currentThread().getName().toLowerCase().equals("main")) {
      	IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        success = doCheckSavables(window);
    	}
    	else {
    		// not on the UI thread, run the check through the display
    		ActiveWindowCheck check = new ActiveWindowCheck(this);
    		workbench.getDisplay().syncExec(check); 	
    		success = check.getResult();
    	}
    	return success;
    	    	
    }
    
    public boolean doCheckSavables(IWorkbenchWindow window) {

    	boolean success = false;
    	
    	// create the string names of the classes we are looking for so we can attempt
    	// to load the classes and then use reflection to get the needed items from them.        	
		String sllName = "org.eclipse.ui.ISaveablesLifecycleListener";
		String slName = "org.eclipse.ui.internal.SaveablesList";
		String sleName = "org.eclipse.ui.SaveablesLifecycleEvent";
		ClassLoader cLoader = null;
		
		// get the classloader first
		try {
			cLoader = this.getClass().getClassLoader();
		} catch ( SecurityException secExc) {
			// we're not allowed access to the class loader
			return false;
		}
		
		// A null loader means the bootstrap loader, which can't see the workbench classes.
		if ( cLoader == null)
			return false; // can't do anything of interest here
		
		try {
			// SLL (aka the ISaveablesLifecycleListener)
			Class SLLClazz = cLoader.loadClass(sllName);
			// SL (aka theSaveablesList)
			Class SLClazz = cLoader.loadClass(slName);
			// SLE
			Class SLEClazz = cLoader.loadClass(sleName);
			
			// first get the sll
			Object sll = null;
			if ( SLLClazz == null)
				return false; // the class wasn't found so we can't do AnyThing to check saveables
			
			// otherwise we have our class, now go try to locate an instance of the ISaveablesLifecycleListener
			// through the service locator
			sll = getSLLByReflectionServiceLocator(SLLClazz, window);

			if ( sll == null)
				return false; // something went wrong we couldn't get the ISaveablesLifecycleListener

			if (sll != null) {
				// The lookups below are made on SaveablesList but invoked on the service object.
				if ( SLLClazz.isInstance(sll) == true) { // it's the service locator one
					Class[] argsget = null;
					Object[] argsinvoke = new Object[0];
					// A null parameter array means the no-argument overload.
					Method getOpenModels = SLClazz.getMethod("getOpenModels", argsget);
					// on the sll we have
					saveables = (Object[]) getOpenModels.invoke(sll, argsinvoke);
					
					// get the non part sources
					Object[] arr = getSaveableFromSources(sll, res, SLClazz, argsget,	argsinvoke);
					// fire events off on the sll

					if ( SLEClazz != null && arr.length > 0) {
						// we have our SLE class, go put together the event that we need to send as the parameter to the
						// method handleLifecycleEvent of the sll.
						fireSaveablesEvents(SLClazz, SLEClazz, sll, arr);
					}
					success = true;

				}
			}
		} catch ( ClassNotFoundException notfnd) {
			success = false; // can't do our thing!
		} catch ( NoSuchMethodException nsme) {
			ClearCasePlugin.logTraceOptional(nsme.getMessage(),3, false, nsme);
			success = false;
		} catch ( InvocationTargetException itexc) {
			ClearCasePlugin.logTraceOptional(itexc.getMessage(),3, false, itexc);
		} catch ( IllegalAccessException iaexc) {
			ClearCasePlugin.logTraceOptional(iaexc.getMessage(),3, false, iaexc);
		} 		
		
    	return success;
    }

	private void fireSaveablesEvents(Class SLClazz, Class SLEClazz, Object sll, Object[] arr) {
		// This reads the field after getSaveableFromSources has run, so it may hold the first
		// non-part source's saveables rather than the open models. Keep that call ahead of this
		// one.
		Object[] saveablearray = saveables;
		Class saveableClass = null;
		try {
			saveableClass = Class.forName("org.eclipse.ui.Saveable");
		} catch ( ClassNotFoundException cnf) {
			cnf.printStackTrace();
			return;
		}
		
		MyWorkbenchPart mwkp = new MyWorkbenchPart(); // we don't have a part to work with
		Constructor saveableLifecycleEventConstructor = null;
		
		// If the array type can't be built, params stays null, and getConstructor then looks for a
		// constructor with no arguments.
		Class params[] = null; // incase the first statement fails
		try {
			// This gives the Saveable[] class, which must match the constructor's array parameter
			// exactly: (Object, int, Saveable[], boolean).
			Class array =  Array.newInstance(saveableClass, 0).getClass();
			params = new Class[] { Object.class, // really the IWorkbenchPart instance
									int.class, array, boolean.class};

		} catch (IllegalArgumentException e1) {
			ClearCasePlugin.logTraceOptional(logPrefix+e1.getMessage(), 2, false, e1);
		}
		
		int field = 0;
	    try {
	        saveableLifecycleEventConstructor = SLEClazz.getConstructor(params);
	        Field f = SLEClazz.getField("PRE_CLOSE");
	        field = f.getInt(null);
	    } catch (SecurityException e) {
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
		} catch (NoSuchMethodException e) {// fall back to the first constructor
			e.printStackTrace();
	    	// 2 is used in place of PRE_CLOSE whenever that field can't be read.
	    	field = 2;
	    	// This takes whatever public constructor comes first. If it doesn't accept initargs,
	    	// newInstance throws, the error is logged, and the method returns at the null check
	    	// below.
	    	saveableLifecycleEventConstructor = SLEClazz.getConstructors()[0];
		}
		catch (NoSuchFieldException e) {
			field = 2;
		} catch (IllegalAccessException e) {
			field = 2;
		}
		// The order and boxed types must match params: part, event type, saveables, and a true
		// flag.
		Object[] initargs = {
				mwkp, new Integer(field), saveablearray, new Boolean(true)
		};
		Object saveableLE = null;
		try {
			saveableLE = saveableLifecycleEventConstructor.newInstance(initargs);
		} catch (IllegalArgumentException e) {
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
		} catch (InstantiationException e) {
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
		} catch (IllegalAccessException e) {
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
		} catch (InvocationTargetException e) {
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
		}
		if ( saveableLE == null) return; // can't continue can't instantiate SLE
		// getMethod needs an exact parameter type match, so this finds the method only if it is
		// declared with the event's runtime class.
		Class[] parms = { saveableLE.getClass() };
		Method handleEvent = null;
		// now on the sll we have
	    try {
	        handleEvent = SLClazz.getMethod("handleLifecycleEvent", parms);
	    } catch (SecurityException e) {
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
	    	return; // can't continue, can't get invokable method
		} catch (NoSuchMethodException e) {
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
			return;
		}
	    if ( handleEvent != null) {
	        try {
				handleEvent.invoke(sll, saveableLE);
			} catch (IllegalArgumentException e) {
				ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
			} catch (IllegalAccessException e) {
				ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
			} catch (InvocationTargetException e) {
				ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
			}		    	
	    }
	}
	private Object[] getSaveableFromSources(Object sll, IResource[] res, Class SLClazz, Class[] argsget,
			Object[] argsinvoke) {
		Object [] arr = new Object[0];
		try {
			Method getNonPartSources = SLClazz.getMethod("getNonPartSources", argsget);
			arr = (Object[]) getNonPartSources.invoke(sll, argsinvoke);
			// Only the first non-part source's saveables are kept. The whole source array is
			// returned so the caller can skip firing when it is empty.
			if ( arr.length > 0) {
				// take the saveables of the first non part source
				Method getSaveables = arr[0].getClass().getMethod("getSaveables", argsget);
				saveables = (Object[]) getSaveables.invoke(arr[0], argsinvoke);
			}
		} catch (SecurityException e) {
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);				
		} catch (IllegalArgumentException e) {
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
		} catch (NoSuchMethodException e) {
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
		} catch (IllegalAccessException e) {
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
		} catch (InvocationTargetException e) {
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
		}
		return arr;
	}
	
	/**
	 * SLLClazz is a Class object typed as Object, so serviceKeyType is Class itself. This looks up
	 * window.getService(Class) and passes the listener interface as the service key.
	 */
	private Object getSLLByReflectionServiceLocator(Object SLLClazz, IWorkbenchWindow window) {

		Object sll = null;
		Class serviceKeyType;
		try {
		 serviceKeyType = SLLClazz.getClass();
		} catch (Exception exc) {
			ClearCasePlugin.logTraceOptional(logPrefix+exc.getMessage(), 2, false, exc);
			return sll;
		}
		Class[] argsget = {serviceKeyType};
		Object[] argsinvoke = { SLLClazz };
		
		Class windowClazz = null;
		try {
			windowClazz = window.getClass();
		} catch ( Exception exc) {
			ClearCasePlugin.logTraceOptional(logPrefix+exc.getMessage(), 2, false, exc);
			return sll;
		}
		
		try {
			Method getService = windowClazz.getMethod("getService", argsget);
			sll = getService.invoke(window, argsinvoke);
	    } catch (SecurityException e) {
	    	sll = null;
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
		} catch (IllegalArgumentException e) {
			sll = null;
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
		} catch (NoSuchMethodException e) {
			// Couldn't find the method -- it can't be the service
			sll = null;
		} catch (IllegalAccessException e) {
			sll = null;		
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
		} catch (InvocationTargetException e) {
			sll = null;
			ClearCasePlugin.logTraceOptional(logPrefix+e.getMessage(), 2, false, e);
		}
		
		return sll;
	}
	
	/**
	 * This is a stub part used as the event source when no real part exists. Every getter returns
	 * null.
	 */
	class MyWorkbenchPart implements IWorkbenchPart {

		public void addPropertyListener(IPropertyListener listener) {		
		}

		public void createPartControl(Composite parent) {
		}

		public void dispose() {
		}

		public Object getAdapter(Class adapterType) {
			return null;
		}

		public IWorkbenchPartSite getSite() {
			return null;
		}

		public String getTitle() {
			return null;
		}

		public Image getTitleImage() {
			return null;
		}

		public String getTitleToolTip() {
			return null;
		}

		public void removePropertyListener(IPropertyListener listener) {
		}

		public void setFocus() {
		}
		
	}
	
	/**
	 * This runnable is posted through syncExec. It looks up the active window on the display
	 * thread and stores the result of the check for the calling thread.
	 */
	private class ActiveWindowCheck implements Runnable {
		
		private IWorkbenchWindow activeWindow    = null;
		private CheckinCommandCheckSaveables checker = null;
		private boolean   result = false;
		
		ActiveWindowCheck(CheckinCommandCheckSaveables checker) {
			this.checker = checker;
		}
		
		public void run() {
			
			activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

			result = checker.doCheckSavables(activeWindow);	
					
	}
		
	    public boolean getResult() {
  	    	return result;
	    }
	}

}
