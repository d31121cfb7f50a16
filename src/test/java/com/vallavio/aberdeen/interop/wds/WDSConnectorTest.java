/*
 * Drives one WDSConnector against a single WDS fixture shared by the whole class: the connection
 * is made once before any test and closed after all of them, and later tests read what earlier
 * ones wrote. The repository it hands out is used as a WDSRepository for items and logs, and cast
 * to WDSPns3Repository for study and server queries. Items are made through item(), which fixes
 * the study and host, and are compared through names(), which uses their toString.
 */
package com.vallavio.aberdeen.interop.wds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vallavio.LOG.CommentData;
import com.vallavio.LOG.KeyType;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.RepositoryConnectorException;
import com.vallavio.aberdeen.interop.wds.pns.PnsServerInfo;
import com.vallavio.aberdeen.interop.wds.pns.PnsStudy;
import com.vallavio.aberdeen.interop.wds.selector.WDSTreeModel;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The WDS jobs against PnsServer, run as its own process in a scratch working directory that holds
 * the GLDBWell study of stubs/pns-wds/PnsServer.properties on a free discovery port. Opening the
 * study starts the GLDBWell data server of stubs/. The tests run in name order: a0_ opens the
 * study and a_ stores the well that the later ones read.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WDSConnectorTest
{
  /**
   * Study put into every item built here; listings show it as the study name, "@", then the
   * fixture host.
   */
  private static final String STUDY = "opslinktest";

  /**
   * A class rule, so one server serves every test; its host and URL fill the static fields below.
   */
  @ClassRule
  public static final WdsFixture wds = new WdsFixture();
  private static String host;
  private static String url;
  private static WDSConnector connector;
  private static WDSRepository repo;

  @BeforeClass
  public static void connect() throws Exception
  {
    host = wds.getHost();
    url = wds.url();
    connector = new WDSConnector(new WDSConnectionData(new URI(url)));
    // establishConnection must report true before getRepository is read, or every later test would
    // work on a repository of a failed connection.
    assertTrue(connector.establishConnection());
    repo = connector.getRepository();
  }

  @AfterClass
  public static void disconnect() throws Exception
  {
    // connector stays null when connect threw before assigning it, and disconnect would then fail
    // with a NullPointerException.
    if (connector != null)
      connector.disconnect();
  }

  /**
   * The tests pass empty strings for the levels below the item's own, as in a well item with no
   * set or log; the last argument is always null here.
   */
  private static WDSDataItem item(String type, String well, String set, String name)
  {
    return new WDSDataItem(type, STUDY, host, well, set, name, null);
  }

  /**
   * Keeps the repository's order, so list assertions depend on it; where the order may vary the
   * tests compare TreeSets instead.
   */
  private static List<String> names(Collection<WDSDataItem> items)
  {
    List<String> names = new ArrayList<String>();
    for (WDSDataItem i : items)
      names.add(i.toString());
    return names;
  }

  @Test
  public void a0_aServerOfTheRequestedFeatureLendsItsParameters() throws Exception
  {
    WDSPns3Repository pns3 = (WDSPns3Repository) repo;
    PnsStudy study = new PnsStudy();
    study.setName(STUDY);
    study.setControlHost(host);
    PnsServerInfo info = new PnsServerInfo();
    info.setControlHost(host);
    info.setUserId(System.getProperty("user.name"));
    info.setDisplayHost(host);
    info.setDataModelName("GLDBWell");
    info.setFeature("MULTIPLE_PUBLIC");
    pns3.setProject(study, info);
    // the study's GLDBWell server has no startup parameters, so the started one has none either
    PnsServerInfo active = pns3.getActiveServerList(study).iterator().next();
    // getStartupParams is cast to an Object array, so a value of another type fails the test with
    // a ClassCastException rather than an assertion.
    assertEquals(0, ((Object[]) active.getStartupParams()).length);
  }

  @Test
  public void a_connectorListsWritesReadsRenamesAndDeletes() throws Exception
  {
    // The fixture holds exactly one study, so exactly one project named study@host must come back.
    Collection<WDSDataItem> projects = repo.getProjectList(null);
    assertEquals(Arrays.asList(STUDY + "@" + host), names(projects));
    WDSDataItem project = projects.iterator().next();

    // as the converters store a well and a log set: the set's SetData, its WDSSet as second object
    WDSDataItem well = item("well", "W1", "", "");
    well.setDataObject(repo.createLocalWell("W1"));
    WDSDataItem setItem = item("set", "W1", "LOGS", "");
    setItem.setDataObject(new SetData("LOGS", 0, new Property[0]));
    WDSSet set = new WDSSet(repo, setItem);
    setItem.setDataObject2(set);
    // Logs are added in this order, so DEPTH is index 0 and GR index 1, the indexes
    // setLogDoubleValue uses below.
    WDSSet.LogInfo depth = set.createLog("DEPTH");
    depth.setUnits("METRES");
    set.addLog(depth);
    set.addLog(set.createLog("GR"));
    // A walker made with false is used here to write frames; the one made with true further down
    // reads them.
    WDSSet.LogFrameWalker w = set.newFrameWalker(false);
    // Five frames: f = 4, for example, gives DEPTH 1040.0 and GR 6.0.
    for (int f = 0; f < 5; f++)
    {
      w.nextFrame();
      w.setLogDoubleValue(0, 1000.0 + 10 * f);
      w.setLogDoubleValue(1, 1.5 * f);
    }
    WDSDataItem comment = item("comment", "W1", "LOGS", "");
    comment.setDataObject(new CommentData("CREATED_BY", "", "WDSConnectorTest", 0, STUDY, new Property[0]));
    // The well, its set and the set's comment are stored in one call, parents ahead of children.
    connector.writeToStore(Arrays.asList(well, setItem, comment), null);

    // Items below a project are its wells, and items below a well are its sets.
    assertEquals(Arrays.asList("W1"), names(repo.getWDSDataItems(project)));
    assertEquals(Arrays.asList("LOGS"), names(repo.getWDSDataItems(well)));

    // read the frames back
    WDSSet read = new WDSSet(repo, item("set", "W1", "LOGS", ""));
    read.loadLogHeaders();
    read.loadLogs();
    assertEquals("DEPTH", read.getLogHeader(0).getName());
    assertEquals("METRES", read.getLogHeader(0).getUnits());
    assertEquals("GR", read.getLogHeader(1).getName());
    w = read.newFrameWalker(true);
    assertEquals(5, w.getLogFrameCount());
    // The loop ends when nextFrame returns false; a delta of 0 is fine because 1000 plus tens and
    // 1.5 times a small integer are exact in double.
    for (int f = 0; w.nextFrame(); f++)
    {
      assertEquals(1000.0 + 10 * f, w.getLogDoubleValue(0), 0);
      assertEquals(1.5 * f, w.getLogDoubleValue(1), 0);
    }

    // rename GR, then delete it
    WDSDataItem gr = item("log", "W1", "LOGS", "GR");
    repo.renameLog(gr, "GR_OLD");
    // TreeSets make the check independent of the order in which the logs are listed.
    assertEquals(new TreeSet<String>(Arrays.asList("DEPTH", "GR_OLD")),
        new TreeSet<String>(names(repo.getWDSDataItems(setItem, KeyType.KeyLog))));
    WDSDataItem old = item("log", "W1", "LOGS", "GR_OLD");
    assertTrue(repo.canFind(old));
    // removeObject must report success, and the log must then no longer be found.
    assertTrue(repo.removeObject(old));
    assertFalse(repo.canFind(old));
    assertEquals(Arrays.asList("DEPTH"), names(repo.getWDSDataItems(setItem, KeyType.KeyLog)));
  }

  /** Finds the child of a node by its label, loading the node's children as the tree does. */
  private static DefaultMutableTreeNode child(WDSTreeModel model, DefaultMutableTreeNode node, String label)
      throws Exception
  {
    // Children are only scanned after getChildrenOfNode has loaded them, as the tree does on
    // expansion.
    model.getChildrenOfNode(node);
    for (int i = 0; i < node.getChildCount(); i++)
      if (node.getChildAt(i).toString().equals(label))
        return (DefaultMutableTreeNode) node.getChildAt(i);
    // fail throws an AssertionError, so the return below is only there for the compiler.
    fail("no " + label + " below " + node);
    return null;
  }

  @Test
  public void b_treeModelBrowsesStudyWellSetAndLogs() throws Exception
  {
    WDSTreeModel model = (WDSTreeModel) connector.getTreeModel();
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) model.getRoot();
    // Walks down Projects, the study@host project, Wells, W1, Sets and LOGS, each a child of the
    // one before.
    for (String label : new String[] { "Projects", STUDY + "@" + host, "Wells", "W1", "Sets", "LOGS" })
      node = child(model, node, label);
    // Under LOGS, the Logs and Comments group nodes must show the DEPTH log and the CREATED_BY
    // comment stored by the a_ test.
    child(model, child(model, node, "Logs"), "DEPTH");
    child(model, child(model, node, "Comments"), "CREATED_BY");

    // The query names study, well, set and log; the node returned carries a WDSDataItem as its
    // user object.
    DefaultMutableTreeNode log = connector.getObjectFromURL(url + "?study=" + STUDY + "&well=W1&set=LOGS&log=DEPTH");
    assertEquals("DEPTH", ((WDSDataItem) log.getUserObject()).getName());
  }

  @Test
  public void c_repositoryListsTheStudyAndItsActiveServer() throws Exception
  {
    WDSPns3Repository pns3 = (WDSPns3Repository) repo;
    Collection<?> studies = pns3.getStudyList();
    assertEquals(1, studies.size());
    PnsStudy study = (PnsStudy) studies.iterator().next();
    assertEquals(STUDY, study.getName());

    Collection<PnsServerInfo> active = pns3.getActiveServerList(study);
    assertEquals(1, active.size());
    PnsServerInfo server = active.iterator().next();
    assertEquals("GLDBWell", server.getDataModelName());
    assertEquals(System.getProperty("user.name"), server.getUserId());
    // The started server must report a pid other than -1.
    assertTrue(server.getPid() != -1);

    // A project item with empty well, set and name lists the running servers as study@host
    // entries.
    assertEquals(Arrays.asList(STUDY + "@" + host),
        names(connector.getRunningServerList(item("project", "", "", ""))));
  }

  @Test
  public void d_anUnknownWellIsReported() throws Exception
  {
    try
    {
      // An unknown well in the URL must raise RepositoryConnectorException with this exact
      // message.
      connector.getObjectFromURL(url + "?study=" + STUDY + "&well=NO_SUCH_WELL");
      fail("found an unknown well");
    }
    catch (RepositoryConnectorException expected)
    {
      assertEquals("Could not obtain object from URI: Cannot find well in model", expected.getMessage());
    }
    // canFind, by contrast, answers false for the same well instead of throwing.
    assertFalse(repo.canFind(item("well", "NO_SUCH_WELL", "", "")));
  }
}
