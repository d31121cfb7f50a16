/*
 * Stand-in for the CSS administration export that wrote the units model file (c:/temp/cssModel)
 * which the mapping engines (css.mappings.witsml.WITSMLMappingEngine,
 * css.mappings.ideas.IDEASMappingEngine) load. It caches the measurements, units and aliases of
 * the CSS units data server through CSSUnitMappingEngine.connectToCSS (the PNS session manager)
 * and writes them with CSSUnitMappingEngine.writeModel.
 *
 * Usage: CSSModelExport [model file, default c:/temp/cssModel]
 */
package com.vallavio.stubs.css;

import com.vallavio.aberdeen.interop.units.css.mappings.CSSUnitMappingEngine;

import java.util.HashMap;

public final class CSSModelExport extends CSSUnitMappingEngine
{
    public static void main(String[] args)
    {
        CSSModelExport export = new CSSModelExport();
        String file = args.length > 0 ? args[0] : "c:/temp/cssModel";

        export.connectToCSS();
        export.writeModel(file);
        System.out.println("Wrote " + file);
        System.exit(0);
    }

    public String processMeasurementName(String name)
    {
        return name;
    }

    public HashMap getMeasurementMap()
    {
        return new HashMap();
    }

    public String getSourceName()
    {
        return "CSS";
    }

    public void loadSourceData()
    {
    }
}
