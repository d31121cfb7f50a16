/*
 * Serves WITSML wellbore queries, adds, updates and deletes against a WDS store, treating each
 * wellbore as a WDS well whose name equals both the well uid and the wellbore uid. processQuery
 * walks the requested wellbore parts and builds response parts through createWellbores, which
 * reads the well's WELL_HEADER constants and converts depths into the units the request asks for.
 * processAdd and processUpdate check the uids, gather header constants through makeWellConstants
 * and processCommonData, then send the well and constant items to the store in one writeToStore
 * call. processDelete removes a well only when its sets are limited to WELL_HEADER and REFERENCE.
 * Every method goes through the inherited wcd and wconn fields, with the "study" entry of wcd's ID
 * naming the WDS user, and shutdown disconnects wconn.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.responders.wds;

import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.KeyType;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.WellData;
import com.vallavio.aberdeen.interop.wds.WDSConstants;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSStringValidate;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.backend.WITSMLServerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ConvertValue;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * A responder for WITSML wellbore object.<br>
 *
 */
public class WellboreResponder
extends WdsResponder
implements ObjectResponder {

	/**
	 * Header constant names for the "number" element, used both when writing constants
	 * (makeStringConstant) and when reading them back (doStringConstant).
	 */
	private static final String[] WELLNUMBER_NAMES = { "WELL_NUMBER" };
	/**
	 * On the read side createWellbores looks up "DRILLED_DEPTH" by literal, so renaming here
	 * changes only what add and update write.
	 */
	private static final String[] MD_CURRENT_NAMES = { "DRILLED_DEPTH" };
	private static final String[] TVD_CURRENT_NAMES = { "TVD_BOTTOM" };

	/**
	 * Constructor.
	 * @param url URL of the WDS store to connect to.
	 */
	public WellboreResponder(String url) {
		super(url);
	}

	// ObjectResponder interface

	/* (non-Javadoc)
	 * @see com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder#processQuery(com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart, com.vallavio.aberdeen.interop.witsml.context.WITSMLContext)
	 */
	@SuppressWarnings("unchecked")
	public String processQuery(
			WITSMLDocumentPart queryDoc,
			WITSMLContext context) {

		String result = null;

		try {
			// In 1.3.1 the wellbore uid attribute is "uid" and its name element "name"; other
			// versions use "uidWellbore" and "nameWellbore", and every method below switches on
			// this flag.
			boolean v131 = (context == WITSMLContext.VERSION_1_3_1) ? true : false;

			WITSMLDocumentPart resultsDoc = new WITSMLDocumentPart("wellbores");
			Vector<WITSMLDocumentPart> wellborePartVector = (Vector<WITSMLDocumentPart>) (Vector) queryDoc.getParts("wellbore");

			for (WITSMLDocumentPart wellbore : wellborePartVector) {
				// A part missing either uid attribute is skipped silently rather than answered
				// with an error.
				if (wellbore.getAttribute("uidWell") == null ||
						wellbore.getAttribute(v131 ? "uid" : "uidWellbore") == null)
					continue;

				// Both uids blank after trimming means list every well in the project.
				if (wellbore.getAttribute("uidWell").trim().length() == 0 &&
						wellbore.getAttribute(v131 ? "uid" : "uidWellbore").trim().length() == 0) {
					// querying all wellbores
					resultsDoc.addParts("wellbore", createWellbores(wellbore, v131));
				} else {
					String wellName = wellbore.getAttribute("uidWell");
					String wellboreName = wellbore.getAttribute(v131 ? "uid" : "uidWellbore");
					// A match needs equal uids or a blank wellbore uid with a non-empty well uid;
					// for example uidWell="A" with uid="B" adds nothing, while uidWell="A" with
					// uid="" returns well A.
					boolean equal = wellName.equals(wellboreName);
					// a blank wellbore uid is allowed when the well uid is given
					boolean onlyWellboreIsBlank = wellName.length() > 0 && wellboreName.trim().length() == 0;
					if (equal || onlyWellboreIsBlank)
						resultsDoc.addParts("wellbore", createWellbores(wellName, wellbore, v131));
				}
			}

			if (resultsDoc != null)
				result = WITSMLDocumentPart.print(resultsDoc, context, true, false, true);

		} catch (Exception e) {
			// leave the result null
		}

		return result;
	}

    /* (non-Javadoc)
     * @see com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder#processDelete(com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart, com.vallavio.aberdeen.interop.witsml.context.WITSMLContext)
     */
    @SuppressWarnings("unchecked")
    public void processDelete(
            WITSMLDocumentPart deleteDoc,
            WITSMLContext context)
            throws WITSMLServerException {
        // Checks run in order and all fail with -102 until the existence check: exactly one
        // wellbore part, both uids present, non-blank after trimming, and equal.
        try {
            boolean v131 = context == WITSMLContext.VERSION_1_3_1;
            Vector<WITSMLDocumentPart> partList = (Vector<WITSMLDocumentPart>) (Vector) deleteDoc.getParts("wellbore");
            if (partList.size() != 1) {
                throw new WITSMLServerException((short) -102);
            }
            WITSMLDocumentPart wellbore = partList.get(0);
            String wellUid = wellbore.getAttribute("uidWell");
            String wellboreUid = wellbore.getAttribute(v131 ? "uid" : "uidWellbore");
            if (wellboreUid == null || wellUid == null) {
                throw new WITSMLServerException((short) -102);
            }
            wellUid = wellUid.trim();
            if (wellUid.length() == 0) {
                throw new WITSMLServerException((short) -102);
            }
            wellboreUid = wellboreUid.trim();
            if (wellboreUid.length() == 0) {
                throw new WITSMLServerException((short) -102);
            }
            // The wellbore and its well are the same WDS object, so differing uids cannot name
            // anything that can be deleted.
            if (!(wellUid.equals(wellboreUid))) {
                throw new WITSMLServerException((short) -102);
            }

            // check that the object exists
            String wdsUser = wcd.getID().get("study").toString();
            WDSRepository repo = wconn.getRepository();
            // The well is keyed by its name alone, taken from the trimmed wellbore uid.
            WDSDataItem key = new WDSDataItem("well", wdsUser, wcd.getHostName(), wellboreUid, "", "", null);
            if (!repo.canFind(key)) {
                throw new WITSMLServerException((short) -102);
            }

            // refuse deletion if the well holds sets other than WELL_HEADER and REFERENCE
            boolean canDelete = true;
            // Any set whose name is not WELL_HEADER or REFERENCE blocks the delete; for example
            // sets WELL_HEADER, REFERENCE and LOG give -206.
            Collection<WDSDataItem> items = repo.getWDSDataItems(key);
            for (WDSDataItem item : items) {
                String setName = item.getSetName();
                if (setName.equals("WELL_HEADER") || setName.equals("REFERENCE")) {
                    continue;
                } else {
                    canDelete = false;
                }
            }
            if (!canDelete) {
                throw new WITSMLServerException((short) -206);
            }

            // delete the object
            repo.removeObject(key);

        } catch (WITSMLServerException se) {
            // Rethrown as is so the specific code reaches the caller; any other failure is wrapped
            // as -999.
            throw se;
        } catch (Exception e) {
            throw new WITSMLServerException((short) -999, e);
        }
    }

	/*
	 * (non-Javadoc)
	 * @see com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder#processAdd(com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart, com.vallavio.aberdeen.interop.witsml.context.WITSMLContext)
	 */
	@SuppressWarnings("unchecked")
	public String processAdd(
			WITSMLDocumentPart addDoc,
			WITSMLContext context)
	throws WITSMLServerException {

		try {
			boolean v131 = (context == WITSMLContext.VERSION_1_3_1) ? true : false;

			// construct the new wellbores to add to the WDS server.
			Vector<WITSMLDocumentPart> partList = (Vector<WITSMLDocumentPart>) (Vector) addDoc.getParts("wellbore");
			if (partList.size() != 1)
				throw new WITSMLServerException((short) -102);
			WITSMLDocumentPart wellbore = partList.get(0);

			// check if the wellbore is to be assigned to a particular well
			String wellUID = wellbore.getAttribute("uidWell");
			String wellboreUID = wellbore.getAttribute(v131 ? "uid" : "uidWellbore");
			if (wellboreUID == null || wellUID == null)
				throw new WITSMLServerException((short) -102);
			wellUID = wellUID.trim();
			wellboreUID = wellboreUID.trim();
			// Unlike update, blank uids pass here as long as both are blank, which asks the store
			// to pick the name.
			if (!wellUID.equals(wellboreUID))
				throw new WITSMLServerException((short) -102);

			String wdsUser = wcd.getID().get("study").toString();
			WDSRepository repo = wconn.getRepository();
			// With blank uids the name element supplies the well name, passed through validateName
			// before use.
			if (wellboreUID.length() == 0) {
				wellboreUID = wellbore.getPart(v131 ? "name" : "nameWellbore").getTextdata();
				wellboreUID = WDSStringValidate.validateName(wellboreUID, 2);
			}
			// If still blank, the lowest free "Well_N" among the project's wells is chosen; with
			// Well_1 and Well_3 present, index stops at 2 and the new well is Well_2.
			if (wellboreUID.length() == 0) {
				// look for first available well-name
				Collection<WDSDataItem> keys =
					repo.getWDSDataItems(new WDSDataItem("project", wdsUser, wcd.getHostName(), "", "", "", null));
				HashMap<String, WDSDataItem> wells = new HashMap<String, WDSDataItem>();
				for (WDSDataItem key : keys) {
					wells.put(key.getWellName(), key);
				}
				int index = 1;
				boolean canContinue = true;
				while (canContinue) {
					String wellName = "Well_" + index;
					WDSDataItem item = wells.get(wellName);
					if (item != null)
						index++;
					else
						canContinue = false;
				}
				wellboreUID = "Well_" + index;
			} else {
				// check if a well by the same name already exists
				String wellName = WDSStringValidate.validateName(wellboreUID, 2);
				WDSDataItem wellKey =
					new WDSDataItem("well", wdsUser, wcd.getHostName(), wellName, "", "", null);
				if (repo.canFind(wellKey))
					throw new WITSMLServerException((short) -201);
				// The uid returned to the client is this validated name, which can differ from the
				// uid it sent.
				wellboreUID = wellName;
			}
			Collection<WDSDataItem> dataItems = new Vector<WDSDataItem>();

			Property[] propertyArray = new Property[0];
			WellData wd = new WellData();
			wd.name = wellboreUID;
			// Creation time in whole seconds since the epoch, cast to int.
			wd.dtm = (int) (System.currentTimeMillis() / 1000);
			wd.properties = propertyArray;
			WDSDataItem newWell =
				new WDSDataItem("well", wdsUser, wcd.getHostName(), wd.name, "", "", null);
			newWell.setDataObject(wd);
			dataItems.add(newWell);

			// collect the wellbore's header constants
			Collection<ConstantData> keepers = makeWellConstants(wellbore);
			// process the common elements
			processCommonData(newWell, wellbore, v131, keepers);


			// add the keepers
			WDSDataItem constants =
				new WDSDataItem("constant", wdsUser, wcd.getHostName(), wd.name, "WELL_HEADER", "", null);
			// On add the constant item is written under WELL_HEADER even when no header elements
			// were supplied.
			constants.setDataObject(keepers);
			dataItems.add(constants);

			// write to the wds store
			wconn.writeToStore(dataItems, null);

			return wellboreUID;
		} catch (WITSMLServerException se) {
			throw se;
		} catch (Exception e) {
			throw new WITSMLServerException((short) -999, e);
		}
	}

	/**
	 * Maps four wellbore elements to header constants: number and numGovt as string constants,
	 * mdCurrent and tvdCurrent as double constants, each named from its array.
	 */
	private Collection<ConstantData> makeWellConstants(WITSMLDocumentPart wellbore)
	throws Exception {

		Vector<ConstantData> keepers = new Vector<ConstantData>();

		// different processing of object specific members
		makeStringConstant(wellbore, "number", WELLNUMBER_NAMES, keepers);
		makeStringConstant(wellbore, "numGovt", WellResponder.GOVNAME_NAMES, keepers);
		makeDoubleConstant(wellbore, "mdCurrent", MD_CURRENT_NAMES, keepers);
		makeDoubleConstant(wellbore, "tvdCurrent", TVD_CURRENT_NAMES, keepers);

		return keepers;
	}

	/* (non-Javadoc)
	 * @see com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder#processUpdate(com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart, com.vallavio.aberdeen.interop.witsml.context.WITSMLContext)
	 */
	@SuppressWarnings("unchecked")
	public void processUpdate(
			WITSMLDocumentPart updateDoc,
			WITSMLContext context)
	throws WITSMLServerException {

		// Uid checks match processDelete: one part, both uids present, non-blank and equal,
		// otherwise -102.
		try {
			boolean v131 = (context == WITSMLContext.VERSION_1_3_1) ? true : false;

			// construct the wellbore to update on the WDS server.
			Vector<WITSMLDocumentPart> partList = (Vector<WITSMLDocumentPart>) (Vector) updateDoc.getParts("wellbore");
			if (partList.size() != 1)
				throw new WITSMLServerException((short) -102);
			WITSMLDocumentPart wellbore = partList.get(0);

			String wellUID = wellbore.getAttribute("uidWell");
			String wellboreUID = wellbore.getAttribute(v131 ? "uid" : "uidWellbore");
			if (wellboreUID == null || wellUID == null)
				throw new WITSMLServerException((short) -102);
			wellUID = wellUID.trim();
			if (wellUID.length() == 0)
				throw new WITSMLServerException((short) -102);
			wellboreUID = wellboreUID.trim();
			if (wellboreUID.length() == 0)
				throw new WITSMLServerException((short) -102);
			if (!wellUID.equals(wellboreUID))
				throw new WITSMLServerException((short) -102);

			String wdsUser = wcd.getID().get("study").toString();
			WDSRepository repo = wconn.getRepository();

			// see if we have a well specified in the object
			Collection<WDSDataItem> rval =
				repo.getWDSDataItems(new WDSDataItem("well", wdsUser, wcd.getHostName(), wellboreUID, "", "", null),
						KeyType.KeyWell);
			if (rval == null || rval.size() != 1)
				throw new WITSMLServerException((short) -102);

			WDSDataItem wellItem = rval.iterator().next();
			Collection<WDSDataItem> dataItems = new Vector<WDSDataItem>();

			Collection<ConstantData> keepers = makeWellConstants(wellbore);
			// The well item is rewritten only when processCommonData returns true.
			if (processCommonData(wellItem, wellbore, v131, keepers))
				dataItems.add(wellItem);

			// write the keepers, if they have anything in them
			if (keepers.size() > 0) {
				WDSDataItem constantItem =
					new WDSDataItem("constant", wdsUser, wcd.getHostName(), wellboreUID, "WELL_HEADER", "", null);
				constantItem.setDataObject(keepers);
				dataItems.add(constantItem);
			}

			// write to the wds store
			wconn.writeToStore(dataItems, null);

		} catch (WITSMLServerException se) {
			throw se;
		} catch (Exception e) {
			throw new WITSMLServerException((short) -999, e);
		}
	}

	private Vector<WITSMLDocumentPart> createWellbores(
			WITSMLDocumentPart wellbore,
			boolean v131) {

		// A null well uid makes the overload below list every well in the project.
		return createWellbores(null, wellbore, v131);
	}

	/**
	 * Creates the wellbore DOM objects.
	 * @param wellUID
	 * @param wellbore
	 * @return Wellbore DOM object.
	 */
	@SuppressWarnings("unchecked")
	private Vector<WITSMLDocumentPart> createWellbores(
			String wellUID,
			WITSMLDocumentPart wellbore,
			boolean v131) {

		Vector<WITSMLDocumentPart> wellboreVector = new Vector<WITSMLDocumentPart>();

		// Create an individual wellbore
		try {
			String wdsUser = wcd.getID().get("study").toString();
			WDSRepository repo = wconn.getRepository();
			Collection<WDSDataItem> rval = null;
			// A null or empty uid lists the project's wells; otherwise the single named well is
			// loaded into its key, which becomes the only candidate.
			if (wellUID == null || wellUID.length() == 0) {
				rval = repo.getWDSDataItems(
						new WDSDataItem("project", wdsUser, wcd.getHostName(), "", "", "", null));
			} else {
				WDSDataItem key = new WDSDataItem("well", wdsUser, wcd.getHostName(), wellUID, "", "", null);
				repo.loadItem(key);
				rval = new Vector<WDSDataItem>();
				rval.add(key);
			}

			// If there are any wellbores then create them in the doc
			for (WDSDataItem well : rval) {
				// Only wells whose name equals the requested uid are emitted; on a project listing
				// wellUID is null and nothing is filtered.
				if (wellUID != null && !well.getWellName().equals(wellUID)) {
					continue;
				}

				WITSMLDocumentPart wellboreResponse = new WITSMLDocumentPart("wellbore");
				wellboreResponse.setAttribute("uidWell", well.getWellName());
				// Well uid, wellbore uid and both name elements all carry the WDS well name,
				// mirroring the one-to-one mapping enforced on add.
				wellboreResponse.setAttribute(v131 ? "uid" : "uidWellbore", well.getWellName());

				WITSMLDocumentPart wellboreName = new WITSMLDocumentPart("nameWell", well.getWellName());
				wellboreResponse.addPart(wellboreName);

				wellboreName = new WITSMLDocumentPart(v131 ? "name" : "nameWellbore", well.getWellName());
				wellboreResponse.addPart(wellboreName);

				try {
					// create constants
					WDSDataItem key = new WDSDataItem("set", wdsUser, wcd.getHostName(), well.getWellName(), "WELL_HEADER", "", null);
					// Reads the well's WELL_HEADER set; only items of type CONSTANT are kept,
					// indexed by constant name so later lookups replace duplicates with the last
					// one seen.
					Collection<WDSDataItem> constantCollection = repo.getWDSDataItems(key);
					HashMap<String, ConstantData> keepers = new HashMap<String, ConstantData>();
					for (WDSDataItem dataItem : constantCollection) {
						if (dataItem.getDataType() != WDSDataItem.CONSTANT)
							continue;
						ConstantData constant = (ConstantData) dataItem.getDataObject();
						keepers.put(constant.name, constant);
					}
					// then assign them to the witsml element, depending on type
					doStringConstant(wellboreResponse, "number", keepers, WELLNUMBER_NAMES);
					doStringConstant(wellboreResponse, "numGovt", keepers, WellResponder.GOVNAME_NAMES);
					// see if there's a current MD
					if (keepers.containsKey("DRILLED_DEPTH")) {
						ConstantData constant = keepers.get("DRILLED_DEPTH");
						// Only constants of type 5 are emitted as depths; others are left out.
						if (constant.type == 5) {
							ConvertValue cv = new ConvertValue(
									WDSConstants.getDouble(constant.value),
									constant.units,
									"Geolog");
							// The target unit is read from the request's mdCurrent element through
							// getUOM, and the uom attribute reports the unit actually reached by
							// the conversion.
							cv.convertValue(this.getUOM(wellbore, "mdCurrent"));
							WITSMLDocumentPart newchild = new WITSMLDocumentPart("mdCurrent",
									String.valueOf(cv.value));
							newchild.setAttribute("uom", cv.tgtUnits);
							wellboreResponse.addPart(newchild);
						}
					}
					if (keepers.containsKey("TVD_BOTTOM")) {
						ConstantData constant = keepers.get("TVD_BOTTOM");
						if (constant.type == 5) {
							ConvertValue cv = new ConvertValue(
									WDSConstants.getDouble(constant.value),
									constant.units,
									"Geolog");
							cv.convertValue(this.getUOM(wellbore, "tvdCurrent"));
							WITSMLDocumentPart newchild = new WITSMLDocumentPart("tvdCurrent",
									String.valueOf(cv.value));
							newchild.setAttribute("uom", cv.tgtUnits);
							wellboreResponse.addPart(newchild);
						}
					}

					// now go through the process of making other common data
					wellboreResponse.addPart(makeCommonData(keepers, well.getDataObject(), v131));

				} catch (Exception e2) {
					// skip the header data; the wellbore is still returned
				}

				wellboreVector.add(wellboreResponse);
			}
		}
		catch(Exception e) {
			// return the wellbores collected so far
		}

		return wellboreVector;
	}

	/**
	 * Shuts down this responder.
	 */
	public void shutdown() {
		try {
			// Disconnect errors are swallowed so shutdown never throws.
			wconn.disconnect();
		}
		catch(Exception e) {
			// ignore disconnect failures
		}
	}
}
