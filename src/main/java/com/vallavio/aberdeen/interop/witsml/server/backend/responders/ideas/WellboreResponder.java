/*
 * Answers WITSML wellbore requests against an IDEAS object store by reading, adding and deleting
 * wellbore objects. On a query, each requested wellbore template picks a lookup (one wellbore by
 * uid, the wellbores of one well, or every wellbore), and createWellbores turns each stored
 * wellbore into a WITSML part. On an add, the well and its slot are resolved, a new wellbore
 * object is created and filled in two attribute passes, and every object made along the way is
 * stored in one final call. A delete is refused while the wellbore is still referenced. Only the
 * 1.3.1 context switches element names such as "uid" and "name"; every other context uses the
 * 1.2.0 names.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.responders.ideas;

import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.NamedObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.backend.WITSMLServerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ConvertValue;
import com.vallavio.aberdeen.net.model.Key;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class to process calls to wellbores
 */
public final class WellboreResponder extends IdeasResponder {
    /**
     * WITSML element names that carry a category value. Index i pairs with CAT_TYPES[i], so both
     * arrays must keep the same length and order; processWellboreAttributes walks them together.
     */
    private static final String [] CAT_TAGS = new String [] {
        "statusWellbore", "purposeWellbore",
        "typeWellbore", "shape"
    };

    /**
     * Mapping families handed to TypeMap.getMapping; entry i translates the element named by
     * CAT_TAGS[i]. createWellbores repeats these same four pairs inline instead of looping over
     * the arrays.
     */
    private static final String [] CAT_TYPES = new String [] {
        "WellboreStatus", "WellborePurpose",
        "WellboreType", "WellboreShape"
    };

    public WellboreResponder( String url ) { super( url ); }

    /**
     * Builds one "wellbores" document from every wellbore template in the query and prints it for
     * the given version. If anything throws, the catch leaves resp unset and the caller receives
     * null.
     */
    public String processQuery(WITSMLDocumentPart query,
            WITSMLContext context) {
        String resp = null;
        try {
            WITSMLDocumentPart results = new WITSMLDocumentPart( "wellbores" );
            boolean v131 = context == WITSMLContext.VERSION_1_3_1;

            // Several blank templates in one query would each ask for every wellbore; this flag
            // lets only the first one add them, so the full list is not repeated.
            boolean queriedAll = false;
            for (Iterator itWells = ((Vector) query.getParts(
                "wellbore")).iterator(); itWells.hasNext(); ) {
                WITSMLDocumentPart wellbore = (WITSMLDocumentPart)
                    itWells.next();
                // A template lacking either attribute altogether is skipped and adds nothing to
                // the result.
                if ((wellbore.getAttribute("uidWell") != null) && (
                        wellbore.getAttribute(
                            v131 ? "uid" : "uidWellbore") != null)) {

                    // Only when both uids are blank is the "all wellbores" path taken. If just one
                    // is blank, the else branch passes it through, and createWellbores treats an
                    // empty string as absent: a filled uidWell with a blank wellbore uid lists
                    // that well's wellbores.
                    if ((wellbore.getAttribute("uidWell").trim().length() == 0)
                         && (wellbore.getAttribute(v131 ? "uid" : "uidWellbore"
                            ).trim().length() == 0)) {
                        if (!queriedAll) {
                            results.addParts( "wellbore",
                                createWellbores( wellbore, v131 ) );
                            queriedAll = true;
                        }
                    } else {
                        results.addParts( "wellbore",
                            createWellbores( wellbore,
                            wellbore.getAttribute( "uidWell" ),
                            wellbore.getAttribute( v131 ? "uid" :
                            "uidWellbore" ), v131 ) );
                    }
                }
            }

            if (results != null) {
                resp = WITSMLDocumentPart.print( results,
                    context, true, false, true );
            }
        } catch (Exception ex) {
        }
        return resp;
    }

    private Vector createWellbores( WITSMLDocumentPart wellbore,
            boolean v131 ) { return createWellbores( wellbore, null, null, v131 ); }

    /**
     * Chooses its source in priority order: a non-empty wellbore uid wins over a non-empty well
     * uid, and with neither the whole "wellbore" extent is loaded. An exception prints its stack
     * trace and returns whatever parts were built before it.
     */
    private Vector createWellbores( WITSMLDocumentPart wellbore, String uidWell,
            String uidWellbore, boolean v131 ) {
        Vector result = new Vector();
        try {
            IdeasSession providerSession = iconn.getIdeasSession();
            Collection wellboreObjects = null;

            NamedObject wellObject;
            if ((uidWellbore != null) && (uidWellbore.length() != 0)) {
                // Objects are loaded into the session first and only then wrapped by newInstances
                // or newInstance; the same load-then-wrap order is used throughout.
                long wellboreKey = Key.parseKey( uidWellbore );
                long [] resolvedKey = new long [] { wellboreKey };
                ( (BaseObjectProvider) providerSession ).loadObjects( resolvedKey,
                    BaseObject.NO_LOCK );
                wellboreObjects = BaseObject.newInstances( providerSession,
                    resolvedKey );
            } else if ((uidWell != null) && (uidWell.length() != 0)) {
                long wellKey = Key.parseKey( uidWell );
                long [] resolvedKey = new long [] { wellKey };
                ( (BaseObjectProvider) providerSession ).loadObjects( resolvedKey,
                    BaseObject.NO_LOCK );
                wellObject = (NamedObject) BaseObject.newInstance( providerSession,
                    resolvedKey [ 0 ] );
                wellObject.open( false );
                // The well's "WellboreList" set attribute supplies its wellbores, so a well uid
                // yields all of them.
                wellboreObjects = wellObject.getSetAttribute(
                    "WellboreList", BaseObject.NO_LOCK );
            } else {
                wellboreObjects = BaseObject.newInstances(
                    providerSession,
                    ( (BaseObjectProvider) providerSession ).loadExtent(
                        "wellbore", BaseObject.NO_LOCK ) );
            }

            // Selects the WITSML side of the category mappings. The two middle arguments to
            // getMapping appear in the opposite order from processWellboreAttributes, where WITSML
            // text is looked up to obtain an IDEAS key.
            String versionAddendum = v131 ? "WITSML.131" : "WITSML.120";

            if (wellboreObjects != null) {
                for (Iterator itWls = wellboreObjects.iterator();
                        itWls.hasNext(); ) {
                    WellboreObject wls = (WellboreObject) itWls.next();
                    wls.open( false );
                    wellObject = (NamedObject) wls.getPointerAttribute(
                        "Well", BaseObject.NO_LOCK );
                    // uidWell and nameWell come from the owning well, so a wellbore whose "Well"
                    // pointer is null is left out of the result.
                    if (wellObject == null) { continue; }
                    wellObject.open( false );

                    WITSMLDocumentPart wlsDoc = new WITSMLDocumentPart(
                        "wellbore" );
                    wlsDoc.setAttribute( "uidWell", Key.toString( wellObject.getKey() ) );
                    wlsDoc.setAttribute( v131 ? "uid" : "uidWellbore",
                        Key.toString( wls.getKey() ) );
                    wlsDoc.addPart( new WITSMLDocumentPart(
                         "nameWell", wellObject.getName() ) );
                    wlsDoc.addPart( new WITSMLDocumentPart(
                         v131 ? "name" : "nameWellbore", wls.getName() ) );

                    // Parent layout differs by version: 1.3.1 writes one parentWellbore element
                    // with the key in uidRef, while other versions write separate
                    // uidParentWellbore and nameParentWellbore elements.
                    WellboreObject wlsParent = wls.determineParentWellbore();
                    if (wlsParent != null) {
                        wlsParent.open( false );
                        if (v131) {
                            WITSMLDocumentPart pw = new WITSMLDocumentPart(
                                "parentWellbore", wlsParent.getName() );
                            pw.setAttribute( "uidRef", Key.toString( wlsParent.getKey() ) );
                            wlsDoc.addPart( pw );
                        } else {
                            wlsDoc.addPart( new WITSMLDocumentPart(
                                "uidParentWellbore", Key.toString(
                                wlsParent.getKey() ) ) );
                            wlsDoc.addPart( new WITSMLDocumentPart(
                                "nameParentWellbore", wlsParent.getName() ) );
                        }
                    }

                    // Each category is written only when the stored key has a mapping; an unmapped
                    // key simply leaves that element out.
                    String category = TypeMap.getMapping( "WellboreStatus",
                        versionAddendum, "IDEAS", IdeasKey.keyToString(
                        wls.getWellboreStatusKey() ) );
                    if (category != null) {
                        wlsDoc.addPart( new WITSMLDocumentPart(
                            "statusWellbore", category ) );
                    }

                    category = TypeMap.getMapping( "WellborePurpose",
                        versionAddendum, "IDEAS", IdeasKey.keyToString(
                        wls.getWellborePurposeKey() ) );
                    if (category != null) {
                        wlsDoc.addPart( new WITSMLDocumentPart(
                            "purposeWellbore", category ) );
                    }

                    category = TypeMap.getMapping( "WellboreType",
                        versionAddendum, "IDEAS", IdeasKey.keyToString(
                        wls.getWellboreTypeKey() ) );
                    if (category != null) {
                        wlsDoc.addPart( new WITSMLDocumentPart(
                            "typeWellbore", category ) );
                    }

                    category = TypeMap.getMapping( "WellboreShape",
                        versionAddendum, "IDEAS", IdeasKey.keyToString(
                        wls.getWellboreGeometryKey() ) );
                    if (category != null) {
                        wlsDoc.addPart( new WITSMLDocumentPart(
                            "shape", category ) );
                    }

                    // dTimKickoff is always written and is read from "SpudDate", the same
                    // attribute the add path fills from dTimKickoff.
                    wlsDoc.addPart( new WITSMLDocumentPart(
                        "dTimKickoff", WITSMLTools.getWITSMLDate(
                        wls.getDateAttribute( "SpudDate" ) ) ) );

                    // Depth is held in metres; NaN means there is none and mdKickoff is omitted.
                    // Otherwise it is converted to the unit requested in the query template's
                    // mdKickoff, and the uom attribute reports the unit actually produced.
                    double mdKickoff = wls.getDepth();
                    if (!Double.isNaN( mdKickoff )) {
                        ConvertValue cv = new ConvertValue( mdKickoff, "m",
                            "Ideas" );
                        cv.convertValue( getUOM(
                            wellbore, "mdKickoff" ) );
                        WITSMLDocumentPart mdk = new WITSMLDocumentPart(
                            "mdKickoff", Double.toString( cv.value ) );
                        mdk.setAttribute( "uom", cv.tgtUnits );
                        wlsDoc.addPart( mdk );
                    }

                    // makeCommonData may return null, in which case no commonData element is
                    // added.
                    WITSMLDocumentPart commonData = makeCommonData( wls, v131 );
                    if (commonData != null) { wlsDoc.addPart( commonData ); }

                    result.add( wlsDoc );
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Needs exactly one wellbore element with a non-blank uid, otherwise it fails with -102. The
     * wellbore is removed only after the two reference checks below pass.
     */
    public void processDelete(WITSMLDocumentPart query,
            WITSMLContext context) throws WITSMLServerException {
        try {
            // 1 only for the 1.3.1 context, which makes the lookup below read "uid" instead of
            // "uidWellbore".
            int versionIdx = (context == WITSMLContext.VERSION_1_3_1) ?
                1 : 0;

            Vector wellboreElems = (Vector) query.getParts(
                "wellbore" );
            if (wellboreElems.size() != 1) {
                throw new WITSMLServerException( (short) -102 );
            }
            WITSMLDocumentPart wellbore = (WITSMLDocumentPart) wellboreElems.
                get( 0 );

            String wellboreUid = wellbore.getAttribute(
                versionIdx != 0 ? "uid" : "uidWellbore" );
            if (wellboreUid == null) {
                throw new WITSMLServerException( (short) -102 );
            }
            wellboreUid = wellboreUid.trim();
            if (wellboreUid.length() == 0) {
                throw new WITSMLServerException( (short) -102 );
            }

            long [] resolvedWellbore = new long [] { Key.parseKey(
                wellboreUid ) };
            IdeasSession providerSession = iconn.getIdeasSession();
            ( (BaseObjectProvider) providerSession ).loadObjects( resolvedWellbore,
                BaseObject.NO_LOCK );
            BaseObject wellboreObject = BaseObject.newInstance( providerSession,
                resolvedWellbore [ 0 ] );
            wellboreObject.open( false );

            // A non-empty "WellborePartOfList" blocks deletion with -206.
            Collection wellboreColls = wellboreObject.getSetAttribute(
                "WellborePartOfList", BaseObject.NO_LOCK );
            if ((wellboreColls != null) && !wellboreColls.isEmpty()) {
                throw new WITSMLServerException( (short) -206 );
            }

            wellboreColls = wellboreObject.getSetAttribute(
                "WellpathList", BaseObject.NO_LOCK );
            // Zero or one wellpath is allowed; two or more also fail with -206.
            if ((wellboreColls != null) && (wellboreColls.size() > 1)) {
                throw new WITSMLServerException( (short) -206 );
            }

            ( (BaseObjectProvider) providerSession ).deleteObjects(
                resolvedWellbore );
        } catch (WITSMLServerException wsex) { throw wsex;
        } catch (Exception ex) {
            throw new WITSMLServerException( (short) -999, ex );
        }
    }

    public void processUpdate(WITSMLDocumentPart query,
            WITSMLContext context) throws WITSMLServerException { }

    /**
     * Adds one wellbore under an existing well and returns the uid of the newly allocated key. The
     * wellbore uid in the request only has to be present; the returned uid comes from newObjects,
     * not from the request.
     */
    public String processAdd(WITSMLDocumentPart query,
            WITSMLContext context) throws WITSMLServerException {
        try {
            boolean v131 = context == WITSMLContext.VERSION_1_3_1;

            Vector wellboreElems = (Vector) query.getParts( "wellbore" );
            if (wellboreElems.size() != 1) {
                throw new WITSMLServerException( (short) -102 );
            }
            WITSMLDocumentPart wellbore = (WITSMLDocumentPart) wellboreElems.
                get( 0 );

            String wellUid = wellbore.getAttribute( "uidWell" );
            String wellboreUid = wellbore.getAttribute(
                v131 ? "uid" : "uidWellbore" );
            if ((wellboreUid == null) || (wellUid == null)) {
                throw new WITSMLServerException( (short) -102 );
            }
            wellUid = wellUid.trim();
            wellboreUid = wellboreUid.trim();

            IdeasSession providerSession = iconn.getIdeasSession();

            // Open well
            BaseObject wellObject = null;

            // Any failure parsing, loading or opening the well is reported as -201.
            try {
                long wellKey = Key.parseKey( wellUid );
                ( (BaseObjectProvider) providerSession ).loadObjects( new long [] {
                    wellKey },
                    BaseObject.NO_LOCK );
                wellObject = BaseObject.newInstance( providerSession,
                    wellKey );
                wellObject.open( false );
            } catch (Exception ex) {
                throw new WITSMLServerException( (short) -201 );
            }

            // Now deduce the Slot specified in the well
            BaseObject slotObject;
            // The slot is taken from the first entry of the well's "SlotWellList" through its
            // "Slot" pointer. An empty list makes next() throw, which is also reported as -201.
            try {
                slotObject =
                    ( (BaseObject) wellObject.getSetAttribute(
                    "SlotWellList", BaseObject.NO_LOCK ).
                    iterator().next() ).getPointerAttribute( "Slot",
                    BaseObject.NO_LOCK );
            } catch (Exception ex) {
                throw new WITSMLServerException( (short) -201 );
            }

            Vector newObjects = new Vector();

            // Allocates exactly one new key of type "wellbore".
            long [] wellboreObjectKeys = ((BaseObjectProvider) providerSession)
                .newObjects( "wellbore", 1 );
            String wellboreUidNew = Key.toString( wellboreObjectKeys [ 0 ] );
            WellboreObject wellboreObject = (WellboreObject) BaseObject.newInstance(
                providerSession, wellboreObjectKeys [ 0 ] );
            wellboreObject.open( false );
            // Mandatory pointers are filled first, then "Well" and "Slot" are set explicitly to
            // the resolved objects. processWellboreParentAttributes later reads this "Slot"
            // pointer.
            wellboreObject.fulfillMandatoryPointers();
            wellboreObject.setPointerAttribute( "Well", wellObject );
            wellboreObject.setPointerAttribute( "Slot", slotObject );

            // newObjects gathers every object created during the add; the helpers append sidetrack
            // parts, wellpath objects and categorisations, so all of them are stored together at
            // the end.
            newObjects.add( wellboreObject );

            // Process wellbore
            java.util.HashMap newAttrs=new java.util.HashMap();
            // Two passes are needed: the first applies Name, SpudDate, Kind, Note and Made, so
            // "Kind" is already set when processWellboreParentAttributes passes it to
            // setupWellpath. The map is cleared so first-pass values are not written a second
            // time.
            processWellboreAttributes(wellboreObject, wellbore, newObjects, newAttrs, v131);
            wellboreObject.setAttributes(newAttrs);
            newAttrs.clear();
            processWellboreParentAttributes( wellboreObject, wellbore, newObjects, newAttrs, v131);
            wellboreObject.setAttributes(newAttrs);
            processCommonData(wellboreObject, wellbore, v131, false);

            // Store all objects
            int cntObjects = newObjects.size();
            long [] objectKeys = new long [ cntObjects ];
            for (int obcnt = 0; obcnt < cntObjects; obcnt++) {
                objectKeys [ obcnt ] = ( (BaseObject) newObjects.get(
                    obcnt ) ).getKey();
            }

            ( (BaseObjectProvider) providerSession ).storeObjects( objectKeys );

            // Return the UID of the newly created wellbore
            return Key.toString( wellboreObject.getKey() );
        } catch (WITSMLServerException wsex) { throw wsex;
        } catch (Exception ex) {
            throw new WITSMLServerException( (short) -999, ex );
        }
    }

    /**
     * Reads the parent uid from the element its version uses and an optional mdKickoff, then
     * creates the wellpath, and sidetrack parts as well when there is a parent. Text that does not
     * parse as a number is ignored and leaves the depth unknown.
     */
    private void processWellboreParentAttributes(WellboreObject wellboreObject,
            WITSMLDocumentPart wellbore, Vector newObjects, HashMap values,
            boolean v131) throws Exception {
        String parentWellboreUid = null;
        if (v131) {
            if (wellbore.hasPart("parentWellbore")) {
                parentWellboreUid = wellbore.getPart("parentWellbore").
                    getAttribute("uidRef");
            }
        }
        else {
            if (wellbore.hasPart("uidParentWellbore")) {
                parentWellboreUid = wellbore.getPart("uidParentWellbore").
                    getTextdata();
            }
        }

        // NaN marks "no kickoff depth given" for the checks below.
        double mdKickOff = Double.NaN;
        if (wellbore.hasPart("mdKickoff")) {
            try { mdKickOff = Double.parseDouble(wellbore.getPart(
                "mdKickoff").getTextdata());
            }
            catch (Exception ex) { }
        }

        // With a parent: failure to load it gives -201, a parent not on the new wellbore's slot
        // gives -1006, and sidetrack parts are created before the wellpath. Without a parent, only
        // the wellpath is set up.
        if (parentWellboreUid != null) {
            // Process parent wellbore
            IdeasSession providerSession = iconn.getIdeasSession();

            WellboreObject parentWellbore = null;
            try {
                long parentWellboreKey = Key.parseKey( parentWellboreUid );
                ( (BaseObjectProvider) providerSession).loadObjects(new long[] {parentWellboreKey},
                    BaseObject.NO_LOCK);
                parentWellbore = (WellboreObject) BaseObject.newInstance(
                    providerSession, parentWellboreKey);
                parentWellbore.open(false);
            }
            catch (Exception ex) {
                throw new WITSMLServerException((short) -201);
            }

           // The slot's "WellboreList" must contain the parent. The thrown Exception, like any
           // failure reading the slot or its list, is caught and reported as -1006.
           try {
               Collection slotWellbores =
                   wellboreObject.getPointerAttribute("Slot", BaseObject.NO_LOCK).
                   getSetAttribute("WellboreList", BaseObject.NO_LOCK);

               if (!slotWellbores.contains(parentWellbore)) {
                    throw new Exception(
                         "Parent wellbore is not on same slot as new wellbore");
               }
           }
           catch (Exception ex) {
               throw new WITSMLServerException((short) -1006);
           }

            // With no usable mdKickoff, the sidetrack starts at the parent's stored "Depth": for
            // example, a parent Depth of 2500 gives a kickoff depth of 2500.
            if (Double.isNaN(mdKickOff)) {
                mdKickOff = parentWellbore.getDoubleAttribute("Depth");
            }
            // Both calls append the objects they create to newObjects, so processAdd stores them
            // with the wellbore.
            parentWellbore.createSidetrackParts(mdKickOff, wellboreObject,
                newObjects);
            wellboreObject.setupWellpath( wellboreObject.getIntegerAttribute(
                "Kind" ), newObjects);
        }
        else {
            wellboreObject.setupWellpath( wellboreObject.getIntegerAttribute(
                "Kind" ), newObjects);
            // Only the no-parent case records the kickoff depth as "Depth"; processAdd applies it
            // with its second setAttributes call.
            if (!Double.isNaN(mdKickOff)) {
            values.put(
                "Depth",
                new Double(mdKickOff));
            }
        }
    }

    /**
     * Fills values from the request and adds category links. A missing commonData, a missing
     * itemState, or an itemState other than plan or actual fails with -1005, so these are required
     * for an add.
     */
    private void processWellboreAttributes(WellboreObject wellboreObject,
            WITSMLDocumentPart wellbore, Vector newObjects, HashMap values, boolean v131) throws Exception {
        if (wellbore.hasPart(v131?"name":"nameWellbore")) {
            values.put(
                "Name",
                wellbore.getPart(v131?"name":"nameWellbore").getTextdata());
        }

        // A timestamp result of -1 is treated as no date, and "SpudDate" is left unset.
        if (wellbore.hasPart("dTimKickoff")) {
            long ticks = WITSMLTools.getTimestamp(
                wellbore.getPart("dTimKickoff").getTextdata());
            if (ticks != -1) {
                values.put(
                    "SpudDate",
                    new Date(ticks));
            }
        }

        if (wellbore.hasPart("commonData")) {
            WITSMLDocumentPart commonData =
                wellbore.getPart("commonData");

            if (commonData.hasPart("itemState")) {
                String itemState = commonData.getPart("itemState").getTextdata();
                // The comparison ignores case: "Plan" sets Kind 2 and "ACTUAL" sets Kind 4.
                if (itemState.equalsIgnoreCase("plan")) {
                    values.put(
                        "Kind",
                        new Integer(2));
                }
                else if (itemState.equalsIgnoreCase("actual")) {
                    values.put(
                        "Kind",
                        new Integer(4));
                }
                else {
                    throw new WITSMLServerException((short) -1005);
                }
            }
            else {
                throw new WITSMLServerException((short) -1005);
            }

            if (commonData.hasPart("comments")) {
                values.put(
                    "Note",
                    commonData.getPart("comments").getTextdata());
            }
            // As with dTimKickoff, a creation time that yields -1 leaves "Made" unset.
            if (commonData.hasPart("dTimCreation")) {
                long ticks = WITSMLTools.getTimestamp(
                    commonData.getPart("dTimCreation").getTextdata());
                if (ticks != -1) {
                    values.put(
                        "Made",
                        new Date(ticks));
                }
            }

            // Process categories
            String versionAddendum = v131 ? "WITSML.131" : "WITSML.120";
            String category;
            BaseObject facetObject;

            IdeasSession providerSession = iconn.getIdeasSession();

            // For each category tag present on the wellbore element, the WITSML text is mapped to
            // an IDEAS key string, which is parsed and loaded before a categorisation is added and
            // queued in newObjects. Unmapped values are skipped. Any failure here is caught inside
            // the loop, so a bad category does not stop the add.
            for (int tagCnt = 0, cntTags = CAT_TAGS.length;
                 tagCnt < cntTags;
                 tagCnt++) {
                // Category tags are read from the wellbore element itself, not from commonData,
                // although this loop only runs when commonData exists.
                if (!wellbore.hasPart(CAT_TAGS[tagCnt])) { continue; }
                category = wellbore.getPart(CAT_TAGS[tagCnt]).getTextdata();
                category = TypeMap.getMapping(CAT_TYPES [tagCnt],
                    "IDEAS", versionAddendum, category);
                if (category == null) { continue; }
                try {
                    long facetKey = Key.parseKey(category);
                    ((BaseObjectProvider) providerSession).loadObjects(new long [] { facetKey },
                        BaseObject.NO_LOCK);
                    facetObject = BaseObject.newInstance(providerSession,
                        facetKey);
                    newObjects.add(wellboreObject.addCategorisation(
                        facetObject));
                } catch (Exception ex) { }
            }
        }
        else {
            throw new WITSMLServerException((short) -1005);
        }
    }
}
