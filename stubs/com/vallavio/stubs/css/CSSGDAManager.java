/*
 * Stand-in for the GDA manager of the CSS units data server (model "PGDBcss", revision "1.0"),
 * the primary object that CSSManager narrows to com.vallavio.GDA.GDAMgr. It answers from the unit
 * catalogue: sessions, the PGE_Measurement, PGE_Unit, PGE_Alias and PGE_Parameter listings, and
 * PGA_QueryByName for measurements, units and operations.
 */
package com.vallavio.stubs.css;

import com.vallavio.GDA.AttributeData;
import com.vallavio.GDA.AttributeInfoList;
import com.vallavio.GDA.Constraint;
import com.vallavio.GDA.ContextData;
import com.vallavio.GDA.EntityId;
import com.vallavio.GDA.GDAError;
import com.vallavio.GDA.GDAMgrPOA;
import com.vallavio.pgcorba.PnsDBSMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.ORB;

final class CSSGDAManager extends GDAMgrPOA
{
    /** Attributes of a PGA_QueryByName answer, in the order CSSManager reads them. */
    private static final String[] COMMON = { "PGA_Name", "PGA_Source", "PGA_Remarks", "PGA_CreateUser",
                                             "PGA_CreateDate", "PGA_ModifyUser", "PGA_ModifyDate" };
    private static final String[] MEASUREMENT_QUERY = { "PGA_BaseUnit" };
    private static final String[] UNIT_QUERY = { "PGA_Operation", "PGA_Measurement" };
    private static final String[] OPERATION_QUERY = { "PGA_Usage", "PGA_Geocentric", "PGA_Formula" };

    private final ORB orb;
    private final CSSUnitCatalogue catalogue;
    private final Map<Integer, String> sessions = new HashMap<Integer, String>();
    private int lastSession = 0;

    CSSGDAManager(ORB orb, CSSUnitCatalogue catalogue)
    {
        this.orb = orb;
        this.catalogue = catalogue;
    }

    public synchronized int beginSession(AttributeData[] infos) throws GDAError
    {
        String user = "";
        for (AttributeData info : infos)
            if (info.name.equals("PGA_SessionUser"))
                user = info.extractString();
        sessions.put(++lastSession, user);
        PnsDBSMain.setActive();
        System.out.println("session " + lastSession + " begins for user " + user);
        return lastSession;
    }

    public synchronized void endSession(int sessionId) throws GDAError
    {
        checkSession(sessionId);
        sessions.remove(sessionId);
        System.out.println("session " + sessionId + " ends");
    }

    public synchronized void ping(int sessionId) throws GDAError
    {
        checkSession(sessionId);
        PnsDBSMain.setActive();
    }

    private void checkSession(int sessionId) throws GDAError
    {
        if (!sessions.containsKey(sessionId))
            throw new GDAError("No such session: " + sessionId);
    }

    public synchronized AttributeInfoList listEntity(EntityId parent, int sessionId, String entityCode, String[] props,
                                                     ContextData[] context, Constraint[] constraints) throws GDAError
    {
        checkSession(sessionId);
        PnsDBSMain.setActive();

        List<CSSUnitCatalogue.Entity> found = new ArrayList<CSSUnitCatalogue.Entity>();

        if (entityCode.equals("PGE_Measurement"))
        {
            found.addAll(catalogue.measurements);
        }
        else if (entityCode.equals("PGE_Unit"))
        {
            found.addAll(catalogue.units);
        }
        else if (entityCode.equals("PGE_Alias") || entityCode.equals("PGE_Parameter"))
        {
            CSSUnitCatalogue.Entity owner = catalogue.find(parent.id);
            if (owner == null)
                throw new GDAError("No entity with id " + parent.id + " for " + entityCode);
            found.addAll(entityCode.equals("PGE_Alias") ? owner.aliases : owner.parameters);
        }
        else
        {
            throw new GDAError("Unknown entity: " + entityCode);
        }

        // Every constraint must hold (equality, ignoring case).
        for (Constraint c : constraints)
        {
            if (c.op.length() > 0 && !c.op.equals("=") && !c.op.equals("=="))
                throw new GDAError("Unsupported constraint operator: " + c.op);
            String wanted = new AttributeData(null, c.name, c.unit, c.data).extractString();
            List<CSSUnitCatalogue.Entity> kept = new ArrayList<CSSUnitCatalogue.Entity>();
            for (CSSUnitCatalogue.Entity e : found)
                if (attribute(e, c.name).equalsIgnoreCase(wanted))
                    kept.add(e);
            found = kept;
        }

        // One value per requested attribute, entity after entity.
        AttributeData[] data = new AttributeData[found.size() * props.length];
        int i = 0;
        for (CSSUnitCatalogue.Entity e : found)
            for (String prop : props)
                data[i++] = attributeData(e, prop);

        AttributeInfoList list = new AttributeInfoList();
        list.list(data);
        return list;
    }

    public synchronized AttributeData[] doAction(EntityId parent, int sessionId, String action, ContextData[] context) throws GDAError
    {
        checkSession(sessionId);
        PnsDBSMain.setActive();

        if (!action.equals("PGA_QueryByName"))
            throw new GDAError("Unknown action: " + action);

        String code = context(context, "PGC_Code");
        String name = context(context, "PGC_Name");
        String source = context(context, "PGC_Source");
        List<CSSUnitCatalogue.Entity> entities;
        String[] extra;

        if (code.equals("PGE_Measurement"))
        {
            entities = catalogue.measurements;
            extra = MEASUREMENT_QUERY;
        }
        else if (code.equals("PGE_Unit"))
        {
            entities = catalogue.units;
            extra = UNIT_QUERY;
        }
        else if (code.equals("PGE_Operation"))
        {
            entities = catalogue.operations;
            extra = OPERATION_QUERY;
        }
        else
        {
            throw new GDAError("PGA_QueryByName does not support " + code);
        }

        CSSUnitCatalogue.Entity e = CSSUnitCatalogue.lookup(entities, name, source);
        if (e == null)
            throw new GDAError(code + " not found: " + name + (source.length() > 0 ? " (source " + source + ")" : ""));

        AttributeData[] data = new AttributeData[COMMON.length + extra.length];
        for (int i = 0; i < COMMON.length; i++)
            data[i] = attributeData(e, COMMON[i]);
        for (int i = 0; i < extra.length; i++)
            data[COMMON.length + i] = attributeData(e, extra[i]);
        return data;
    }

    private static String context(ContextData[] context, String name)
    {
        for (ContextData c : context)
            if (c.name.equals(name))
                return new AttributeData(null, c.name, c.unit, c.data).extractString();
        return "";
    }

    private AttributeData attributeData(CSSUnitCatalogue.Entity e, String prop) throws GDAError
    {
        AttributeData d = new AttributeData();
        d.id = new EntityId(e.id, e.nameSpace, e.type);
        d.name = prop;
        d.unit = prop.equals("PGA_Value") ? e.unit : "";
        d.data = orb.create_any();
        d.data.insert_string(attribute(e, prop));
        return d;
    }

    private static String attribute(CSSUnitCatalogue.Entity e, String prop) throws GDAError
    {
        if (prop.equals("PGA_Name")) return e.name;
        if (prop.equals("PGA_Source")) return e.source;
        if (prop.equals("PGA_Remarks")) return e.remarks;
        if (prop.equals("PGA_CreateUser") || prop.equals("PGA_CreateDate")
            || prop.equals("PGA_ModifyUser") || prop.equals("PGA_ModifyDate")) return "";
        if (prop.equals("PGA_BaseUnit")) return e.baseUnit;
        if (prop.equals("PGA_Measurement") || prop.equals("PGA_ParentName")) return e.measurement;
        if (prop.equals("PGA_Operation")) return e.operation;
        if (prop.equals("PGA_Usage")) return e.usage;
        if (prop.equals("PGA_Geocentric")) return e.geocentric;
        if (prop.equals("PGA_Formula")) return e.formula;
        if (prop.equals("PGA_Value")) return e.value;
        throw new GDAError("Unknown attribute: " + prop);
    }
}
