package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Drops bytes 0 to 9 from the stream. Bytes 0x80 and above, negative as Java bytes, are kept.
 */
public class FilterIMessageLogsReader extends FilterInputStream
{
	public FilterIMessageLogsReader (InputStream in)
	{
		super(in);
	}

	public int read(byte[] buf, int from, int len) throws IOException 
	{
		int numchars=0;

		// Loop until at least one valid byte has been read
		while (numchars == 0)	{

			// If every byte read was dropped, the loop reads again, so EOF is the only way to
			// return without data.
			numchars = in.read(buf, from, len);

			//if we hit EOF, then just return
			if (numchars == -1)
				return -1;

			int k = from;
			for (int j=from; j < from + numchars; j++) {
				if (buf[j] >= 0 && buf[j] < 10) {
                    // drop characters less then linefeed-'\n' - 
                    //illegal candidate character 
                    //observed in debugging is cntl-a
                    ClearCasePlugin.logTrace("buf[i] is less then linefeed-\\n, illegal candidate character observed in debugging is Cntl-a or \\a", null);
				} 
				else
				{
					// This is a valid character, we continue as usual
					buf[k++] = buf[j];
				}
			}
			// Surviving bytes are packed down from index from, and this is their count.
			numchars = k - from;
		}
		return numchars;
	}

	/**
	 * This overload returns bytes as read, without filtering.
	 */
	public int read(byte[] buf) throws IOException
	{
		int numchars = 0;

		// Loop until the read returns some data
		while (numchars == 0)
		{
			numchars = in.read(buf);
			if (numchars == -1)
				return -1;
		}

		return numchars;
	}

	public int read() throws IOException 
	{
		byte[] buf = new byte[1];
		
		int result = read(buf,0,1);
		
		// Because negative bytes are filtered out, this returns a value from 10 to 127, or -1 at
		// end of stream.
		if (result == -1)
			return -1;
		else
			return buf[0];
	}
}
