/*
 * Gives the IDEAS tests an IdeasServer in this JVM on a free port. Before tests it also points
 * ModelCache at a new temporary folder. As an ExternalResource, before starts both and after stops
 * the server and restores the earlier cache directory. start must run before any other method,
 * because getPort, url and connect all read the server it creates. It also offers a URL builder
 * for a given password, a lookup of an object by Name, and a connector already logged in.
 */
package com.vallavio.aberdeen.interop.ideas;

import static org.junit.Assert.assertTrue;

import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.net.model.ModelCache;
import com.vallavio.stubs.ideas.IdeasServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

/**
 * For the IDEAS tests: the IDEAS stand-in in this JVM on a free port (no locator), with the model
 * cache in a temp folder. As a class rule it runs for the class's tests.
 */
public final class IdeasFixture extends ExternalResource {

	private IdeasServer server;
	private File cacheDir;
	private String previousCacheDir;

	@Override
	protected void before() throws Throwable {
		start();
	}

	@Override
	protected void after() {
		stop();
	}

	public void start() throws Exception {
		// Port 0 for both the server and its locator is set only around construction and start.
		// The finally clears the properties, so they never leak to other code in the JVM, even
		// when start fails.
		System.setProperty("ideas.standin.port", "0");
		System.setProperty("ideas.standin.locatorPort", "0");
		try {
			server = new IdeasServer();
			server.start();
		} finally {
			System.clearProperty("ideas.standin.port");
			System.clearProperty("ideas.standin.locatorPort");
		}
		// A new folder each time start runs. The folder is not deleted by stop.
		cacheDir = Files.createTempDirectory("PGModel").toFile();
		// Saved so stop can put the previous cache directory back.
		previousCacheDir = ModelCache.getModelCacheDirectory();
		ModelCache.setModelCacheDirectory(cacheDir.getPath());
	}

	public void stop() {
		server.stop();
		ModelCache.setModelCacheDirectory(previousCacheDir);
	}

	public int getPort() {
		return server.getPort();
	}

	/** The folder the model is cached in. */
	public File getCacheDir() {
		return cacheDir;
	}

	/** The stand-in's URL for user with this password. */
	public String url(String password) {
		// The password sits in the URL's user part. The group and the tcp transport are query
		// parameters.
		return "ideas://user:" + password + "@localhost:" + server.getPort() + "/?group=World&transport=tcp";
	}

	/** The object of type named name, opened, or null. */
	public static BaseObject named(IdeasSession s, String type, String name) throws Exception {
		// Scans the whole extent and returns the first object whose Name matches. Unlike the
		// lookup in WellviewToIdeasEngineTest, the match is opened before it is returned.
		for (long key : ((BaseObjectProvider) s).loadExtent(type, BaseObject.NO_LOCK)) {
			BaseObject o = BaseObject.newInstance(s, key);
			if (name.equals(o.getStringAttribute("Name"))) {
				o.open(false);
				return o;
			}
		}
		return null;
	}

	/** A connector logged in as user:pw. */
	public IdeasConnector connect() throws Exception {
		IdeasConnector ic = new IdeasConnector(new IdeasConnectionData(new URI(url("pw"))));
		// A failed login fails the calling test here, not later.
		assertTrue(ic.establishConnection());
		return ic;
	}
}
