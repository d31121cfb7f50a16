/*
 * Answers WITSML well requests from the IDEAS store. processQuery goes through each well element
 * of a query: a blank uid asks for the whole well extent, and any other uid asks for one object by
 * key. The nodes that createWells builds are printed under a single wells root. createWells loads
 * the objects, opens each one for reading and fills a well node from its name, legal name,
 * licence, slot and installation links, mapped purpose and common data. processDelete removes one
 * well by key after checking that it has no wellbores, and processAdd is always refused.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.responders.ideas;

import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Field;
import com.vallavio.aberdeen.interop.ideas.sdk.InstallationObject;
import com.vallavio.aberdeen.interop.ideas.sdk.NamedObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Operator;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.backend.WITSMLServerException;
import com.vallavio.aberdeen.net.model.Key;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public final class WellResponder extends IdeasResponder {

    public WellResponder(final String url) {
        super(url);
    }

    public String processQuery(final WITSMLDocumentPart query,
            final WITSMLContext context) {
        String result = null;
        try {
            WITSMLDocumentPart resultRoot = new WITSMLDocumentPart("wells");
            boolean requeriedEntireExtent = false;
            // Only VERSION_1_3_1 counts as versioned; every other context uses the older names
            // uidWell and nameWell.
            boolean versioned = context == WITSMLContext.VERSION_1_3_1;
            Iterator<WITSMLDocumentPart> wells = ((Vector<WITSMLDocumentPart>) (Vector) query
                    .getParts("well")).iterator();
            while (wells.hasNext()) {
                WITSMLDocumentPart well = wells.next();
                String uid = well.getAttribute(versioned ? "uid" : "uidWell");
                // A well element without a uid attribute adds nothing to the answer.
                if (uid == null) {
                    continue;
                }
                // A blank or whitespace-only uid asks for every well; the flag limits this branch
                // to the first such element in the query.
                if (uid.trim().length() == 0 && !requeriedEntireExtent) {
                    // if uid is not specified then obviously we have to
                    // return entire
                    // list of wells
                    resultRoot.addParts("well", createWells(versioned));
                    requeriedEntireExtent = true;
                } else {
                    /* we have singular Well object to process */
                    resultRoot.addParts("well", createWells(uid, versioned));
                }
            }
            if (resultRoot != null) {
                result = WITSMLDocumentPart.print(resultRoot, context, true,
                        false, true);
            }
        } catch (Exception exc) {
        }
        // Stays null when anything above throws, because the catch leaves result unassigned.
        return result;
    }

    private Vector createWells(final boolean versioned) {
        return createWells(null, versioned);
    }

    /**
     * A null or empty uid loads the whole "well" extent; any other uid is parsed as a single key.
     * Nodes are returned in the order of the loaded keys, and an empty Vector comes back if
     * loading fails.
     */
    private Vector createWells(final String uid, final boolean versioned) {
        Vector result = new Vector();
        try {
            /* enumerate all wells in the extent and return WITSML snippet */
            IdeasSession sess = iconn.getIdeasSession();
            long[] keys;
            Collection wells = null;
            if (uid == null || uid.length() == 0) {
                keys = ((BaseObjectProvider) sess).loadExtent("well", BaseObject.NO_LOCK);
                wells = BaseObject.newInstances(sess, keys);
            } else {
                // This reverses the Key.toString used for the uid attribute below, so a uid
                // returned by one query can be sent back to fetch that same well.
                keys = new long[] { Key.parseKey(uid) };
                ((BaseObjectProvider) sess).loadObjects(keys, BaseObject.NO_LOCK);
                wells = BaseObject.newInstances(sess, keys);
            }
            Iterator wit = wells.iterator();
            while (wit.hasNext()) {
                // This cast sits outside the per-well try, so an object that is not a NamedObject
                // ends the loop through the outer catch, and only the nodes built so far are
                // returned.
                NamedObject well = (NamedObject) wit.next();
                try {
                // Each object is opened with open(false) before its attributes are read; the same
                // pattern applies to every linked object below.
                well.open(false);
                WITSMLDocumentPart node = new WITSMLDocumentPart("well");
                node.setAttribute(versioned ? "uid" : "uidWell", Key
                        .toString(well.getKey()));
                node
                        .addPart(new WITSMLDocumentPart(versioned ? "name"
                                : "nameWell", well.getName()));
                // extract <nameLegal>
                {
                    String name_legal = well
                            .getStringAttribute("OfficialName");
                    if (name_legal != null && name_legal.length() > 0) {
                        node
                                .addPart(new WITSMLDocumentPart("nameLegal",
                                        name_legal));
                    }
                }
                // extract <numLicense> and <dTimLicense>
                {
                    // numLicense is added only when the licence has a non-empty name, but
                    // dTimLicense is added whenever a licence exists, taken from its Made date.
                    final NamedObject license = (NamedObject) well
                            .getPointerAttribute("Licence", BaseObject.NO_LOCK);
                    if (license != null) {
                        String numLicense = license.getName();
                        if (numLicense != null && numLicense.length() > 0) {
                            node.addPart(new WITSMLDocumentPart("numLicense",
                                    numLicense));
                        }
                        node.addPart(new WITSMLDocumentPart("dTimLicense",
                                WITSMLTools.getWITSMLDate(license
                                        .getDateAttribute("Made"))));
                    }
                }
                WITSMLDocumentPart field_part = null;
                // extract <field>, <block> and <operator>
                {
                    Collection links = well.getSetAttribute("SlotWellList", BaseObject.NO_LOCK);
                    // Field, block and operator are derived only when the well has exactly one
                    // slot link; with none or with several, all three are left out.
                    if (links != null && links.size() == 1) {
                        BaseObject link = (BaseObject) links.iterator().next();
                        link.open(false);
                        // The chain runs from the link to the slot, then to its installation, and
                        // from there to the field, the block and the operator.
                        SlotObject slot = (SlotObject) link.getPointerAttribute(
                                "Slot", BaseObject.NO_LOCK);
                        if (slot != null) {
                        slot.open(false);
                        InstallationObject installation = slot
                                .getInstallation();
                        installation.open(false);
                        Field field = (Field) installation.getPointerAttribute(
                                "Field", BaseObject.NO_LOCK);
                        if (field != null) {
                            field.open(false);
                            String fieldName = field.getName();
                            if (fieldName != null && fieldName.length() > 0) {
                                node.addPart(new WITSMLDocumentPart("field",
                                        fieldName));
                            }
                        }
                        // field different from the block
                        NamedObject block = (NamedObject) installation
                                .getPointerAttribute("Block", BaseObject.NO_LOCK);
                        if (block != null) {
                            block.open(false);
                            // The block name comes from its Name attribute, not from getName as
                            // used for the field.
                            String blockName = block.getStringAttribute("Name");
                            if (blockName != null && blockName.length() > 0) {
                                node.addPart(new WITSMLDocumentPart("block",
                                        blockName));
                            }
                        }
                        // determine operator
                        Operator operator = installation.determineOperator();
                        if (operator != null) {
                            operator.open(false);
                            String operatorName = operator
                                    .getStringAttribute("Name");
                            if (operatorName != null
                                    && operatorName.length() > 0) {
                                node.addPart(new WITSMLDocumentPart("operator",
                                        operatorName));
                            }
                        }
                        }
                    }
                }
                // extract <purposeWell>
                {
                    // A key of 0 means the well has no category. Otherwise the key string is
                    // mapped to a WITSML 1.3.1 WellPurpose value, in both contexts, and no mapping
                    // means no purposeWell element.
                    long purpose = well
                            .determineCategorisationKeyFromType("category_WellType");
                    if (purpose != 0) {
                        final String mapped = TypeMap
                                .getMapping(
                                        "WellPurpose",
                                        "WITSML.131",
                                        "IDEAS",
                                        Key
                                                .toString(purpose));
                        if (mapped != null && mapped.length() > 0) {
                            node.addPart(new WITSMLDocumentPart("purposeWell",
                                    mapped));
                        }
                    }
                }
                if (field_part != null) {
                    node.addPart(field_part);
                }
                // now import common data
                {
                    final WITSMLDocumentPart common_data = makeCommonData(
                            well, versioned);
                    if (common_data != null) {
                        node.addPart(common_data);
                    }
                }
                // A node is added only when every step above succeeded; an exception prints its
                // stack trace and leaves out just this well.
                result.add(node);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return result;
    }

    public void processUpdate(final WITSMLDocumentPart update,
            final WITSMLContext context) throws WITSMLServerException {
    }

    /**
     * Always rejects with code -1002, whatever the request.
     */
    public String processAdd(final WITSMLDocumentPart add,
            final WITSMLContext context) throws WITSMLServerException {
        throw new WITSMLServerException(-1002);
    }

    /**
     * Needs exactly one well element with a non-blank uid and rejects anything else with -102. It
     * then loads and opens the object, refuses with -206 while wellbores remain, and only then
     * deletes the key.
     */
    public void processDelete(final WITSMLDocumentPart delete,
            final WITSMLContext context) throws WITSMLServerException {
        try {
            boolean versioned = context == WITSMLContext.VERSION_1_3_1;
            Vector wells = (Vector) delete.getParts("well");
            if (wells.size() != 1) {
                throw new WITSMLServerException((short) -102);
            }
            WITSMLDocumentPart well = (WITSMLDocumentPart) wells.get(0);
            String uid = well.getAttribute(versioned ? "uid" : "uidWell");
            if (uid == null) {
                throw new WITSMLServerException((short) -102);
            }
            // The uid is trimmed here, unlike in processQuery, so a padded uid still resolves to
            // its key.
            uid = uid.trim();
            if (uid.length() == 0) {
                throw new WITSMLServerException((short) -102);
            }
            long[] keys = new long[] { Key.parseKey(uid) };
            IdeasSession sess = iconn.getIdeasSession();
            ((BaseObjectProvider) sess).loadObjects(keys, BaseObject.NO_LOCK);
            BaseObject bo_well = BaseObject.newInstance(sess, keys[0]);
            bo_well.open(false);
            // a well that still has wellbores cannot be deleted
            Collection wellbores = bo_well.getSetAttribute("WellboreList", BaseObject.NO_LOCK);
            if (wellbores != null && !wellbores.isEmpty()) {
                throw new WITSMLServerException((short) -206);
            }
            ((BaseObjectProvider) sess).deleteObjects(keys);
        } catch (WITSMLServerException wsex) {
            throw wsex;
        } catch (Exception exc) {
            throw new WITSMLServerException((short) -999, exc);
        }
    }
}
