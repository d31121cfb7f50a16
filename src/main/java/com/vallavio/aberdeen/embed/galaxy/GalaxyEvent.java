/*
 * Unchanging holder of an object, an integer type and a blocking flag; the two-argument
 * constructor makes a non-blocking event.
 */
package com.vallavio.aberdeen.embed.galaxy;

public class GalaxyEvent
{
	private Object obj;
	private int type;
	private boolean blocking;

	public GalaxyEvent( Object obj, int type, boolean blocking )
	{
		this.obj=obj;
		this.type=type;
		this.blocking=blocking;
	}


	public GalaxyEvent( Object obj, int type )
	{
		this(obj,type,false);
	}

	public Object getObject()
	{
		return obj;
	}

	public int getType()
	{
		return type;
	}

	public boolean isBlocking()
	{
		return blocking;
	}

}
