/*
 * Checks the label decorator on a connected project. With DecorationIconsText at 2, the file's
 * text gets a suffix and its image is replaced. The project's text ends with its view tag in
 * brackets. With the preference at 0, the file's text is left bare. Decorator calls run on the UI
 * thread through ui, so their results come out through the arrays.
 */
package com.bravoria.clearcase.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class DecorationTest extends Harness
{
	@Test
	public void theDecoratorShowsTheStatusAndTheViewTag() throws Exception
	{
		final IProject project = connectedProject("decor");
		final IFile file = project.getFile("in.txt");
		final String[] text = new String[3];
		final Image[] images = new Image[2];
		setPreference("DecorationIconsText", 2);
		ui(() -> {
			ILabelDecorator d = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
			text[0] = d.decorateText("in.txt", file);
			text[1] = d.decorateText("decor", project);
			images[0] = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
			images[1] = d.decorateImage(images[0], file);
		});
		// The preference changes between the two ui blocks, so text[2] holds the decorator's
		// output after the switch.
		setPreference("DecorationIconsText", 0);
		ui(() -> text[2] = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()
				.decorateText("in.txt", file));
		assertEquals("in.txt" + text("CMImageProvider.Element"), text[0]);
		assertTrue(text[1], text[1].endsWith("[" + TMP.getName() + "-decor]"));
		assertTrue(images[1] != null);
		assertNotSame(images[0], images[1]);
		assertEquals("in.txt", text[2]);
	}
}
