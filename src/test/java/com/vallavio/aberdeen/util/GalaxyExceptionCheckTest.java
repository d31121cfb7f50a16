/*
 * Writes small C sources to a temporary folder and runs GalaxyExceptionCheck on them. It reads the
 * verdict from the return value and the file:line:message findings from captured standard output.
 * The tests expect 0 when a file is clean, -1 for a misused vex block and 1 for a bad compilation
 * unit.
 */
package com.vallavio.aberdeen.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GalaxyExceptionCheckTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PrintStream out;
	private ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void captureOutput()
	{
		out = System.out;
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restoreOutput()
	{
		System.setOut(out);
	}

	private File source(String name, String... lines) throws Exception
	{
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), String.join("\n", lines).getBytes());
		return f;
	}

	@Test
	public void passesCleanSourcesAndReportsMisusedMacrosInADirectory() throws Exception
	{
		// The break belongs to a for loop inside the block, and the backslash continues the
		// define, so neither may be reported.
		source("clean.c", "/* ok */", "#define T(x) \\", "  return x;", "int f(int n) {",
			"  vexWITH_HANDLING", "    for (i = 0; i < n; i++) { if (i) break; }",
			"  vexON_EXCEPTION", "    n = 0;", "  vexEND_HANDLING", "  return n;", "}");
		source("bad.c", "int g() {", "  vexWITH_HANDLING", "    return 1;",
			"  vexON_EXCEPTION", "  vexEND_HANDLING", "}");
		GalaxyExceptionCheck check = new GalaxyExceptionCheck();
		assertEquals(0, check.checkFile(new File(tmp.getRoot(), "clean.c")));
		// One bad file is enough to make the whole directory give -1.
		assertEquals(-1, check.checkDir(tmp.getRoot()));
		String text = printed.toString();
		assertTrue(text, text.contains("bad.c:3:Return detected within a vex block"));
		assertFalse(text, text.contains("clean.c:"));
	}

	@Test
	public void breakContinueAndOpenBlocksAreJudgedByTheStack() throws Exception
	{
		GalaxyExceptionCheck check = new GalaxyExceptionCheck();
		// Whether break or continue leaves the block depends on the loops opened inside it. a.c
		// opens none, so its break is reported. In b.c the do loop owns the continue, so nothing
		// is reported, even though the block itself sits in a while loop.
		assertEquals(-1, check.checkFile(source("a.c", "vexUNWIND_PROTECT", "break;", "vexON_UNWIND", "vexEND_UNWIND")));
		assertEquals(0, check.checkFile(source("b.c", "while (x) {", " vexUNWIND_PROTECT", "  do { continue; } while (y);",
			" vexON_UNWIND", " vexEND_UNWIND", "}")));
		assertEquals(-1, check.checkFile(source("c.c", "vexWITH_MATCHING", "vexMATCH (E)")));
		assertEquals(1, check.checkFile(source("d.c", "do {", "}")));
		assertEquals(-1, check.checkFile(source("e.c", "vexWITH_MATCHING", "vexEND_MATCHING")));
		String text = printed.toString();
		assertTrue(text, text.contains("a.c:2:break detected within a vex block"));
		assertTrue(text, text.contains("c.c:2:Incomplete vex block"));
		assertTrue(text, text.contains("d.c:2:Bad compilation unit"));
		assertTrue(text, text.contains("e.c:2:Bad vexWITH_MATCHING block"));
	}
}
