/*
 * Builds an image by drawing an overlay at the top-left corner over a base image.
 */
package com.bravoria.resourcemanagement.cmui;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Handles requests on images overlays from source control perspective.
 * 
 */

public class OverlayImage extends CompositeImageDescriptor {

	private ImageData backgroundImage;

	private ImageData foregroundImage;

	public OverlayImage(ImageData base, ImageData overlay) {
		this.backgroundImage = base;
		this.foregroundImage = overlay;
	}

	protected void drawCompositeImage(int width, int height) {
		drawImage(backgroundImage, 0, 0);
		drawImage(foregroundImage, 0, 0);
	}

	/**
	 * The size comes only from the base image, so any part of a larger overlay falls outside the
	 * composed image.
	 */
	protected Point getSize() {
		return new Point(backgroundImage.width, backgroundImage.height);
	}

}
