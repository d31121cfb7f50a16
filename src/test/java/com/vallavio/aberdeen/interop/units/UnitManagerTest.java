package com.vallavio.aberdeen.interop.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.interop.units.css.CSSManager;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.Test;

/**
 * UnitManager against a PNS server in its own process (on a free port, found as the session
 * manager), which starts the CSS units data server of stubs/ for the PGDBcss study.
 */
public class UnitManagerTest
{
  private static final String HOST_PROPERTY = "com.vallavio.aberdeen.interop.wds.pns.PnsRepository.host";
  private static final String PORT_PROPERTY = "com.vallavio.aberdeen.interop.wds.pns.PnsRepository.port";

  @Test
  public void convertsBetweenSourceUnitNames() throws Exception
  {
    int port;
    try (DatagramSocket probe = new DatagramSocket(0))
    {
      port = probe.getLocalPort();
    }
    File log = File.createTempFile("pnsserver", ".log");
    log.deleteOnExit();
    String cp = System.getProperty("java.class.path");
    ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true", "-DPNS_SERVER_PORT=" + port,
        "-Duser.home=" + System.getProperty("java.io.tmpdir"), "-cp", cp,
        "com.vallavio.aberdeen.pnsserver.PnsServer");
    pb.environment().put("DBS_CLASSPATH", cp);
    pb.redirectErrorStream(true).redirectOutput(log);
    Process pns = pb.start();
    System.setProperty(HOST_PROPERTY, "127.0.0.1");
    System.setProperty(PORT_PROPERTY, Integer.toString(port));
    try
    {
      waitUntilBound(port);

      UnitManager units = UnitManager.getManager();

      assertEquals(304.8, units.getConverter("ft", "WITSML", "m", "WITSML").convertValue(1000.0), 1e-9);
      assertEquals(Math.PI, units.getConverter("dega", "POSC", "rad", "POSC").convertValue(180.0), 1e-12);
      assertEquals(100.0, units.getConverter("degF", "WITSML", "degC", "WITSML").convertValue(212.0), 1e-9);
      assertEquals(-40.0, units.getConverter("degC", "WITSML", "degF", "WITSML").convertValue(-40.0), 1e-9);

      UnitConverter toGeolog = units.getConverter("ft", "WITSML", "M", "Geolog");
      assertEquals("ft", toGeolog.getSourceLabel());
      assertEquals("M", toGeolog.getTargetLabel());

      assertEquals("M", units.getAlternateUnitName("m", "Geolog"));
      assertEquals("ft", units.getAlternateUnitName("FT", "WITSML"));
      assertEquals("meter", units.getAlternateUnitName("m", null));
      assertEquals(null, units.getAlternateUnitName("furlong", "Geolog"));

      try
      {
        units.getConverter("furlong", "WITSML", "m", "WITSML");
        fail("an unknown unit converts");
      }
      catch (NoConvertibleUnitsException expected)
      {
      }
    }
    finally
    {
      System.clearProperty(HOST_PROPERTY);
      System.clearProperty(PORT_PROPERTY);
      try
      {
        CSSManager.getSessionManager().disconnect();
      }
      catch (Exception ignore)
      {
      }
      // the units data server that PnsServer started, then PnsServer
      pns.descendants().forEach(ProcessHandle::destroy);
      pns.destroyForcibly().waitFor();
    }
  }

  /** Asks as a PNS client does ("CLT: ...") until the server answers. */
  private static void waitUntilBound(int port) throws Exception
  {
    byte[] ask = "CLT: localhost".getBytes();
    try (DatagramSocket client = new DatagramSocket())
    {
      client.setSoTimeout(200);
      for (int i = 0; i < 150; i++)
      {
        client.send(new DatagramPacket(ask, ask.length, InetAddress.getLoopbackAddress(), port));
        try
        {
          client.receive(new DatagramPacket(new byte[1024], 1024));
          return;
        }
        catch (SocketTimeoutException notYet)
        {
        }
      }
    }
    fail("PnsServer did not start");
  }
}
