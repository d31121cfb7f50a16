/*
 * Feeds fixed text through System.in to a ConsoleHelper whose processCommand records each line and
 * returns true only for quit. The tests check that the loop ends at end of input and that it
 * handles several lines read at once.
 */
package com.vallavio.aberdeen.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ConsoleHelperTest
{
	private static final String EOL = System.getProperty("line.separator");
	private final InputStream stdin = System.in;

	@After
	public void tearDown()
	{
		System.setIn(stdin);
	}

	private static List<String> run(String input)
	{
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		final List<String> seen = new ArrayList<String>();
		new ConsoleHelper() {
			public boolean processCommand(String command)
			{
				seen.add(command);
				return command.equals("quit");
			}
		}.run();
		return seen;
	}

	@Test(timeout = 5000)
	public void endOfInputEndsTheLoop()
	{
		// With no quit line, only end of input can stop the loop; the timeout turns a hang into a
		// failure.
		assertEquals(Arrays.asList("start"), run("start" + EOL));
	}

	@Test(timeout = 5000)
	public void linesArrivingInOneReadAreAllProcessed()
	{
		assertEquals(Arrays.asList("start", "stop", "quit"), run("start" + EOL + "stop" + EOL + "quit" + EOL));
	}
}
