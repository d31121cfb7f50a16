/*
 * Message with a title and an error flag, sent as a non-blocking event whose type is 1 for an
 * error and 0 otherwise.
 */
package com.vallavio.aberdeen.embed.galaxy;

public class GalaxyMessage
{
	private Object message;
	private String title;
	private boolean isError;

	public GalaxyMessage()
	{

	}

	public GalaxyMessage(Object m, String t, boolean e)
	{
		message=m;
		title=t;
		isError=e;
	}

	public String getMessage()
	{
		return message.toString();
	}

	public String getTitle()
	{
		return title;
	}

	public int isError()
	{
		if(isError) return 1;
		return 0;

	}

	/**
	 * Posts through the static GalaxyQ.Q, which is set by the GalaxyQ constructor.
	 */
	public void send()
	{
		GalaxyQ.Q.post(new GalaxyEvent(this,isError(),false));
	}
}
