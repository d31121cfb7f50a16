/*
 * Measures elapsed wall-clock milliseconds between start and stop.
 */
package com.vallavio.aberdeen.util;

public class StopWatch
{
	private long	start	= 0;
	private long	stop	= 0;
	private boolean	running	= false;

	public void start()
	{
		start = System.currentTimeMillis();
		running = true;
	}

	public void stop()
	{
		stop = System.currentTimeMillis();
		running = false;
	}

	public long getTime()
	{
		// Reports 0 until stop is called.
		if (running == true)
		{
			return 0;
		}
		return (stop - start);
	}
	
	public String toString()
	{
		// For example, 125430 ms gives 2 minutes, 5 seconds and 43 hundredths, so "2m5.43s".
		long total = getTime();
		long minutes = total / (60 * 1000);
		long remainder = total - (minutes * (60 * 1000));
		long seconds = remainder / 1000;
		long ms = remainder - (seconds * 1000);
		long hundreth = ms / 10;
		return "" + minutes + "m" + seconds + "." + (hundreth < 10 ? "0" : "") + hundreth + "s";
	}
}
