/*
 * Stand-in for the unit tables of the CSS (coordinate system service) units database that the
 * real PGDBcss data server reads. Loads the small catalogue file units.cat that ships next to this
 * class: measurements, units with their conversion operation and parameters, and the alias names
 * each source uses.
 */
package com.vallavio.stubs.css;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CSSUnitCatalogue
{
    /** Entity types, as the GDA EntityId carries them (19 is the operation type CSSManager uses). */
    static final int TYPE_ALIAS = 2;
    static final int TYPE_PARAMETER = 3;
    static final int TYPE_MEASUREMENT = 16;
    static final int TYPE_UNIT = 18;
    static final int TYPE_OPERATION = 19;

    /** One catalogue entity; which fields are used depends on its type. */
    static final class Entity
    {
        int id;
        int nameSpace = 1;
        int type;
        String name;
        String source = "CSS";
        String remarks = "";
        String baseUnit = "";       // measurement
        String measurement = "";    // unit
        String operation = "";      // unit
        String usage = "";          // operation
        String geocentric = "N";    // operation
        String formula = "";        // operation
        String value = "";          // parameter
        String unit = "";           // parameter
        final List<Entity> aliases = new ArrayList<Entity>();
        final List<Entity> parameters = new ArrayList<Entity>();
    }

    final List<Entity> measurements = new ArrayList<Entity>();
    final List<Entity> units = new ArrayList<Entity>();
    final List<Entity> operations = new ArrayList<Entity>();
    private final Map<Integer, Entity> byId = new HashMap<Integer, Entity>();
    private int nextId = 1000;

    CSSUnitCatalogue()
    {
        // The operations CSSManager knows as built-in, with the ids it gives them.
        operation(2000000, "Nop unit conversion", new String[0][]);
        operation(2000001, "Linear unit conversion",
                  new String[][] {{"AU", "0.0"}, {"BU", "1.0"}, {"CU", "1.0"}, {"DU", "0.0"}});
        operation(2000002, "DMS angular unit conversion",
                  new String[][] {{"AU", "0.0"}, {"BU", "1.0"}, {"CU", "1.0"}});
    }

    private void operation(int id, String name, String[][] params)
    {
        Entity op = new Entity();
        op.id = id;
        op.nameSpace = -1;
        op.type = TYPE_OPERATION;
        op.name = name;
        op.usage = "Unit";
        op.formula = "/* Built-in conversion operation";
        for (String[] p : params)
            op.parameters.add(parameter(p[0], p[1]));
        operations.add(op);
        byId.put(id, op);
    }

    private Entity entity(int type, String name)
    {
        Entity e = new Entity();
        e.id = nextId++;
        e.type = type;
        e.name = name;
        byId.put(e.id, e);
        return e;
    }

    private Entity parameter(String name, String value)
    {
        Entity p = entity(TYPE_PARAMETER, name);
        p.value = value;
        return p;
    }

    Entity find(int id)
    {
        return byId.get(id);
    }

    /**
     * Reads the catalogue lines; see units.cat for the format.
     */
    void load(InputStream in) throws IOException
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        int lineNo = 0;

        while ((line = br.readLine()) != null)
        {
            lineNo++;
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
                continue;

            String[] f = line.split("\\|", -1);

            if (f[0].equals("measurement") && f.length == 5)
            {
                Entity m = entity(TYPE_MEASUREMENT, f[1]);
                m.baseUnit = f[2];
                m.remarks = f[4];
                addAliases(m, f[3]);
                measurements.add(m);
            }
            else if (f[0].equals("unit") && f.length == 7)
            {
                Entity u = entity(TYPE_UNIT, f[1]);
                u.measurement = f[2];
                u.operation = f[3];
                u.remarks = f[6];
                for (String p : f[4].trim().split("\\s+"))
                {
                    int eq = p.indexOf('=');
                    if (eq > 0)
                        u.parameters.add(parameter(p.substring(0, eq), p.substring(eq + 1)));
                }
                addAliases(u, f[5]);
                units.add(u);
            }
            else
            {
                throw new IOException("units catalogue line " + lineNo + " is not understood: " + line);
            }
        }
    }

    private void addAliases(Entity owner, String spec)
    {
        for (String group : spec.split(";"))
        {
            int eq = group.indexOf('=');
            if (eq <= 0)
                continue;
            String name = group.substring(eq + 1);
            for (String source : group.substring(0, eq).split(","))
            {
                Entity a = entity(TYPE_ALIAS, name);
                a.source = source.trim();
                owner.aliases.add(a);
            }
        }
    }

    /**
     * Finds a measurement, unit or operation by a name the given source uses. In order: an alias
     * of that source, the CSS name, an alias of any source; each first exactly, then ignoring case.
     * A blank source skips the first step. Returns null when nothing matches.
     */
    static Entity lookup(List<Entity> entities, String name, String source)
    {
        for (int pass = 0; pass < 2; pass++)
        {
            boolean exact = pass == 0;

            if (source != null && source.length() > 0)
            {
                for (Entity e : entities)
                    for (Entity a : e.aliases)
                        if (a.source.equalsIgnoreCase(source) && same(a.name, name, exact))
                            return e;
            }
            for (Entity e : entities)
                if (same(e.name, name, exact))
                    return e;
            for (Entity e : entities)
                for (Entity a : e.aliases)
                    if (same(a.name, name, exact))
                        return e;
        }
        return null;
    }

    private static boolean same(String a, String b, boolean exact)
    {
        return exact ? a.equals(b) : a.equalsIgnoreCase(b);
    }
}
