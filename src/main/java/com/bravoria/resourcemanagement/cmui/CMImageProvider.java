package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.clearcase.team.core.ProviderBasePlugin;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.IUpdateUIListener;
import com.bravoria.resourcemanagement.cmutil.SelectionMapToCMUnits;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/********************************************************************
 CMImageProvider => class extends LabelProvider and implements ILabelDecorator interface to decorate icons of resource.
*********************************************************************/


public class CMImageProvider
	extends LabelProvider
	implements ILabelDecorator, IUpdateUIListener  {

	/**
	 * Used only by loadImage, which prefixes the icon path with "/" when not on Windows.
	 */
	private static final boolean     IsWindows = System.getProperty("os.name").toLowerCase().startsWith("win");

	protected Image check = null;
	protected Image unknown = null;
	protected Image hijack = null;
	protected Image vob = null;
	protected WorkbenchLabelProvider delegate = null;
	protected RSCMService cmService = null;
	protected HashMap imageTable = null;
	protected HashMap resourceTable = null;
	
	
	/** 
	 * The constructor for the CMImageProvider.
	 */
	
	public CMImageProvider() {
		// The base images are loaded before registering as listener. The two caches are created
		// after registration and stay null until then.
		cmService = (RSCMService) ClearCasePlugin.getCMService();
		loadImages();
		setDelegate(new WorkbenchLabelProvider());
		cmService.registerUpdateUIListener(this);
		imageTable = new HashMap();
		resourceTable = new HashMap();
						

	}
	 
	/**
	 * Create the cached image for the given resource.
	 * 
	 * @param image the input image to be decorated
	 * @param CMStatus the CM status to use to decorate the image
	 * @param resource the resource object
	 * @return an image that represents the resource and the status
	 */
protected Image createImage(Image image, int CMStatus, IResource resource){
		// Two-level cache. resourceTable maps a resource's full path to the last base image seen
		// for it. imageTable maps that base image to a map from status key to decorated image.
		// Example: a checked-out file stores "checkedOut", which is vob overlaid on the base, then
		// check overlaid on that.
		HashMap cache;
		String computedKey = "uncontrolled";
		
		if (CMStatus ==  ICMConstants.RS_Controlled)
			computedKey = "checkedIn";
		else if (CMStatus ==  ICMConstants.RS_CheckedOut)
			computedKey = "checkedOut";
		else if (CMStatus ==  ICMConstants.RS_NotControlled)
			computedKey = "uncontrolled";
		else if (CMStatus == ICMConstants.RS_Hijacked)
			computedKey = "hijacked";
		else if(CMStatus == ICMConstants.RS_Unknown)
			computedKey = "unknown";

		
		//using resource to get the key from the resource table
		String key = resource.getFullPath().toString();			
			
		Image key_image = (Image) getResourceTable().get(key);
		
		// When a path arrives with a different base image, the path is remapped. Decorated images
		// made for the old base image stay in imageTable until disposeCache.
		if ((key_image == null) || (key_image != image))
		{
			getResourceTable().put(key, image);

			key_image = image;
		}
		
		// Keyed by the Image object itself, so resources that share an icon also share decorated
		// images.
		cache = (HashMap) getImageTable().get(key_image);

		if (cache == null) {
			cache = new HashMap();
			getImageTable().put(key_image, cache);
				
		}
		
		// See if the image already exists in the cache
		Image cachedImage = (Image) cache.get(computedKey);
				
		// If we have the image return it
		if (cachedImage != null)
			return cachedImage;

				
		// Otherwise create the image we want to return.
		Image tempImage = null;
		Image newImage = key_image;
		if (CMStatus ==  ICMConstants.RS_Controlled) {
			newImage = overlayImage(vob, key_image);
			cache.put(computedKey, newImage);
		}
		else if (CMStatus ==  ICMConstants.RS_CheckedOut) {
			tempImage = overlayImage(vob, key_image);
			newImage = overlayImage(tempImage,check);
			// Only the final overlay is kept; the intermediate image would otherwise never be
			// released.
			tempImage.dispose();
			cache.put(computedKey, newImage);
		}
		else if (CMStatus ==  ICMConstants.RS_Hijacked) {
			tempImage = overlayImage(vob, key_image);
			newImage = overlayImage(tempImage,hijack);
			tempImage.dispose();
			cache.put(computedKey, newImage);
		}
		else if(CMStatus == ICMConstants.RS_Unknown) {
				newImage = overlayImage(key_image,unknown);
			cache.put(computedKey, newImage);
		}
		// RS_NotControlled, RS_Invalid and any other unmatched status fall back to the base image
		// and cache nothing. Returned images belong to the cache, and callers must not dispose
		// them.
		return newImage;

	}

	/**
	 * Decorate the input image object.
	 * 
	 * @param image the image object to decorate
	 * @param element the element object for the image
	 * @return Image the image to use instead of the input parameter image
	 */

	public Image decorateImage(Image image, Object element) {
		Object adapter;
		IResource resource = null;
		IProject project = null;
		
		// Preference default is 4. A value of 1 (or none) turns off icon decoration; decorateText
		// uses 0 to turn off text.
		Integer IconTextOption = (Integer) cmService.getPreference("com.bravoria.resourcemanagement.cmui.DecorationIconsText", 4);
		if (IconTextOption == null || IconTextOption ==1)
		    return image;

		if (element == null)
			return image;
		else if (element instanceof IResource) {
			resource = (IResource) element;
		}
		else if (element instanceof IAdaptable) {
			
			Class cl = null;
						
			IAdaptable adaptable = (IAdaptable) element;
			
			// The IResource Class is looked up once and kept in the static field shared by all
			// instances. A lookup failure is rethrown as NoClassDefFoundError.
			if (resourceClass == null)
				{
				try {
					cl = Class.forName("org.eclipse.core.resources.IResource");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			
			resourceClass = cl;
				}
			else
				cl = resourceClass;
			
			adapter = adaptable.getAdapter(cl);

			if (adapter instanceof IResource) {
				resource = (IResource) adapter;
			}
		}
		
		if (resource == null)
			return image;
			
		if (resource instanceof IProject) {
			project = (IProject) resource;
				
			// Closed projects are never decorated.
			if (!project.isOpen())
				return image;
		}
		else
			project = resource.getProject();
			
		if (project == null)
		
			return image;
		
		int CMStatus = ICMConstants.RS_NotControlled;
		CMUnit unit = new CMUnit(resource);
		if (unit == null)
			return image;
		
		CMStatus = unit.getCMStatus();
		
		
		// If the resource is not controlled just return
		if (CMStatus == ICMConstants.RS_NotControlled )
			return image; 
		
		// Determine if this resource is controlled?
		RepositoryProvider rp =	
	          RepositoryProvider.getProvider(project,
	                                         ProviderBasePlugin.getTypeId());
				
				
		
		// If not bail out
		if (rp == null)
			return image;
		
		return createImage(image, CMStatus, resource);
	}

	/**
	 * Decorate the input text string.
	 * 
	 * @param text the input string
	 * @param element the element object
	 * @return String the string to use instead of the input parameter text
	 */

	public String decorateText(
		String text,
		Object element) {
		// Elements that are neither IResource nor IAdaptable keep their text. An adaptable without
		// a resource adapter goes on with a null resource, and the text comes back unchanged.
		Object adapter;  
		IResource resource = null;
		String outString;
		int CMStatus = ICMConstants.RS_NotControlled;	
		
		if (element == null) {
			return text;
		}
		else if (element instanceof IResource) {
			resource = (IResource) element;
		}
		else if (element instanceof IAdaptable) {
			
			Class cl = null;
						
			IAdaptable adaptable = (IAdaptable) element;
			
			if (resourceClass == null)
				{
				try {
					cl = Class.forName("org.eclipse.core.resources.IResource");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			
			resourceClass = cl;
				}
			else
				cl = resourceClass;
			
			adapter = adaptable.getAdapter(cl);

			if (adapter instanceof IResource) {
				resource = (IResource) adapter;
			}
		}
		else {
			return text;
		}
		
		Integer IconTextOption = (Integer) cmService.getPreference("com.bravoria.resourcemanagement.cmui.DecorationIconsText", 4);
		// 0 means no status text; any other value appends the status suffix through
		// addStatusToString.
		if (IconTextOption == null || IconTextOption ==0)
		    outString =  text;
		else
			outString = addStatusToString(text, resource);
		
		Boolean viewTag = (Boolean) cmService.getPreference("com.bravoria.resourcemanagement.cmui.ViewTag", 1);
		// For a mapped project in mode 1, the view tag is appended in brackets, e.g. "MyProj" with
		// tag "v1" gives "MyProj [v1]".
		if (viewTag == true &&
			(resource instanceof IProject)){
			// Determine if this resource is controlled?
			RepositoryProvider rp =	
			RepositoryProvider.getProvider((IProject)resource,
												   ProviderBasePlugin.getTypeId());
			if (rp != null && 
				cmService.getMode() == 1){
				CMUnit unit = new CMUnit(resource);
				String projViewTag = (String)unit.getProperty(RSCMService.VIEW_TAG);
				String finalString = new StringBuffer(String.valueOf(outString)).append(" [").append(projViewTag).append("]").toString();
				outString = finalString;
			}    
		}
		return outString;   

	}
	
	/**
	 * Returns text unchanged for a null resource, a closed project, an uncontrolled status or a
	 * project not mapped to this provider. Otherwise it appends the status suffix.
	 */
	public String addStatusToString (String text, IResource resource)
	{
		IProject project = null;
		String outString;
		int CMStatus = ICMConstants.RS_NotControlled;	
		String projViewTag = "";
		
		if (resource == null) 
			return text;
		
				
		if (resource instanceof IProject) {
			project = (IProject) resource;
				
			if (!project.isOpen())
				return text;
		}
		else
			project = resource.getProject();
			
		if (project == null)
			return text;
		
		CMUnit unit = new CMUnit(resource);
		if (unit == null)
			return text;
		
		CMStatus = unit.getCMStatus();
		
		
		// If the resource is not controlled just return
		if (CMStatus == ICMConstants.RS_NotControlled )
			return text; 
		
		// Determine if this resource is controlled?
		RepositoryProvider rp =	
	          RepositoryProvider.getProvider(project,
	                                         ProviderBasePlugin.getTypeId());
				
		// If not bail out
		if (rp == null)
			return text;
				
		outString = createText(text, CMStatus, resource);
		
		return outString;
		
	}
	 
 	/**
	 * Create the cached text string for the given resource and status.
	 * 
	 * @param text the input string to be decorated
	 * @param CMStatus the CM status to use to decorate the text
	 * @param resource the resource object
	 * @return a string that represents the text and the status
	 */
protected String createText(String text, int CMStatus, IResource resource){
		// Builds a new string on every call; nothing is cached here. Statuses without a branch,
		// including RS_NotControlled, return text unchanged.
		String outString = text;


		if (CMStatus ==  ICMConstants.RS_Controlled) {
			outString = new StringBuffer(String.valueOf(outString)).append(ResourceClass.GetResourceString("CMImageProvider.Element")).toString();
		}
		else if (CMStatus ==  ICMConstants.RS_CheckedOut) {
			outString = new StringBuffer(String.valueOf(outString)).append(ResourceClass.GetResourceString("CMImageProvider.CheckedOut")).toString();

		}
		else if (CMStatus ==  ICMConstants.RS_Hijacked) {
			outString = new StringBuffer(String.valueOf(outString)).append(ResourceClass.GetResourceString("CMImageProvider.Hijacked")).toString();
		}
		else if(CMStatus == ICMConstants.RS_Unknown) {
			outString = new StringBuffer(String.valueOf(outString)).append(ResourceClass.GetResourceString("CMImageProvider.Unknown")).toString();
		}
		
		return outString;

	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		// Unregister first so no update callback arrives while images are being disposed.
		this.getCmService().unregisterUpdateUIListener(this);
		getDelegate().dispose();
		disposeImages();
	}
	
	/**
	 * Dispose all the cached images by the provider.
	 */
	protected void disposeCache(){
		// Dispose of any resources
		Iterator ites = getImageTable().values().iterator();
		HashMap element;
		Image image;
		while (ites.hasNext()) {
			element = (HashMap) ites.next();
			Iterator setIte = element.values().iterator();
			while (setIte.hasNext()) {
				image = (Image) setIte.next();
				if (! (image.isDisposed())) {
					image.dispose();
				}
			}
		}
	}
	
	/**
	 * Dispose all the base and cached images by the provider.
	 */

	protected void disposeImages(){
		// The four base images are created by loadImages and owned here, unlike the delegate's
		// icons.
		getCheck().dispose();
		getVob().dispose();
		getHijack().dispose();
		getUnknown().dispose();
		disposeCache();
	}
	
	/**
	 * Get the base check out image.
	 *
	 * @return Image the base check out image
	 */
	public Image getCheck() {
		return check;
	}
	
	/**
	 * Get the base hijack image.
	 *
	 * @return Image the base hijack image
	 */
	public Image getHijack() {
		return hijack;
	}
	
	/**
	 * Get the RSCMService object that this provider is listening on.
	 *
	 * @return RSCMService the RSCMService object
	 */
	public RSCMService getCmService() {
		return cmService;
	}
	
	/**
	 * Get the delegate object.
	 *
	 * @return WorkbenchLabelProvider the workbench label provider used to get the initial icon
	 */
	public WorkbenchLabelProvider getDelegate() {
		return delegate;
	}
	
	/**
	 * Prefers a registry image named after the unit's logical root. Those belong to the plugin's
	 * ImageRegistry, and callers must not dispose them. Otherwise falls back to the decorated
	 * resource icon.
	 */
	public Image getImageFromUnit(CMUnit unit){
		
		ImageRegistry ir;
		Image icoImage = null;
		
		if ( unit.getResourceData() != null){
			String rsName = unit.getResourceData().getLogicalRoot();
			if (rsName != null && rsName.compareTo("") != 0){
				ir = ClearCasePlugin.getPlugin().getImageRegistry();
			
				icoImage = ir.get(rsName);
				if (icoImage != null)
					return icoImage;
			}
		}
			
		return getImage(unit.getResource());
	
	}

	/**
	 * Get the hash map of all the cached images by resource and status.
	 *
	 * @return HashMap hash map of cached images
	 */

	public HashMap getImageTable(){
		return imageTable;
	}

	/**
	 * Get the hash map of all the cached resources to the original image.
	 *
	 * @return HashMap hash map of cached resources
	 */

	public HashMap getResourceTable() {
		return resourceTable;
	 
	}
	
	/**
	 * Get the base unknown image.
	 *
	 * @return Image the base unknown image
	 */
	public Image getUnknown() {
		return unknown;
	}
	
	/**
	 * Get the base vob image.
	 *
	 * @return Image the base vob image
	 */
	public Image getVob() {
		return vob;
	}
	
	private Image loadImage(String file) {
		ImageDescriptor id;
		Path installLocation = ClearCasePlugin.getInstallLocation();
		// Icons are read from icons/cm under the plugin install location.
		String tmp = installLocation.append("/icons/cm/"+file).toOSString();
		if (!IsWindows) {
			tmp = "/" + tmp;
		}

		// A null class makes the argument a plain file path rather than a classpath resource.
		id = ImageDescriptor.createFromFile(null, tmp);

		return id.createImage();

	}
	
	/**
	 * Load the 4 base images used to create the decorated images.
	 */

	private void loadImages(){

		setCheck(loadImage("check.gif"));
		setVob(loadImage("vob.gif"));
		setHijack(loadImage("small_hijack.gif"));
		setUnknown(loadImage("unknown.gif"));
		
	}
	
	/**
	 * Decorate the given input image with the given overlay image.
	 * 
	 * @param image the input image
	 * @param overlay the overlay image
	 * @return Image the new image that is the decorated image
	 */
	Image overlayImage(Image image, Image overlay){
		
		// Each call creates a new Image that the caller owns and must dispose.
		ImageDescriptor id = (ImageDescriptor) new OverlayImage(image.getImageData(), overlay.getImageData());
		return id.createImage();
		
	}
	  
	/**
	 * Set the base check out image.
	 * 
	 * @param newCheck the new base check out image
	 */
	public void setCheck(Image newCheck) {
		check = newCheck;
	}
	
	/**
	 * Set the base hijack image.
	 * 
	 * @param newHijack the new base hijack image
	 */
	public void setHijack(Image newHijack) {
		hijack = newHijack;
	}
	
	/**
	 * Set the CM Service object.
	 * 
	 * @param newCmService the new RSCMService object
	 */
	public void setCmService(RSCMService newCmService) {
		cmService = newCmService;
	}
	
	/**
	 * Set the workbench label provider that decorator using.
	 * 
	 * @param newDelegate the new workbench label provider
	 */
	public void setDelegate(WorkbenchLabelProvider newDelegate) {
		delegate = newDelegate;
	}
	
	/**
	 * Set the hash map of all the cached images by resource and status.
	 * 
	 * @param newImageTable the new hash map of cached images
	 */
	public void setImageTable(HashMap newImageTable){
		imageTable = newImageTable;
	}
	
	/**
	 * Set the hash map of all the cached resources to the original image
	 * 
	 * @param newResourceTable the new hash map of cached resources
	 */
	public void setResourceTable(HashMap newResourceTable) {
		resourceTable = newResourceTable;
	 
	}

	/**
	 * Set the base unknown image.
	 * 
	 * @param newUnknown the base unknown image
	 */
	public void setUnknown(Image newUnknown) {
		unknown = newUnknown;
	}
	
	/**
	 * Set the base vob image.
	 * 
	 * @param newVob the base vob image
	 */
	public void setVob(Image newVob) {
		vob = newVob;
	}
	
	/**
	 * updateUI implemented to allow for listening to CMStatus change events
	 */
	public void update(){
		// An event naming no elements tells viewers to refresh all labels.
		fireLabelProviderChanged(new LabelProviderChangedEvent(this));
	}
	
	/**
	 * updateUI implemented to allow for listening to CMStatus change events
	 * 
	 * @param map
	 * @param update
	 */
	public void update(SelectionMapToCMUnits map, boolean update) {
		
		// The callback may come from a non-UI thread, so the refresh is posted to the display
		// thread. Both arguments are ignored.
		ClearCasePlugin.getCurrentDisplay().asyncExec(new Runnable() {
			public void run() {
				update();
			}
		});
	
	}
	
	
	 
 	/**
 	 * Shared by all instances; filled lazily by decorateImage and decorateText.
 	 */
 	static Class resourceClass;

	/**
	 * Get the decorated image for the provided element.
	 * 
	 * @param element object to get an image
	 * @return Image the new image that is the decorated image
	 */

	public Image getImage(Object element) {
		// The workbench icon is decorated directly. Unlike decorateImage, this checks neither the
		// icon/text preference nor the repository provider mapping.
		Image image = getDelegate().getImage(element);
		
		int CMStatus = ICMConstants.RS_NotControlled;
			if (element != null && element instanceof IResource){
	
				if (element instanceof IProject) {
					IProject project = (IProject) element;
				
					if (!project.isOpen())
						return image;
				}
	
				IResource resource = null;
			
				resource = (IResource)element;
				if (resource == null) 
					return image;

				CMUnit unit = new CMUnit(resource);		
				CMStatus = unit.getCMStatus();
			
				// If the resource is not controlled just return
				if (CMStatus == ICMConstants.RS_NotControlled )
					return image; 
			
				
				return createImage(image, CMStatus, resource);
								
				
			}
	
			return image;
  	}
 

 	
	}
