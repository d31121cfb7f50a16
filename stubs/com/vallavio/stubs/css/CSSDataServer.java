/*
 * Stand-in for the CSS units data server (css_server.exe, data model "PGDBcss", revision "1.0")
 * that PnsServer.openStudy starts for the units study (DBS_BIN_FILE_CoordinateService,
 * stubs/bin/css.sh). It registers with the PNS monitor through pgcorba.PnsDBSMain, and its
 * DBSMain.getPrimaryObject hands out a GDAMgr that answers from the unit catalogue units.cat.
 *
 * Arguments: NAME = value ... as the PNS monitor passes them (DBS_USER, DBS_MODEL, PNS_IOR,
 * startup parameters, DBS_MONITOR_IOR).
 */
package com.vallavio.stubs.css;

import com.vallavio.DBS.DBSMain;
import com.vallavio.pgcorba.OrbInit;
import com.vallavio.pgcorba.PnsDBSMain;
import com.vallavio.pgcorba.PnsDBSMainObjectCB;
import com.vallavio.pgcorba.PnsDBSMainRunCB;
import com.vallavio.pgcorba.PnsNameValue;

import java.io.FileInputStream;
import java.io.InputStream;

public final class CSSDataServer
{
    /** The catalogue, as a class resource or else under the working directory (the PNS base). */
    private static final String CATALOGUE = "units.cat";
    private static final String CATALOGUE_FILE = "stubs/com/vallavio/stubs/css/units.cat";

    public static void main(String[] args) throws Exception
    {
        PnsNameValue params = PnsNameValue.parseArray(args);

        if (PnsDBSMain.init(params, "css_server"))
        {
            System.err.println("css_server: cannot initialise the data server");
            System.exit(1);
        }

        CSSUnitCatalogue catalogue = new CSSUnitCatalogue();
        InputStream in = CSSDataServer.class.getResourceAsStream(CATALOGUE);
        if (in == null)
            in = new FileInputStream(CATALOGUE_FILE);
        try
        {
            catalogue.load(in);
        }
        finally
        {
            in.close();
        }
        System.out.println("css_server: " + catalogue.measurements.size() + " measurements, "
                           + catalogue.units.size() + " units");

        OrbInit orb = OrbInit.instance();
        final org.omg.CORBA.Object gda =
            orb.poa().servant_to_reference(new CSSGDAManager(orb.orb(), catalogue));

        DBSMain dbs = PnsDBSMain.createObject(new PnsDBSMainObjectCB() {
            public org.omg.CORBA.Object get_primary_object(Object arg, int primary) { return gda; }
            public void release_primary_object(Object arg, int primary) { }
            public String get_server_info(Object object, String key) { return ""; }
            public void set_server_info(Object object, String key, String value) { }
            public void shutdown_server(Object object) { }
            public String[] get_server_list(Object arg, String server, String serviceType) { return new String[0]; }
            public void set_server_list(Object arg, String server, String serviceType, String[] info) { }
        }, null);

        // Runs the status loop in this thread until the monitor stops the server.
        int rc = PnsDBSMain.run(dbs, params.getParameter("dbs_server_key", ""), new PnsDBSMainRunCB() {
            public void server_exit() { }
            public int update_server_status(int last_status, int new_status) { return last_status; }
        }, true, params.getParameter("dbs_monitor_ior", ""));

        System.exit(rc == 0 ? 0 : 1);
    }
}
