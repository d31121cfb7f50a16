package com.vallavio.aberdeen.embed.galaxy;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

//this is really just a ByteArrayStream that posts to the event Q
public class GalaxyLogStream extends ByteArrayOutputStream
{
	private int type = 1;

	public GalaxyLogStream() throws FileNotFoundException
	{
	}

	/**
	 * Synchronized like the inherited write methods, so no write can fall between reading and
	 * resetting the buffer.
	 */
	public synchronized String getMessage()
	{
		String m = this.toString();
		this.reset();
		return m;
	}

	public int getOutputStreamType()
	{
		return type;
	}

	public void setOutputStreamType(int t)
	{
		type = t;
	}

	/* send a GalaxyEvent with the output stream type set.*/
	public void flush()
	{
		// GalaxyQ.Q must already exist. The event carries this stream; the buffer is only cleared
		// by getMessage().
		GalaxyQ.Q.post(new GalaxyEvent(this,type,false));
	}
}
