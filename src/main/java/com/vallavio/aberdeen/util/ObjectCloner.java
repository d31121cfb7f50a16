package com.vallavio.aberdeen.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Small class for doing deep copies of objects.  The object being cloned
 * must implement Serializable.
 *
 */
public final class ObjectCloner
{
	/**
	 * Only static methods are offered, so no instances are allowed.
	 */
	private ObjectCloner()
	{
		super();
	}
	
	/**
	 * Attempts to do a deep copy of the object by serializing and
	 * deserializing it.  If the object does not properly implement
	 * Serializable an exception will be thrown.
	 * 
	 * @param obj The object to clone.
	 * @return A new instance of the object.
	 * @throws Exception An exception if the object could not be cloned, 
	 * usually because it does not properly implement Serializable.
	 */
	public static Object deepClone(Object obj)
		throws Exception
	{
		ObjectOutputStream out = null;
		ObjectInputStream in = null;
		// A null obj is written and read back as null, so null is returned.
		Serializable ret = null;
		try
		{
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteOut);

			out.writeObject(obj);
			// Flushing pushes buffered block data into byteOut before toByteArray(); without it
			// the copy could be truncated.
			out.flush();

			in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
			ret = (Serializable)in.readObject();
		}
		finally
		{
			if (out != null)
			{
				out.close();
			}
			if (in != null)
			{
				in.close();
			}
		}
		return ret;
	}
}
