package com.vallavio.aberdeen.interop.DEX.mappings.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.interop.DEX.DEXConnectionData;
import com.vallavio.aberdeen.interop.DEX.DEXRepositoryConnector;
import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnectionData;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.net.model.ModelCache;
import com.vallavio.stubs.ideas.IdeasServer;

import java.io.File;
import java.net.URI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The engine that the repository types name for IDEAS to DEX, against the IDEAS stand-in. */
public class IdeasToDEXEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Creates the engine for a stand-in that reports the given version in its Info line. */
	private MappingEngine engineFor(String version) throws Exception {
		// Port 0 is read back through getPort below, so the URI uses whatever port the server
		// actually bound.
		System.setProperty("ideas.standin.port", "0");
		System.setProperty("ideas.standin.locatorPort", "0");
		System.setProperty("ideas.standin.version", version);
		IdeasServer server = new IdeasServer();
		IdeasConnector source = null;
		// An empty model cache, so the login fetches the model: IDEAS 2 before 2.4 has no superuser.
		String cacheDir = ModelCache.getModelCacheDirectory();
		ModelCache.setModelCacheDirectory(tmp.newFolder().getPath());
		try {
			server.start();
			source = new IdeasConnector(new IdeasConnectionData(new URI("ideas://user:pw@127.0.0.1:" + server.getPort() + "/")));
			source.setConnectorAsSource();
			assertTrue(source.establishConnection());
			DEXRepositoryConnector sink = new DEXRepositoryConnector(new DEXConnectionData(new File(tmp.getRoot(), "out.dxd").toURI()));
			sink.setConnectorAsSink();
			sink.establishConnection();
			// The engine is created before the finally runs, so the connections are closed once it
			// exists; the test checks only its type.
			return MappingEngine.createMappingEngine(source, sink);
		} finally {
			if (source != null)
				source.disconnect();
			server.stop();
			ModelCache.setModelCacheDirectory(cacheDir);
			System.clearProperty("ideas.standin.port");
			System.clearProperty("ideas.standin.locatorPort");
			System.clearProperty("ideas.standin.version");
		}
	}

	@Test
	public void acceptsIdeasVersionTwoOnly() throws Exception {
		assertTrue(engineFor("v2.0.0") instanceof IdeasToDEXEngine);
		try {
			engineFor("v3.0.0");
			fail("IDEAS 3 must be refused");
		} catch (MappingEngineException e) {
			// The refusal arrives wrapped twice, so the message is read two causes down.
			assertEquals("Source Repository Version not supported by this mapping engine!!", e.getCause().getCause().getMessage());
		}
	}
}
