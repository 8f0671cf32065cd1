package com.bravoria.resourcemanagement.cmutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;

import org.eclipse.core.internal.resources.ModelObjectWriter;
import org.eclipse.core.resources.IProjectDescription;

/**
 * Writes a project description in the XML form of the .project file, which
 * ProjectDescriptionContentHandler reads back.
 */
public class ClearCaseProjectDescriptionWriter
{
	public static void writeProjectDescription(IProjectDescription desc, Writer writer) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ModelObjectWriter().write(desc, out);
		writer.write(out.toString("UTF-8"));
	}
}
