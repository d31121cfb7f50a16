/*
 * Runs a PnsServer for the WDS tests in a fresh temporary folder. start copies the shipped
 * settings there, drops the port and data-server entries, adds a data-server entry for the study,
 * and launches the server through PnsUnitsFixture. Tests build items, URLs and connectors from the
 * recorded host and the launched port, and stop shuts the server down and deletes the folder. As a
 * class rule it runs start before the class's tests and stop after them.
 */
package com.vallavio.aberdeen.interop.wds;

import com.vallavio.aberdeen.interop.model.mappings.PnsUnitsFixture;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

/**
 * For the WDS tests: the WDS stand-in, a PnsServer in its own process, run in a scratch folder
 * holding the settings of stubs/pns-wds on a free discovery port. Opening its opslinktest study
 * starts the GLDBWell data server of stubs/. As a class rule it runs for the class's tests.
 */
public final class WdsFixture extends ExternalResource {

	public static final String STUDY = "opslinktest";

	private File dir;
	private PnsUnitsFixture pns;
	private String host;

	@Override
	protected void before() throws Throwable {
		start();
	}

	@Override
	protected void after() {
		try {
			stop();
		} catch (Exception e) {
			// after may not throw checked exceptions, so a failed stop is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	public void start() throws Exception {
		dir = Files.createTempDirectory("pns-wds").toFile();
		List<String> settings = new ArrayList<String>();
		// The stubs paths resolve against the working directory of the test JVM.
		for (String line : Files.readAllLines(new File("stubs/pns-wds/PnsServer.properties").toPath()))
			if (!line.startsWith("PNS_SERVER_PORT") && !line.startsWith("DBS_BIN_FILE_"))
				settings.add(line);
		// PnsServer takes the data server script relative to its working folder
		settings.add("DBS_BIN_FILE_" + STUDY + "=" + dir.toPath().relativize(new File("stubs/bin/gldbwell.sh").getAbsoluteFile().toPath()));
		Files.write(new File(dir, "PnsServer.properties").toPath(), settings);
		pns = new PnsUnitsFixture(dir);
		pns.launch();
		// PnsServer opens its study only for its own host name
		host = InetAddress.getLocalHost().getHostName();
	}

	/** Stops the data server and PnsServer, and removes the scratch folder. */
	public void stop() throws Exception {
		if (pns != null)
			pns.stop();
		if (dir != null) {
			// Only the folder's direct files are deleted before the folder itself.
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		// pns is set only by start, so getPort, url and connect work only after it.
		return pns.port;
	}

	/** pns://host:port */
	public String url() {
		return "pns://" + host + ":" + pns.port;
	}

	/** A connector to the study with well as its project. */
	public WDSConnector connect(WDSDataItem well) throws Exception {
		WDSConnectionData wcd = new WDSConnectionData();
		wcd.setHostName(host);
		wcd.setPortNumber(pns.port);
		WDSConnector con = new WDSConnector(wcd);
		con.establishConnection();
		// The repository's project is set to the item passed in, which may be a well or a project.
		con.getRepository().setProject(well);
		return con;
	}
}
