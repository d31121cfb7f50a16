/*
 * Tests how CVSLogger parses loginfo text and how it writes to a changesets/csfiles store. parse
 * turns one log entry into a CVSLog: a path relative to the CVS root, a changeset tag from the
 * first line of the log message, the remaining lines as the comment, and files grouped by kind.
 * submitChangeset, acknowledged and injectFromFile then use the store. Here the store is an
 * in-memory H2 database in MySQL mode, placed into the logger's private sqlconn field by
 * reflection.
 */
package com.vallavio.aberdeen.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CVSLoggerTest
{
	/**
	 * With no cvsroot option, the logger strips /src/aberdeen/cvs/ from the Update of line. The
	 * Tag line under Added Files attaches to the file that follows it, and the first line after
	 * Log Message is the changeset tag.
	 */
	private static final String LOGINFO =
		"SYSDRILL_TIMESTAMP=2026-12-14 13:40:02\n" +
		"cvsuser=usera\n" +
		"Update of /src/aberdeen/cvs/aberdeen/src/util\n" +
		"In directory devbox:/tmp/cvs-serv4711\n\n" +
		"Modified Files:\n\tCVSLogger.java WakeOnLan.java \n" +
		"Added Files:\n\tTag: BRANCH_2_1\n\tPingHosts.java \n" +
		"Removed Files:\n\tOld.java \n" +
		"Log Message:\nCS-1042\nLog every change set\nand mail it.\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TimeZone zone;
	private CVSLogger logger;
	private Connection db;

	@Before
	public void setUp()
	{
		// the logger sets the default time zone; it is put back after each test
		zone = TimeZone.getDefault();
		logger = new CVSLogger(new Properties(), null);
	}

	@After
	public void tearDown() throws Exception
	{
		TimeZone.setDefault(zone);
		if (db != null) db.close();
	}

	/** An in-memory changesets/csfiles store handed to the logger in place of its MySQL link. */
	private void useDatabase(CVSLogger l) throws Exception
	{
		// A name unique to each call keeps the tests' databases apart. DB_CLOSE_DELAY=-1 keeps the
		// in-memory database alive while the two connections open and close. NON_KEYWORDS lets
		// user and date serve as column names.
		String url = "jdbc:h2:mem:cvslog" + System.nanoTime() + ";MODE=MySQL;NON_KEYWORDS=USER,DATE;DB_CLOSE_DELAY=-1";
		db = DriverManager.getConnection(url);
		db.createStatement().execute("CREATE TABLE changesets (id INT AUTO_INCREMENT PRIMARY KEY, changeset VARCHAR(40), description VARCHAR(400), user VARCHAR(40), date BIGINT)");
		db.createStatement().execute("CREATE TABLE csfiles (id INT AUTO_INCREMENT PRIMARY KEY, csid INT, path VARCHAR(200), file VARCHAR(200), type VARCHAR(20))");
		// The logger gets its own second connection to the same database, so its writes are
		// visible through db in the queries below.
		java.lang.reflect.Field f = CVSLogger.class.getDeclaredField("sqlconn");
		f.setAccessible(true);
		f.set(l, DriverManager.getConnection(url));
	}

	/** A changeset already in the store, with no user. */
	private void storeChangeset(String changeset, String description, long date) throws Exception
	{
		// AUTO_INCREMENT numbers rows from 1, so the first stored changeset has id 1, which the
		// last test looks for as csid=1.
		PreparedStatement st = db.prepareStatement("INSERT INTO changesets (changeset,description,user,date) VALUES (?,?,NULL,?)");
		st.setString(1, changeset);
		st.setString(2, description);
		st.setLong(3, date);
		st.execute();
	}

	/** A log file, as the loginfo script appends entries to it. */
	private File logFile(String text) throws Exception
	{
		// The fixed name cvslog means each test can create only one log file.
		File log = tmp.newFile("cvslog");
		Files.write(log.toPath(), text.getBytes());
		return log;
	}

	private String query(String sql) throws Exception
	{
		// Returns the first column of the first row only; every caller asks for a single value.
		ResultSet rs = db.createStatement().executeQuery(sql);
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void parsesLoginfoIntoPathFilesChangesetAndComment() throws Exception
	{
		CVSLogger.CVSLog log = logger.parse(LOGINFO);
		assertEquals("aberdeen/src/util", log.getPath());
		assertEquals("CS-1042", log.getChangeset());
		assertEquals("Log every change set\nand mail it.", log.getComment());
		// Kinds keep the order in which they appear in the log, and the Tag line becomes a suffix
		// on the added file.
		assertEquals(Arrays.asList("modified", "added", "removed"), Arrays.asList(log.getFiles().keySet().toArray()));
		assertEquals(Arrays.asList("CVSLogger.java", "WakeOnLan.java"), log.getFiles().get("modified"));
		assertEquals(Arrays.asList("PingHosts.java (Tag: BRANCH_2_1)"), log.getFiles().get("added"));
		assertEquals(Arrays.asList("Old.java"), log.getFiles().get("removed"));
	}

	@Test
	public void rejectsLogsWithoutCvsrootOrLogMessage()
	{
		try {
			// Each text lacks exactly one required part, so each message names that part: the
			// first has a path outside the root, the second has no Log Message.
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
		// The quotes around the option are removed and a trailing slash is added, so
		// /repo/cvs/mod/dir yields mod/dir; a log message with only the tag gives an empty
		// comment.
		p.setProperty("cvsroot", "\"/repo/cvs\"");
		CVSLogger.CVSLog log = new CVSLogger(p, null).parse("Update of /repo/cvs/mod/dir\nLog Message:\nCS-7\n");
		assertEquals("mod/dir", log.getPath());
		assertEquals("CS-7", log.getChangeset());
		assertEquals("", log.getComment());
	}

	@Test
	public void overlappingCommentIsMergedWithoutDuplicationOrLoss() throws Exception
	{
		useDatabase(logger);
		// The stored description is a prefix of the new comment, so it is replaced by the fuller
		// text rather than having the comment appended to it.
		storeChangeset("CS-1042", "Log every change set", 0);
		logger.submitChangeset(logger.parse(LOGINFO));
		assertEquals("Log every change set\nand mail it.", query("SELECT description FROM changesets"));
		// A later entry whose comment is a prefix of the stored one must not shorten it.
		logger.submitChangeset(logger.parse(LOGINFO.replace("\nand mail it.", "")));
		assertEquals("Log every change set\nand mail it.", query("SELECT description FROM changesets"));
	}

	@Test
	public void anAcknowledgedChangesetKeepsItsDateSoTheLaterCommitStillMails() throws Exception
	{
		useDatabase(logger);
		// A date one minute in the past, in seconds.
		long then = System.currentTimeMillis() / 1000 - 60;
		storeChangeset("CS-1042", "", then);
		// acknowledged returns true for a changeset already stored and must leave its date as it
		// was.
		assertTrue(logger.acknowledged(logger.parse(LOGINFO)));
		assertEquals(String.valueOf(then), query("SELECT date FROM changesets"));
	}

	@Test
	public void dryRunFindsTheLastEntryOfTheFileAndWritesNothing() throws Exception
	{
		useDatabase(logger);
		storeChangeset("CS-1041", "", 0);
		// Two entries in one file: the first is for the stored changeset, the second for one not
		// stored, which must be the one reported.
		File log = logFile(LOGINFO.replace("CS-1042", "CS-1041") + LOGINFO);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is captured by swapping System.out, which is restored in finally even if
		// injectFromFile throws.
		System.setOut(new PrintStream(buf, true));
		try {
			logger.injectFromFile(log, true);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString(), buf.toString().contains("changeset == CS-1042"));
		assertTrue(buf.toString(), buf.toString().contains("Found 1 previously unknown cvs entries"));
		// true requests a dry run, so no rows reach csfiles.
		assertEquals("0", query("SELECT COUNT(*) FROM csfiles"));
	}

	@Test
	public void realRunAddsTheMissingFileRowsOfAKnownChangeset() throws Exception
	{
		useDatabase(logger);
		storeChangeset("CS-1042", "", 0);
		// The same entry twice against a stored changeset with no file rows: 4 = 2 modified + 1
		// added + 1 removed, so the second copy adds no duplicates.
		File log = logFile(LOGINFO + LOGINFO);
		logger.injectFromFile(log, false);
		assertEquals("4", query("SELECT COUNT(*) FROM csfiles WHERE csid=1 AND path='aberdeen/src/util'"));
	}
}
