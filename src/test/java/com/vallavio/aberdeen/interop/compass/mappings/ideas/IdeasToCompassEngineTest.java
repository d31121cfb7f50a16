/*
 * Exports IDEAS objects into Compass stores, both '~'-separated export files and a database built
 * from the Compass schema script, and checks the rows written. One H2 TCP server runs for the
 * whole class. makeOracleDatabase builds a fresh database under a new SID for each database test,
 * and oracleData points a connector at it. Each test opens its own IDEAS connection before it runs
 * and closes it afterwards. export shows the call order the engine needs: establish the sink
 * connection, create a MappingEngine, give it an empty set of translated objects, invoke it once
 * per group with the parent Compass object that group goes under, then save the whole set with a
 * single writeToStore call.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnectorException;
import com.vallavio.aberdeen.interop.compass.CompassConnectionData;
import com.vallavio.aberdeen.interop.compass.CompassException;
import com.vallavio.aberdeen.interop.compass.CompassObject;
import com.vallavio.aberdeen.interop.compass.CompassOracleRepository;
import com.vallavio.aberdeen.interop.compass.CompassRepository;
import com.vallavio.aberdeen.interop.compass.CompassRepositoryConnector;
import com.vallavio.aberdeen.interop.ideas.IdeasConnectionData;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.IdeasFixture;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.embed.EmbedIdeasSessionTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * IDEAS objects from the IDEAS stand-in exported to a Compass export file and to the Compass
 * Oracle database (the H2 stand-in behind oracle.jdbc.driver.OracleDriver). The Java IDEAS session
 * computes no positions, so structures and wells, whose SITE and WELLHEAD rows need them, can't be
 * converted here: the slots and wellbores go under a SITE and WELLHEAD the store already holds.
 */
public class IdeasToCompassEngineTest {
    /**
     * Export files are copied or created in this per-test folder, so the resources themselves are
     * never changed.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @ClassRule
    public static final IdeasFixture ideas = new IdeasFixture();
    /**
     * A single server shared by every test in the class. Each database is a separately named SID
     * under oracleDir.
     */
    private static org.h2.tools.Server oracle;
    private static File oracleDir;
    private IdeasConnector source;

    @BeforeClass
    public static void startServers() throws Exception {
        oracleDir = Files.createTempDirectory("compass-oracle").toFile();
        // Port 0 lets the server pick a free port, which is read back through getPort.
        // -ifNotExists lets the first connection create a database that is not there yet, which
        // makeOracleDatabase relies on.
        oracle = org.h2.tools.Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir", oracleDir.getPath()).start();
    }

    @AfterClass
    public static void stopServers() {
        oracle.stop();
    }

    @Before
    public void connectIdeas() throws Exception {
        // A new IDEAS connection for each test, closed again in disconnectIdeas.
        source = ideas.connect();
    }

    @After
    public void disconnectIdeas() {
        source.disconnect();
    }

    private BaseObject ideasObject(String type, String name) throws Exception {
        IdeasSession s = source.getIdeasSession();
        // Scans every object of the type and returns the first whose Name attribute equals name.
        // An object without a name never matches, and no match at all raises an AssertionError.
        for (long key : ((BaseObjectProvider) s).loadExtent(type, BaseObject.NO_LOCK)) {
            BaseObject o = BaseObject.newInstance(s, key);
            if (name.equals(o.getStringAttribute("Name")))
                return o;
        }
        throw new AssertionError("no " + type + " " + name);
    }

    private static String[] row(String text, String start) {
        // Returns the first line beginning with start, split on '~'. String.split drops trailing
        // empty fields, so there are no indexes past the last non-empty value.
        for (String line : text.split("\n"))
            if (line.startsWith(start))
                return line.split("~");
        throw new AssertionError("no row " + start + " in\n" + text);
    }

    private static CompassObject first(CompassRepository repo, String table) throws Exception {
        // Returns the first object of the table in the order the repository lists them. An empty
        // table throws IndexOutOfBoundsException.
        return (CompassObject) repo.getObjects(repo.getObjectDescription(table)).get(0);
    }

    /** The field under the store's customer, Slot #2 under its site, both wellbores under its wellhead. */
    private MappingEngine export(CompassRepositoryConnector sink) throws Exception {
        // The repository is only available once the connection is established.
        assertTrue(sink.establishConnection());
        MappingEngine engine = MappingEngine.createMappingEngine(source, sink);
        CompassRepository repo = sink.getRepository();
        // The engine adds each object it creates to this set. All three invocations collect into
        // it, so one writeToStore call saves them together.
        engine.setTranslatedObjects(new HashSet());
        // The second argument is the Compass object the group goes under: the first CUSTOMER, SITE
        // or WELLHEAD already in the store.
        engine.invokeEngine(Arrays.asList(ideasObject("field", "North Field")), first(repo, "CUSTOMER"));
        engine.invokeEngine(Arrays.asList(ideasObject("slot", "Slot #2")), first(repo, "SITE"));
        engine.invokeEngine(Arrays.asList(ideasObject("wellbore", "A-1"), ideasObject("wellbore", "A-1 ST1")), first(repo, "WELLHEAD"));
        sink.getDataSink().writeToStore(engine.getTranslatedObjects(), null);
        return engine;
    }

    private static CompassConnectionData oracleData(String sid) {
        CompassConnectionData cd = new CompassConnectionData();
        cd.setHostName("localhost");
        // The port is only known after startServers has run.
        cd.setPortNumber(oracle.getPort());
        cd.setSid(sid);
        cd.setUserName("compass");
        cd.setPassword("secret");
        return cd;
    }

    /** A new Compass database: the schema, its version row and a customer, site and wellhead. */
    private static void makeOracleDatabase(String sid, int major, int minor) throws Exception {
        // Registering the driver lets DriverManager resolve the jdbc:oracle:thin URLs to the
        // server started above.
        DriverManager.registerDriver(new oracle.jdbc.driver.OracleDriver());
        String script = new String(Files.readAllBytes(new File(IdeasToCompassEngineTest.class
            .getResource("/com/vallavio/aberdeen/interop/compass/compass_schema.sql").toURI()).toPath()), "UTF-8");
        try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:" + oracle.getPort() + ":" + sid, "compass", "secret");
             Statement s = c.createStatement()) {
            // Whole-line "--" comments are removed first, then the script is split into statements
            // on ';'. Blank fragments, such as the one after the last ';', are skipped. A ';'
            // inside a string literal would split a statement in two.
            for (String sql : script.replaceAll("(?m)^--.*$", "").split(";"))
                if (!sql.trim().isEmpty())
                    s.execute(sql);
            // The VERSION row holds major and minor. refusesADatabaseThatIsNotVersion4 writes 3
            // and 5 here.
            s.execute("INSERT INTO VERSION VALUES (" + major + ", " + minor + ")");
            // One customer, one site and one wellhead, each with id 1, so export finds a parent in
            // each table through first.
            s.execute("INSERT INTO CUSTOMER (CUSTID, CUSTNAME) VALUES (1, 'Vallavio Oil')");
            s.execute("INSERT INTO SITE (SITEID, FIELDID, SITENAME) VALUES (1, 1, 'Alpha Platform')");
            s.execute("INSERT INTO WELLHEAD (WELLID, SITEID, WELLNAME) VALUES (1, 1, 'Well A-1')");
        }
    }

    private static List<String> rows(Connection c, String sql) throws Exception {
        // Each result row becomes one string with its columns joined by '|'. A SQL NULL is
        // appended as "null", which the expected lists spell out.
        List<String> rows = new ArrayList<>();
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    sb.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.add(sb.toString());
            }
        }
        return rows;
    }

    @Test
    public void exportsToACompassExportFile() throws Exception {
        // The input file is copied first, so the export writes into the copy and the resource
        // stays as it was.
        File file = tmp.newFile("export.cmp");
        Files.copy(new File(getClass().getResource("/com/vallavio/aberdeen/interop/compass/compass-input.cmp").toURI()).toPath(),
            file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        CompassConnectionData cd = new CompassConnectionData();
        cd.setFilename(file.getPath());
        export(new CompassRepositoryConnector(cd));

        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The header line lists the version fields and the names of the tables the file holds.
        assertTrue(text, text.contains("!MAJORVERSION~MINORVERSION~IOVERSION~DTCOMBINED~TABLES\n"
            + "4~0~7~1~CUSTOMER FIELD SITE TEMPLAT WELLHEAD STRACK DATUM \n"));
        assertTrue(text, text.contains("\n1~1~North Field~~Block 9/13~Mean Sea Level~~2~Universal Transverse Mercator~igrf2000~1~"));
        assertTrue(text, text.contains("\n!STRKID~WELLID~STRKNAME~PARENTID~TIEMD~ISPLAN~COMMENTS~LASTDATE~LASTUSER~\n"
            + "1~1~A-1~@NULL_DATA@~0.0~0~Imported from Sysdrill IDEAS~"));
        // The sidetrack leaves A-1 at 1200 m.
        assertTrue(text, text.contains("\n2~1~A-1 ST1~1~3937.007874015748~0~"));
        assertTrue(text, text.contains("\n1~1~Slot #2~72.1784776902887~39.370078740157474~1.0~NaN~"));
        // The datums are measured from the slot, 5 m above the reference; the newest is the default.
        assertTrue(text, text.contains("\n1~1~RKB~82.02099737532808~Rotary table~NaN~2024-03-01 00:00:00~1~"));
        assertTrue(text, text.contains("\n2~1~DF~75.45931758530183~Drill floor~NaN~2023-06-01 00:00:00~0~"));
        // The rows the file held before are kept; unset columns are written as nulls.
        assertTrue(text, text.contains("\n1~1~Alpha Platform~@NULL_DATA@~"));
        // Unset numbers (FIELD.LOCNORTH, DATUM.DATUMTYP) are written as nulls too, not as Long.MAX_VALUE.
        assertTrue(text, text.contains("~igrf2000~1~@NULL_DATA@~Zone 31N") && text.contains("~Drill floor~NaN~2023-06-01 00:00:00~0~@NULL_DATA@~\n"));
    }

    /** A second export reads the file the first wrote: its path line and its empty strings. */
    @Test
    public void exportsIntoAFileAnEarlierExportWrote() throws Exception {
        File file = tmp.newFile("twice.cmp");
        Files.copy(new File(getClass().getResource("/com/vallavio/aberdeen/interop/compass/compass-input.cmp").toURI()).toPath(),
            file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        CompassConnectionData cd = new CompassConnectionData();
        cd.setFilename(file.getPath());
        CompassRepositoryConnector sink = new CompassRepositoryConnector(cd);
        assertTrue(sink.establishConnection());
        MappingEngine engine = MappingEngine.createMappingEngine(source, sink);
        engine.setTranslatedObjects(new HashSet());
        engine.invokeEngine(Arrays.asList(ideasObject("field", "North Field")), first(sink.getRepository(), "CUSTOMER"));
        engine.invokeEngine(Arrays.asList(ideasObject("slot", "Slot #2")), first(sink.getRepository(), "SITE"));
        engine.invokeEngine(Arrays.asList(ideasObject("wellbore", "A-1")), first(sink.getRepository(), "WELLHEAD"));
        sink.getDataSink().writeToStore(engine.getTranslatedObjects(), null);
        String before = new String(Files.readAllBytes(file.toPath()), "UTF-8");

        // A second connector re-reads the file as the first export left it, then adds only the
        // sidetrack.
        sink = new CompassRepositoryConnector(cd);
        assertTrue(sink.establishConnection());
        engine = MappingEngine.createMappingEngine(source, sink);
        engine.setTranslatedObjects(new HashSet());
        engine.invokeEngine(Arrays.asList(ideasObject("wellbore", "A-1 ST1")), first(sink.getRepository(), "WELLHEAD"));
        sink.getDataSink().writeToStore(engine.getTranslatedObjects(), null);

        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(text, text.contains("\n1~1~North Field~~Block 9/13~Mean Sea Level~~2~"));
        assertTrue(text, text.contains("\n1~1~A-1~@NULL_DATA@~0.0~0~") && text.contains("\n2~1~A-1 ST1~"));
        // The rows the first export added are kept as written.
        for (String line : before.split("\n"))
            if (line.contains("~") && !line.matches("!.*|4~0~.*|1~1~(Alpha Platform|Well A-1)~.*"))
                assertTrue(line, text.contains("\n" + line + "\n"));
    }

    /** A file saved under a path with a '~' (as in Windows short names) is read back. */
    @Test
    public void reloadsAFileSavedUnderAPathWithATilde() throws Exception {
        // The folder name contains '~', the same character that separates fields inside the file.
        File file = new File(tmp.newFolder("PROGRA~1"), "export.cmp");
        Files.copy(new File(getClass().getResource("/com/vallavio/aberdeen/interop/compass/compass-input.cmp").toURI()).toPath(), file.toPath());
        CompassConnectionData cd = new CompassConnectionData();
        cd.setFilename(file.getPath());
        CompassRepositoryConnector sink = new CompassRepositoryConnector(cd);
        assertTrue(sink.establishConnection());
        // Saves to the file. The fresh connector below must then open the same path without error.
        sink.getRepository().updateObjects(null);
        assertTrue(new CompassRepositoryConnector(cd).establishConnection());
    }

    /** A name with a '~' is saved and read back. */
    @Test
    public void reloadsAStringWithTheFieldSeparator() throws Exception {
        File file = tmp.newFile("strings.cmp");
        Files.copy(new File(getClass().getResource("/com/vallavio/aberdeen/interop/compass/compass-input.cmp").toURI()).toPath(),
            file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        CompassConnectionData cd = new CompassConnectionData();
        cd.setFilename(file.getPath());
        CompassRepositoryConnector sink = new CompassRepositoryConnector(cd);
        assertTrue(sink.establishConnection());
        first(sink.getRepository(), "CUSTOMER").setAttribute("CUSTNAME", "Vallavio~Oil");
        sink.getRepository().updateObjects(null);
        sink = new CompassRepositoryConnector(cd);
        assertTrue(sink.establishConnection());
        // The '~' inside the value must survive a save and reload without splitting the name into
        // two fields.
        assertEquals("Vallavio~Oil", first(sink.getRepository(), "CUSTOMER").getAttribute("CUSTNAME"));
    }

    /** A save whose file can no longer be written is reported, not taken as done. */
    @Test
    public void reportsASaveThatCannotWriteTheFile() throws Exception {
        File dir = tmp.newFolder("removed");
        CompassConnectionData cd = new CompassConnectionData();
        cd.setFilename(new File(dir, "export.cmp").getPath());
        CompassRepositoryConnector sink = new CompassRepositoryConnector(cd);
        assertTrue(sink.establishConnection());
        // File.delete returns true only for a file that exists, so this also shows that
        // establishConnection created the file. Removing the folder too leaves the save nowhere to
        // write.
        assertTrue(new File(dir, "export.cmp").delete() && dir.delete());
        try {
            sink.getRepository().updateObjects(null);
            fail("the save was taken as done");
        } catch (CompassException e) {
            // The failure surfaces as a CompassException whose message starts with "Unable to
            // write".
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to write"));
        }
    }

    /**
     * The embedded IDEAS session (the host stand-in) computes positions, so there the whole field
     * goes across: its structure, slot, well and wellbore become a SITE with latitude and longitude
     * and a WELLHEAD with map coordinates.
     */
    @Test
    public void exportsAWholeFieldFromTheEmbeddedSession() throws Exception {
        // Walk state left by earlier tests is cleared before the embedded session starts. It is
        // cleared again in finally so it does not leak into later tests.
        EmbedIdeasSessionTest.resetWalks();
        EmbedIdeasSessionTest.session();
        IdeasConnector embedded = new IdeasConnector(new IdeasConnectionData(new URI("ideas://localhost/?transport=embed")));
        try {
            assertTrue(embedded.establishConnection());
            CompassConnectionData cd = new CompassConnectionData();
            File file = tmp.newFile("field.cmp");
            cd.setFilename(file.getPath());
            CompassRepositoryConnector sink = new CompassRepositoryConnector(cd);
            assertTrue(sink.establishConnection());
            // A CUSTOMER with CUSTID 1 is built in memory, because the new file is empty, to serve
            // as the field's parent.
            CompassObject customer = new CompassObject(sink.getRepository().getObjectDescription("CUSTOMER"), true);
            customer.setAttribute("CUSTID", Long.valueOf(1));
            IdeasSession s = embedded.getIdeasSession();
            BaseObject field = BaseObject.newInstance(s, ((BaseObjectProvider) s).loadExtent("field", BaseObject.NO_LOCK)[0]);
            MappingEngine engine = MappingEngine.createMappingEngine(embedded, sink);
            engine.resetTranslatedSet(); // forgets the wellbores of the TCP session's runs
            engine.setTranslatedObjects(new HashSet());
            engine.invokeEngine(Arrays.asList(field), customer);
            // After the first invocation the set holds only the new FIELD, so its first element is
            // that field.
            CompassObject compassField = (CompassObject) engine.getTranslatedObjects().iterator().next();
            // The structures then go under that FIELD in the same set, so one write saves the
            // field and everything converted below it.
            engine.invokeEngine(field.getSetAttribute("StructureList", BaseObject.NO_LOCK), compassField);
            sink.getDataSink().writeToStore(engine.getTranslatedObjects(), null);

            String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            // The structure at E 450000, N 6700000 on UTM zone 31: 60.43 N, 2.09 E; map coordinates in feet.
            String[] site = row(text, "1~1~Alpha Platform~Block 9/13~");
            // Column 5 of the SITE row holds the northing, 6700000 / 0.3048, about 21981627 ft.
            assertEquals(6700000 / 0.3048, Double.parseDouble(site[5]), 1e-3);
            assertEquals(60.43, Double.parseDouble(site[7]), 0.01);
            assertEquals(2.09, Double.parseDouble(site[8]), 0.01);
            // The well on slot S1 at E 450010, N 6700010.
            String[] wellhead = row(text, "1~1~Well A-1~First well on Alpha~~S1~");
            // Columns 23 and 24 of the WELLHEAD row hold the northing and easting in feet, each 10
            // m more than the structure's.
            assertEquals(6700010 / 0.3048, Double.parseDouble(wellhead[23]), 1e-3);
            assertEquals(450010 / 0.3048, Double.parseDouble(wellhead[24]), 1e-3);
            assertTrue(text, text.contains("\n1~1~A-1~@NULL_DATA@~0.0~0~"));
            assertTrue(text, text.contains("\n2~1~A-1 ST1~1~3937.007874015748~0~"));
        } finally {
            embedded.disconnect();
            EmbedIdeasSessionTest.resetWalks();
        }
    }

    @Test
    public void exportsToTheCompassOracleDatabase() throws Exception {
        makeOracleDatabase("EXPORT", 4, 0);
        // The same export as the file test, but into the database named EXPORT.
        export(new CompassRepositoryConnector(oracleData("EXPORT")));

        try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:" + oracle.getPort() + ":EXPORT", "compass", "secret")) {
            // LOCNORTH is never set, so it reads back as SQL NULL.
            assertEquals(Arrays.asList("1|1|North Field|Mean Sea Level|null"),
                rows(c, "SELECT FIELDID, CUSTID, FIELDNM, ELDESC, LOCNORTH FROM FIELD"));
            assertEquals(Arrays.asList("1|1|Slot #2|#2"), rows(c, "SELECT TEMPID, SITEID, TEMPNAME, SHORTNAM FROM TEMPLAT"));
            assertEquals(Arrays.asList("1|1|A-1|null", "2|1|A-1 ST1|1"),
                rows(c, "SELECT STRKID, WELLID, STRKNAME, PARENTID FROM STRACK ORDER BY STRKID"));
            // DEFDATUM 1 marks RKB, the datum with the later date, as the default.
            assertEquals(Arrays.asList("1|RKB|1|2024-03-01 00:00:00", "2|DF|0|2023-06-01 00:00:00"),
                rows(c, "SELECT DATUMID, DATUMNAM, DEFDATUM, DATDATE FROM DATUM ORDER BY DATUMID"));
        }
    }

    @Test
    public void refusesADatabaseThatIsNotVersion4() throws Exception {
        // Version 3.5 instead of 4.0.
        makeOracleDatabase("OLD", 3, 5);
        CompassRepositoryConnector sink = new CompassRepositoryConnector(oracleData("OLD"));
        try {
            sink.establishConnection();
            fail("a version 3.5 Compass database was accepted");
        } catch (RepositoryConnectorException e) {
            // The connector wraps the version failure, and its cause carries the message.
            assertEquals("Unsupported Repository Version", e.getCause().getMessage());
        }
    }

    @Test
    public void disconnectClosesTheDatabaseConnection() throws Exception {
        makeOracleDatabase("CLOSE", 4, 0);
        CompassRepositoryConnector sink = new CompassRepositoryConnector(oracleData("CLOSE"));
        assertTrue(sink.establishConnection());
        CompassRepository repo = sink.getRepository();
        sink.disconnect();
        // The repository was fetched before disconnecting, so its state can still be checked once
        // the connector has let go.
        assertFalse(repo.isConnected());
    }

    @Test
    public void failedConversionPurgesTheSink() throws Exception {
        CompassConnectionData cd = new CompassConnectionData();
        // An empty export file, so the CUSTOMER parent is built in memory below.
        cd.setFilename(tmp.newFile("purged.cmp").getPath());
        CompassRepositoryConnector sink = new CompassRepositoryConnector(cd);
        assertTrue(sink.establishConnection());
        CompassRepository repo = sink.getRepository();
        CompassObject customer = new CompassObject(repo.getObjectDescription("CUSTOMER"), true);
        customer.setAttribute("CUSTID", Long.valueOf(1));
        MappingEngine engine = MappingEngine.createMappingEngine(source, sink);
        engine.setTranslatedObjects(new HashSet());
        engine.invokeEngine(Arrays.asList(ideasObject("field", "North Field")), customer);
        CompassObject field = (CompassObject) engine.getTranslatedObjects().iterator().next();
        // The first, successful call has already added one FIELD instance.
        assertEquals(1, repo.getObjectDescription("FIELD").getInstances().size());

        // A SITE needs the structure's latitude, which the Java IDEAS session does not compute.
        try {
            engine.invokeEngine(Arrays.asList(ideasObject("structure", "Alpha Platform")), field);
            fail("the structure was converted");
        } catch (MappingEngineException e) {
            assertEquals("Error converting installation", e.getMessage());
        }
        // The failed call clears the sink. It removes even the FIELD the earlier call added and
        // leaves no SITE behind.
        assertEquals(0, repo.getObjectDescription("FIELD").getInstances().size());
        assertEquals(0, repo.getObjectDescription("SITE").getInstances().size());
    }

    @Test
    public void extractsTheDatabaseMetadata() throws Exception {
        makeOracleDatabase("META", 4, 0);
        // extractXMLMetadata prints to System.out, so its output goes to a buffer. The old stream
        // is restored in finally even if the call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            CompassOracleRepository.extractXMLMetadata("localhost", Integer.toString(oracle.getPort()), "META", "compass", "secret");
        } finally {
            System.setOut(out);
        }
        String xml = buf.toString();
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<COMPASSMETADATA>\n"));
        // Non-null columns named after a listed table are its primary key.
        assertTrue(xml, xml.contains("\t<TABLE NAME=\"SITE\">\n\t\t<COLUMN NAME=\"SITEID\" TYPE=\"4\" NULL=\"false\" PRIMARY=\"true\"/>\n"
            + "\t\t<COLUMN NAME=\"FIELDID\" TYPE=\"4\" NULL=\"false\"/>\n\t\t<COLUMN NAME=\"SITENAME\" TYPE=\"12\" SIZE=\"40\"/>\n"));
        // STRKID is non-null but carries no PRIMARY flag. TYPE 4 and 12 are the java.sql.Types
        // codes for INTEGER and VARCHAR.
        assertTrue(xml, xml.contains("\t\t<COLUMN NAME=\"STRKID\" TYPE=\"4\" NULL=\"false\"/>\n"));
        assertTrue(xml, xml.endsWith("</COMPASSMETADATA>\n"));
    }
}
