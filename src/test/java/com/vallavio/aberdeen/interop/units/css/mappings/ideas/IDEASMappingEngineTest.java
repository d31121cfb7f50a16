package com.vallavio.aberdeen.interop.units.css.mappings.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallavio.aberdeen.interop.model.mappings.PnsUnitsFixture;
import com.vallavio.stubs.css.CSSModelExport;
import com.vallavio.stubs.ideas.IdeasServer;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program as the README's Units section runs it, each step in a JVM of its own (both end their
 * process) in a folder holding c:/temp: the CSS model export from the units PnsServer, then
 * IDEASMappingEngine against the IDEAS stand-in on the engine's fixed ideas://admin@dbms.example:1752.
 */
public class IDEASMappingEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String run(Class<?> main, File dir, String... properties) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + dir, "-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true"));
		command.addAll(Arrays.asList(properties));
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), main.getName()));
		File log = new File(dir, main.getSimpleName() + ".log");
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		String output = new String(Files.readAllBytes(log.toPath()));
		assertEquals(output, 0, p.exitValue());
		return output;
	}

	@Test
	public void writesTheIdeasAliasFile() throws Exception {
		// every stand-in unit now has its measure: feet goes to foot, deg/30m to its CSS unit
		assertEquals(new HashSet<String>(Arrays.asList("PGA_Name,PGA_ParentName,PGA_ParentCode,PGA_Source", "feet,foot,PGE_Unit,IDEAS",
				"deg/30m,\"decimal degree per thirty meter\",PGE_Unit,IDEAS")), new HashSet<String>(aliasLines(null)));
	}

	@Test
	public void mapsEachSmallTimeIntervalUnitByItsOwnFactor() throws Exception {
		File model = tmp.newFile("ideas-model.txt");
		Files.write(model.toPath(), (new String(Files.readAllBytes(new File("stubs/com/vallavio/stubs/ideas/ideas-model.txt").toPath()))
				+ "object meSti refMeasure | Name=Small Time Interval | ShortName=Small Time Interval\n"
				+ "object uMsec refUnitMeasure | Name=milliseconds | ShortName=msec | Label=msec | RefMeasure=@meSti | A=1 | B=0 | C=0 | D=0.001\n"
				+ "object uSec refUnitMeasure | Name=seconds | ShortName=s | Label=s | RefMeasure=@meSti | A=1 | B=0 | C=0 | D=1\n").getBytes());
		List<String> alias = aliasLines(model.getPath());
		assertTrue(alias.toString(), alias.contains("msec,millisecond,PGE_Unit,IDEAS"));
	}

	/** Runs the program against the IDEAS stand-in, with the given model file if not null, and reads the alias file. */
	private List<String> aliasLines(String model) throws Exception {
		File dir = tmp.newFolder();
		new File(dir, "c:/temp").mkdirs();
		PnsUnitsFixture pns = new PnsUnitsFixture();
		pns.launch();
		try {
			run(CSSModelExport.class, dir, pns.properties());
		} finally {
			pns.stop();
		}
		File hosts = new File(dir, "hosts");
		Files.write(hosts.toPath(), ("127.0.0.1 localhost dbms.example " + InetAddress.getLocalHost().getHostName() + "\n").getBytes());
		System.setProperty("ideas.standin.port", "1752");
		System.setProperty("ideas.standin.users", "admin:,user:pw");
		System.setProperty("ideas.standin.locatorPort", "0");
		if (model != null)
			System.setProperty("ideas.standin.model", model);
		IdeasServer ideas = new IdeasServer();
		System.clearProperty("ideas.standin.port");
		System.clearProperty("ideas.standin.users");
		System.clearProperty("ideas.standin.locatorPort");
		System.clearProperty("ideas.standin.model");
		ideas.start();
		try {
			String output = run(IDEASMappingEngine.class, dir, "-Djdk.net.hosts.file=" + hosts);
			assertTrue(output, output.contains("Errors = 0"));
		} finally {
			ideas.stop();
		}
		return Files.readAllLines(new File(dir, "c:/temp/IDEASalias").toPath());
	}
}
