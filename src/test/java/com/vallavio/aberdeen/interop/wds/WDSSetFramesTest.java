/*
 * Checks WDSSet's in-memory frames with no repository. A set built on a null repository gets a
 * DEPTH reference log and frames written through a LogFrameWalker. Logs are then added, deleted or
 * overwritten, and a read walker checks the columns.
 */
package com.vallavio.aberdeen.interop.wds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The frame layout that WDSSet.saveLogs sends and loadLogs reads: one column per log, the first
 * log the reference.
 */
public class WDSSetFramesTest
{
  private static WDSSet setWithDepth(int frames)
  {
    // The null repository means no test here ever reaches a store; everything stays in memory.
    WDSSet set = new WDSSet(null, new WDSDataItem("set", "P", "host", "W", "S", "", null));
    WDSSet.LogInfo depth = set.createLog("DEPTH");
    set.addLog(depth);
    WDSSet.LogFrameWalker w = set.newFrameWalker(false);
    for (int f = 0; f < frames; f++)
    {
      // Frame f holds DEPTH = 100 × f, so three frames hold 0, 100 and 200.
      w.nextFrame();
      w.setLogDoubleValue(0, 100.0 * f);
    }
    return set;
  }

  @Test
  public void savingWithoutFramesIsRefused()
  {
    try
    {
      setWithDepth(0).saveLogs(true);
      fail("saved a set without frames");
    }
    catch (WDSRepositoryException expected)
    {
      assertEquals("No log data available for storing", expected.getMessage());
    }
  }

  @Test
  public void aLogAddedAfterTheFramesHoldsNulls()
  {
    WDSSet set = setWithDepth(3);
    WDSSet.LogInfo gr = set.createLog("GR");
    gr.setType(WDSSet.TYPE_FLOAT);
    set.addLog(gr);
    WDSSet.LogFrameWalker w = set.newFrameWalker(true);
    for (int f = 0; w.nextFrame(); f++)
    {
      assertEquals(100.0 * f, w.getLogDoubleValue(0), 0);
      assertTrue(Float.isNaN(w.getLogFloatValue(1))); // the -1E30 null marker
    }
  }

  @Test
  public void deletingALogKeepsTheOtherColumns()
  {
    WDSSet set = setWithDepth(3);
    String[] names = { "A", "B" };
    for (String name : names)
      set.addLog(set.createLog(name));
    WDSSet.LogFrameWalker w = set.newFrameWalker(false);
    // setFrame moves to an existing frame, and a false return ends the loop.
    for (int f = 0; f < 3 && w.setFrame(f); f++)
    {
      w.setLogDoubleValue(1, f + 0.25);
      w.setLogDoubleValue(2, f + 0.75);
    }
    WDSDataItem a = new WDSDataItem("log", "P", "host", "W", "S", "A", null);
    a.setDataObject(set.getLogHeader("A").getLogData());
    // Deleting A, which was column 1, shifts B into column 1, so the walker then reads 0.75, 1.75
    // and 2.75 there.
    set.deleteLog(a);
    w = set.newFrameWalker(true);
    assertEquals(3, w.getLogFrameCount());
    for (int f = 0; w.nextFrame(); f++)
    {
      assertEquals(100.0 * f, w.getLogDoubleValue(0), 0);
      assertEquals(f + 0.75, w.getLogDoubleValue(1), 0);
    }
    assertEquals("B", set.getLogHeader(1).getName());
  }

  @Test
  public void aNullValueStaysOutOfTheLogStatistics()
  {
    WDSSet set = setWithDepth(3);
    WDSSet.LogInfo gr = set.createLog("GR");
    set.addLog(gr);
    WDSSet.LogFrameWalker w = set.newFrameWalker(false);
    double[] values = { 2.0, Double.NaN, 4.0 };
    // NaN is stored as the null value and left out of the sums: sum = 2 + 4 = 6 and sum2 = 4 + 16
    // = 20.
    for (int f = 0; f < 3 && w.setFrame(f); f++)
      w.setLogDoubleValue(1, values[f]);
    assertEquals(6.0, gr.getLogData().sum, 0);
    assertEquals(20.0, gr.getLogData().sum2, 0);
  }

  @Test
  public void overwritingAnUnsignedByteReplacesTheOldValue()
  {
    WDSSet set = setWithDepth(1);
    WDSSet.LogInfo flag = set.createLog("FLAG");
    flag.setType(WDSSet.TYPE_U_INTEGER_8);
    set.addLog(flag);
    WDSSet.LogFrameWalker w = set.newFrameWalker(false);
    w.setFrame(0);
    w.setLogIntegerValue(1, 5);
    // The second write to the same cell replaces the first in the statistics, giving count 1 and
    // sum 7 rather than 2 and 12.
    w.setLogIntegerValue(1, 7);
    assertEquals(1, flag.getLogData().count);
    assertEquals(7.0, flag.getLogData().sum, 0);
  }

  @Test
  public void aLogOfTheSameNameAndVersionIsRefused()
  {
    WDSSet set = setWithDepth(1);
    set.addLog(set.createLog("GR"));
    WDSSet.LogInfo again = set.createLog("GR");
    try
    {
      set.addLog(again);
      fail("added GR twice");
    }
    catch (IllegalArgumentException expected)
    {
    }
    // Only the name and version pair has to be unique, so GR at version 2 is accepted; the
    // latest-version lookup then finds it by the lower-case name.
    again.setVersion(2);
    set.addLog(again);
    assertEquals(2, set.determineLatestLogVersion("gr"));
  }
}
