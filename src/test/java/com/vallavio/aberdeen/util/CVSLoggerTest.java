package com.vallavio.aberdeen.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CVSLoggerTest
{
	private static final String LOGINFO =
		"SYSDRILL_TIMESTAMP=2026-12-14 13:40:02\n" +
		"cvsuser=usera\n" +
		"Update of /src/aberdeen/cvs/aberdeen/src/util\n" +
		"In directory devbox:/tmp/cvs-serv4711\n\n" +
		"Modified Files:\n\tCVSLogger.java WakeOnLan.java \n" +
		"Added Files:\n\tTag: BRANCH_2_1\n\tPingHosts.java \n" +
		"Removed Files:\n\tOld.java \n" +
		"Log Message:\nCS-1042\nLog every change set\nand mail it.\n";

	private TimeZone zone;
	private CVSLogger logger;

	@Before
	public void setUp()
	{
		// the logger sets the default time zone; it is put back after each test
		zone = TimeZone.getDefault();
		logger = new CVSLogger(new Properties(), null);
	}

	@After
	public void tearDown()
	{
		TimeZone.setDefault(zone);
	}

	@Test
	public void parsesLoginfoIntoPathFilesChangesetAndComment() throws Exception
	{
		CVSLogger.CVSLog log = logger.parse(LOGINFO);
		assertEquals("aberdeen/src/util", log.getPath());
		assertEquals("CS-1042", log.getChangeset());
		assertEquals("Log every change set\nand mail it.", log.getComment());
		assertEquals(Arrays.asList("modified", "added", "removed"), Arrays.asList(log.getFiles().keySet().toArray()));
		assertEquals(Arrays.asList("CVSLogger.java", "WakeOnLan.java"), log.getFiles().get("modified"));
		assertEquals(Arrays.asList("PingHosts.java (Tag: BRANCH_2_1)"), log.getFiles().get("added"));
		assertEquals(Arrays.asList("Old.java"), log.getFiles().get("removed"));
	}

	@Test
	public void rejectsLogsWithoutCvsrootOrLogMessage()
	{
		try {
			logger.parse("Update of /elsewhere/cvs/x\nModified Files:\n\ta.c\nLog Message:\nCS-1\n");
			fail("no cvsroot");
		} catch (Exception e) {
			assertEquals("Cannot determine CVSROOT in checkin log", e.getMessage());
		}
		try {
			logger.parse("Update of /src/aberdeen/cvs/x\nno message here\n");
			fail("no log message");
		} catch (Exception e) {
			assertEquals("Cannot determine changeset tag from checkin log", e.getMessage());
		}
	}

	@Test
	public void cvsrootOptionIsUsedWithATrailingSlash() throws Exception
	{
		Properties p = new Properties();
		p.setProperty("cvsroot", "\"/repo/cvs\"");
		CVSLogger.CVSLog log = new CVSLogger(p, null).parse("Update of /repo/cvs/mod/dir\nLog Message:\nCS-7\n");
		assertEquals("mod/dir", log.getPath());
		assertEquals("CS-7", log.getChangeset());
		assertEquals("", log.getComment());
	}
}
