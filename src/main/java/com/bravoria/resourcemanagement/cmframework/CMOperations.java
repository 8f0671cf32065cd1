/*
 * Receives CM commands and dispatches them for the models in a UnitStatusCache. Add, checkin,
 * checkout, undo checkout and undo hijack wrap the cache in an operation object, run execute and
 * return true. Most other commands walk the cache's models and call the matching method on each
 * model's settings' implementor, passing all of that model's units. A CMException ends the walk
 * and is logged, and the command then returns false (or an empty result). connect and disconnect
 * keep the settings state and the model's own connection in step, and the notify methods report
 * changed units to listeners through the add-in.
 */
package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmcommands.AddOperation;
import com.bravoria.resourcemanagement.cmcommands.CheckinOperation;
import com.bravoria.resourcemanagement.cmcommands.CheckoutOperation;
import com.bravoria.resourcemanagement.cmcommands.ICMCommandReceiver;
import com.bravoria.resourcemanagement.cmcommands.UndoCheckoutOperation;
import com.bravoria.resourcemanagement.cmcommands.UndoHijackOperation;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IResource;

/**
 * This class has the CM contributed operations.
 * This is a class through which commands are executed.
 */
public class CMOperations implements ICMCommandReceiver {
	/**
	 * Add-in used to notify listeners and to supply default model settings when runTool has no
	 * connected model.
	 */
	protected com.bravoria.clearcase.RSCMService m_addin = null;
	
	public CMOperations(RSCMService addin) {
		m_addin = addin;
	}

	/**
	 * The result of execute is not checked, so this always reports success; the same holds for
	 * checkin, checkout, uncheckout and undoHijack.
	 */
	public boolean add(UnitStatusCache models,String comment, boolean keepOut) {
		AddOperation add = new AddOperation(models,comment, keepOut);
		add.execute();
		return true;
	}

	public boolean addFromSrc() {
        ClearCasePlugin.logTrace("Add From Src is not supported!",null);
		return false;
	}

	public boolean checkin(UnitStatusCache models, String comment, boolean keepOut) {
		CheckinOperation checkin = new CheckinOperation(models, comment, keepOut);
		checkin.execute();
		return true;
	}

	public boolean checkout(UnitStatusCache models, String comment) {
		CheckoutOperation checkout = new CheckoutOperation(models, comment);
		checkout.execute();
		return true;
	}

	/**
	 * The implementor connects first; the state becomes CONNECTED and the model is connected only
	 * if that call throws no CMException. A CMException is rethrown as CMConnectException carrying
	 * only its message.
	 */
	public void connect(UnitStatusCache.CMModel model, boolean getpath) throws CMConnectException {
		try {
			model.getSettings().getImplementor().connect(model.getSettings(),getpath);
			model.getSettings().setState(CMState.CONNECTED);
			model.connect();
			ClearCasePlugin.logTrace("Connected "+ ((IResource)model.getRootUnit()).getName() + " to "+ model.getSettings().getProviderInfo().getName(),null);
		} catch (CMException e) {
			throw new CMConnectException(e.getMessage());
		}		
	}

	public boolean diff(UnitStatusCache models, boolean isSilent) {
		// Holds the result of the last model's compareWithPrevious. An empty cache gives true.
		// After a CMException the remaining models are skipped and the last value set is returned.
		boolean returnCode = true;
		try {
			Enumeration e = models.elements();
			while (e.hasMoreElements()) {
				UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e.nextElement();
				returnCode = model.getSettings().getImplementor().compareWithPrevious(model.getAllUnits(),model.getSettings(),isSilent);
				ClearCasePlugin.logTrace("Compare With Previous "+ model.size() + " units from " + "model \"" 
						+ ((IResource) (((IResource)model.getRootUnit()).getProject())).getName() + "\"",null);
			}
		} catch (CMException e) {
            ClearCasePlugin.logError(e.getMessage(),e);
		}
		return returnCode;
	}

	/**
	 * Unlike connect, no implementor call is made; only the state and the model's connection are
	 * reset.
	 */
	public void disconnect(UnitStatusCache.CMModel model) {
		model.getSettings().setState(CMState.INACTIVE);
		model.disconnect();
        ClearCasePlugin.logTrace("Disconnected "+ ((IResource) ((IResource)model.getRootUnit()).getProject()).getName() + " from " + model.getSettings().getProviderInfo().getName(),null);
	}

	/**
	 * Consecutive models with the same view tag are batched into one implementor get call. When
	 * the tag changes, the batch so far is fetched using the settings of its last model and a new
	 * batch starts. Example: models A and B with tag x, then C with tag y, give get(units of A and
	 * B) with B's settings, then get(units of C). Paths from all calls are accumulated in order.
	 */
	public Vector get(UnitStatusCache models) {
		try {
			Enumeration e = models.elements();
			Vector v = new Vector();
			Vector resultPaths = new Vector();
			Vector cumPaths = new Vector();
			// Starts null so the first model's view tag becomes the tag of the first batch.
			String viewTagAttribute=null;
			UnitStatusCache.CMModel batchModel = null;
			for (;e.hasMoreElements();) {							// folder selected
			    UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e.nextElement();  //a set of the units under the CM model of the selected folder
			    CMUnit unit = new CMUnit(model.getRootUnit());//rootUnit= workbench resource handle of the model is stored as a CMUnit
				String modelViewTagAttribute = (String) unit.getProperty(RSCMService.VIEW_TAG);
				if ( viewTagAttribute == null) viewTagAttribute = modelViewTagAttribute;
				Vector iv = model.getAllUnits(); //all the units under the CM model of the selected folder
				Enumeration ivEnum = iv.elements();
				if (viewTagAttribute.compareTo(modelViewTagAttribute) == 0) {
					while (ivEnum.hasMoreElements()) {
						v.addElement(ivEnum.nextElement());
					}
				} else {
					// view tag changed: fetch the units collected so far, then start a new batch
					resultPaths = batchModel.getSettings().getImplementor().get(v,batchModel.getSettings());
					ClearCasePlugin.logTrace("Update (get) for "+ v.size() + " units from " + "model \"" + ((IResource)((IResource) batchModel.getRootUnit()).getProject()).getName()  + "\"",null);
					v.removeAllElements();
					viewTagAttribute = modelViewTagAttribute;
					while (ivEnum.hasMoreElements()) {
						v.addElement(ivEnum.nextElement());
					}
					for (Enumeration iResultPaths = resultPaths.elements(); iResultPaths.hasMoreElements();) {
						cumPaths.addElement(iResultPaths.nextElement());
					}
					resultPaths.removeAllElements();
				}
				// After the last model the open batch is fetched with the current model's
				// settings. When that model started a new batch, it is fetched alone.
				if(!e.hasMoreElements()) {
					resultPaths = model.getSettings().getImplementor().get(v,model.getSettings());
					ClearCasePlugin.logTrace("Update (get) for "+ v.size() + " units from " + "model \"" + ((IResource)((IResource) model.getRootUnit()).getProject()).getName()  + "\"",null);
					for (Enumeration iResultPaths = resultPaths.elements(); iResultPaths.hasMoreElements();) {
						cumPaths.addElement(iResultPaths.nextElement());
					}
					resultPaths.removeAllElements();
				}
				// batchModel lags one model behind, so at a tag change it is the last model of the
				// batch being fetched.
				batchModel = model;
			}
			// An empty cache skips the loop and returns an empty vector.
			return cumPaths;
		} catch (CMException e) {
            ClearCasePlugin.logError(e.getMessage(),e);
		}
		// On a CMException, paths gathered from earlier batches are dropped and an empty vector is
		// returned.
		return new Vector();
	}

	/**
	 * Return the Add-In
	 * 
	 * @return The Add-In
	 */
	public com.bravoria.clearcase.RSCMService getAddin() {
		return m_addin;
	}

	public boolean getCommandOptions(int cmd, boolean show,
			CMModelSettings settings) {
		
        // When show is false and cmd is 1, 2, 3 or 10, the implementor is not consulted and true
        // is returned. Every other case delegates, and a CMException gives false.
        if(!show && (cmd == 1 || cmd == 2 || cmd == 3 || cmd == 10))
            return true;
        else
		try {
            return settings.getImplementor()
					.getCommandOptions(cmd, show, settings);
		} catch (CMException e) {
            ClearCasePlugin.logError(e.getMessage(),e);
		}
		return false;

	}

	/**
	 * Stops at the first model whose implementor throws, so later models get no history call.
	 */
	public boolean history(UnitStatusCache models) {
		try {
			Enumeration e = models.elements();
			while (e.hasMoreElements()) {
				UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e.nextElement();
				model.getSettings().getImplementor().history(model.getAllUnits(),model.getSettings());
				ClearCasePlugin.logTrace("History for "+ model.size() + " units from " + "model \"" + ((IResource)  ((IResource)model.getRootUnit()).getProject()).getName() + "\"",null);
			}
		} catch (CMException e) {
            ClearCasePlugin.logError(e.getMessage(),e);
			return false;
		}
		return true;
	}
	/**
	 * This method notifies listeners that a resource has changed by the Content
	 * property.
	 */
	public void notifyContentChange(Vector units) {
		// hasContentChanged is only read here. Each unit that reports a change fires
		// RESOURCE_CONTENT_CHANGED with its resource.
		if (units.size() > 0) {
			CMUnit unit = null;
			for (int i = 0; i < units.size(); i++) {
				unit = (CMUnit) units.elementAt(i);
				if (unit.hasContentChanged()) {
					getAddin().notifyListeners(ICMConstants.RESOURCE_CONTENT_CHANGED, unit.getResource());
				}
			}
		}
	}
	/**
	 * This method notifies listeners that a resource has changed by the
	 * CM Status property.
	 * 
	 * Note: It sets the CMStatusHasChanged field to FALSE
	 */
	public void notifyStatusChange(Vector units) {
		if (units.size() > 0) {
			String hasCmStatusChanged = null;
			CMUnit unit;
			for (int i = 0; i < units.size(); i++) {
				unit = (CMUnit) units.elementAt(i);
				hasCmStatusChanged = (String) unit
						.getProperty(RSCMService.CM_STATUS_CHANGED);
				// Only a property exactly equal to TRUE_AS_STRING fires; null or any other value
				// is skipped. Setting it to FALSE afterwards means a second call on the same units
				// fires nothing for them.
				if (hasCmStatusChanged != null && hasCmStatusChanged.equals(RSCMService.TRUE_AS_STRING)) {
					getAddin().notifyListeners(ICMConstants.CM_STATUS_CHANGED, unit.getResource()); 
					unit.setProperty(RSCMService.CM_STATUS_CHANGED, RSCMService.FALSE_AS_STRING);
				}
			}
		}
	
	}

	public boolean properties(UnitStatusCache models) {
		try {
			Enumeration e = models.elements();
			while (e.hasMoreElements()) {
				UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e.nextElement();
				model.getSettings().getImplementor().properties(model.getAllUnits(),model.getSettings());
                ClearCasePlugin.logTrace("Properties for "+ model.size() + " units from " + "model \"" + ((IResource) ((IResource)model.getRootUnit()).getProject()).getName() + "\"", null);
			}
		} catch (CMException e) {
            ClearCasePlugin.logError(e.getMessage(),e);
			return false;
		}
		return true;
	}

	/**
	 * Each model is queried with its own settings; a CMException leaves later models unqueried and
	 * returns false.
	 */
	public boolean queryStatus(UnitStatusCache models) {
		try {
			Enumeration e = models.elements();
			while (e.hasMoreElements()) {
				UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e.nextElement();
				model.getSettings().getImplementor().queryStatus(model.getAllUnits(),model.getSettings());
			}
		} catch (CMException e) {
            ClearCasePlugin.logError(e.getMessage(),e);
			return false;
		}
		return true;
	}
	
	/**
	 * For each model, builds a map from plain path to extended path out of a recursive listing of
	 * the model root, then passes it with the model's units to the implementor's queryRecursive.
	 */
	public boolean queryRecursiveStatus(UnitStatusCache models) {
		try {
			Enumeration e = models.elements();
			while (e.hasMoreElements()) {
				UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e
						.nextElement();
				ClearCasePlugin
						.logTrace("queryStatus: using calListRecursive on ClearCase workbench project: "
								+ ((IResource) model.getRootUnit()).getLocation().toOSString(),null);
                // A fresh map per model. If calListRecursive returns null it stays empty, but
                // queryRecursive is still called.
                Hashtable hash=new Hashtable();
                String tvt=ClearCaseConnection.calListRecursive(((IResource) model.getRootUnit()).getLocation().toOSString());
                if (tvt != null) {
                    // add entry for workbench model root
                    String ccDirStatus="";
                    int calStatus= ClearCaseConnection.getCalStatus(((IResource) model.getRootUnit()).getLocation().toOSString());
                    // The root's value is its path with a suffix chosen by calStatus: 4 or 5 adds
                    // "@@", 6 and above adds "@@CHECKEDOUT", and 3 or below adds nothing.
                    if (calStatus > 3) ccDirStatus+= "@@" ;
                    if (calStatus > 5) ccDirStatus+= "CHECKEDOUT" ;
                    hash.put (((IResource)model.getRootUnit()).getLocation().toOSString(),((IResource)model.getRootUnit()).getLocation().toOSString()+ccDirStatus);

                    // use StringTokenizer to parse multi-line listing output into the hash
                    StringTokenizer resources=new StringTokenizer(tvt,"\n");
                    while (resources.hasMoreTokens()) {
                        // trim drops surrounding whitespace, including a trailing carriage return
                        // when lines end in CR LF.
                        String token=resources.nextToken().trim();
                        ClearCasePlugin.logTraceOptional("queryStatus: cleartool ls -recursive <ccview element-s>: " + token, 2,false,null);

                        // The key is the line up to its last "@@", and the value is the whole
                        // line. For example "p@@v" maps "p" to "p@@v", and a line without "@@"
                        // maps to itself. A later line with the same key, including the root path,
                        // overwrites the earlier entry.
                        String ccPath=token.lastIndexOf("@@") == -1 ? token : token.substring(0,token.lastIndexOf("@@"));
                        String ccExtendedPath=token;
                        hash.put(ccPath, ccExtendedPath); //ccPath as key, and ccExtended as the value
                    }
                }
                    
				model.getSettings().getImplementor()
						.queryRecursive(model.getAllUnits(), hash ,model.getSettings());
			}
		} catch (CMException e) {
            ClearCasePlugin.logError(e.getMessage(),e);
			return false;
		}
		return true;
		
	}

	/**
	 * Queries the given units with one caller-supplied settings object instead of walking a cache.
	 */
	public boolean queryStatus(Vector units, CMModelSettings settings) {
		try {
			settings.getImplementor().queryStatus(units, settings);
		} catch (CMException e) {
            ClearCasePlugin.logError(e.getMessage(),e);
			return false;
		}
		return true;
	}

	/**
	 * The same comment is passed to every model's remove; a CMException stops before later models.
	 */
	public boolean remove(UnitStatusCache models, String comment) {
		try {
			Enumeration e = models.elements();
			while (e.hasMoreElements()) {
				UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e.nextElement();
				model.getSettings().getImplementor().remove(model.getAllUnits(),comment,model.getSettings());
			}
		} catch (CMException e) {
            ClearCasePlugin.logError(e.getMessage(),e);
			return false;
		}
		return true;
	}

	/**
	 * Each model renames its own units through its own implementor; the first CMException stops
	 * the loop and gives false.
	 */
	public boolean rename(UnitStatusCache models) {
		try {
			Enumeration e = models.elements();
			while (e.hasMoreElements()) {
				UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e.nextElement();
				model.getSettings().getImplementor().rename(model.getAllUnits(),model.getSettings());
			}
		} catch (CMException e) {
            ClearCasePlugin.logError(e.getMessage(),e);
			return false;
		}
		return true;
	}

	/**
	 * A null or empty cache runs the tool once through the add-in's model settings with no units.
	 * A connected model uses its own settings. An unconnected model falls back to the add-in's
	 * settings but still passes its own units.
	 */
	public boolean runTool(UnitStatusCache models) {
		try {
			if(models == null) {
				getAddin().getModelSettings().getImplementor().runTool(new Vector(), getAddin().getModelSettings());
			} else if(!models.isEmpty()) {
				Enumeration e = models.elements();
				while (e.hasMoreElements()) {
					UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e.nextElement();
					if(model.isConnected()) {
						model.getSettings().getImplementor().runTool(model.getAllUnits(), model.getSettings());
					} else {
						getAddin().getModelSettings().getImplementor().runTool(model.getAllUnits(), getAddin().getModelSettings());
					}
				}
			} else {
				getAddin().getModelSettings().getImplementor().runTool(new Vector(), getAddin().getModelSettings());
			}
		} catch (CMException e) {
            ClearCasePlugin.logError(e.getMessage(),e);
			return false;
		}
		return true;
	}

	public boolean uncheckout(UnitStatusCache models) {
		UndoCheckoutOperation undo = new UndoCheckoutOperation(models);
		undo.execute();
		return true;
	}

	public boolean undoHijack(UnitStatusCache models) {
		UndoHijackOperation undoH = new UndoHijackOperation(models);
		undoH.execute();
        return true;
	}
	/**
	 * This method returns the action object id
	 */
	public String getId() {
		// The id is the fully qualified class name as a literal string.
		return "com.bravoria.resourcemanagement.cmframework.CMOperations";
	}
}
