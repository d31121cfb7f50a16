/*
 * Turns each data frame of a log into a new porePressureRecord object. convertObject calls
 * initConversion and finds depth, pressure and gradient curves by name. It then looks up a unit
 * converter for each curve it found, to metres, pascals or kg/m3, and reads each curve's null
 * marker. Frames are walked in order, and each frame's non-null values are parsed, converted and
 * written as attributes. Every record shares the target's EntityTypeDetail row. The method is
 * synchronized, so calls on one converter run one at a time.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.units.UnitConverter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class PressureLogConverter extends WellboreLogConverter
{
	/**
	 * These are slots in the curves, converters and nulls arrays. The order also sets the order in
	 * which a frame's values are written, so a later depth curve overwrites an earlier one's Depth
	 * and DepthMode.
	 */
	private static final int INDEX_MD = 0;
	private static final int INDEX_TVD = 1;
	private static final int INDEX_TVDSS = 2;
	private static final int INDEX_FP = 3;
	private static final int INDEX_FG = 4;
	private static final int INDEX_BP = 5;
	private static final int INDEX_BG = 6;
	private static final int INDEX_HCP = 7;
	private static final int INDEX_HCG = 8;
	private static final int INDEX_OBP = 9;
	private static final int INDEX_OBG = 10;
	/**
	 * Length of the per-curve arrays; it must stay one above the highest index.
	 */
	private static final int INDEX_COUNT = 11;

	/**
	 * Constructor
	 */
	public PressureLogConverter()
	{
		super();
	}

	/**
	 * Converts the pressure log into porePressureRecords.
	 * 
	 * @param source the object to convert.
	 * @param target the object to be filled.
	 * @return a collection of the ideas objects created
	 * @throws MappingEngineException if an error occurs during conversion.
	 */
	public synchronized
		Collection convertObject(Object source, Object target)
		throws MappingEngineException
	{
		initConversion(source, target);
		BaseObject object = (BaseObject) target;

		// Get the row we're filling.

		BaseObject row = null;

		try
		{
			// The target is opened before its EntityTypeDetail pointer is read, and the row found
			// is put on each new record as its Row attribute.
			object.open(false);
			row = object.getPointerAttribute("EntityTypeDetail", BaseObject.NO_LOCK);
		}
		catch (IdeasException e)
		{
			throw new MappingEngineException("Failed to load log detail", e);
		}

		// Locate the curves we desire

		CurveInfo[] curves = new CurveInfo[INDEX_COUNT];
		curves[INDEX_MD] = getCurve(log, "DEPTH");
		curves[INDEX_TVD] = getCurve(log, "TVD");
		curves[INDEX_TVDSS] = getCurve(log, "TVDSS");
		curves[INDEX_FP] = getCurve(log, "FP");
		curves[INDEX_FG] = getCurve(log, "FPGRAD");
		curves[INDEX_BP] = getCurve(log, "BP");
		curves[INDEX_BG] = getCurve(log, "BPGRAD");
		curves[INDEX_HCP] = getCurve(log, "HC");
		curves[INDEX_HCG] = getCurve(log, "HCGRAD");
		curves[INDEX_OBP] = getCurve(log, "OB");
		curves[INDEX_OBG] = getCurve(log, "OBGRAD");

		// At least one depth curve and at least one value curve must be present; otherwise the
		// method throws before any record is allocated.
		if (curves[INDEX_MD] == null &&
			curves[INDEX_TVD] == null &&
			curves[INDEX_TVDSS] == null)
		{
			throw new MappingEngineException(
				"Log does not contain a recognisable depth curve");
		}

		if (curves[INDEX_FP] == null &&
			curves[INDEX_FG] == null &&
			curves[INDEX_BP] == null &&
			curves[INDEX_BG] == null &&
			curves[INDEX_OBP] == null &&
			curves[INDEX_OBG] == null &&
			curves[INDEX_HCP] == null &&
			curves[INDEX_HCG] == null)
		{
			throw new MappingEngineException(
				"Log does not contain a recognisable value curve");
		}

		// We can get on with converting the units now we have the unit
		// values and associated typecodes.

		UnitConverter[] converters = new UnitConverter[INDEX_COUNT];
		String[] nulls = new String[INDEX_COUNT];

		// lastCurve ends as the highest index that has a curve, so the frame loop can stop early.
		// For example, if only DEPTH and FP exist it becomes 3, and indexes 4 to 10 are never
		// visited.
		int lastCurve = 0;
		for (int jj = 0; jj < INDEX_COUNT; jj++)
		{
			if (curves[jj] == null) continue;

			try
			{
				switch (jj)
				{
				case INDEX_MD:
				case INDEX_TVD:
				case INDEX_TVDSS:
					converters[jj] = ((WITSMLIDEASEngine) engine)
						.getUnitConverter(curves[jj].getUnits(), "m");
					break;
				case INDEX_FP:
				case INDEX_BP:
				case INDEX_HCP:
				case INDEX_OBP:
					converters[jj] = ((WITSMLIDEASEngine) engine)
						.getUnitConverter(curves[jj].getUnits(), "Pa");
					break;
				case INDEX_FG:
				case INDEX_BG:
				case INDEX_HCG:
				case INDEX_OBG:
					converters[jj] = ((WITSMLIDEASEngine) engine)
									 .getUnitConverter(
											 curves[jj].getUnits(), "kg/m3");
					break;
				}
			}
			catch (Exception ex)
			{
				// A failed converter lookup stops the conversion, so no curve's values are
				// stored in a unit other than the target unit.
				ex.printStackTrace();
				throw new MappingEngineException(
					"Failed to obtain unit converter for curve units: " + ex.getMessage());
			}

			try
			{
				nulls[jj] = curves[jj].getNullValue();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// With no null marker the empty string is used, so only empty cells are skipped as
				// missing.
				nulls[jj] = "";
			}

			lastCurve = jj;
		}

		// We only need to calculate a vertical datum if we're converting
		// TVDSS -> TVD.

		double vertical = 0.0d;

		// TVDSS values become TVD by adding the slot's elevation above field, reached through the
		// target's Wellbore and its Slot. For example, a TVDSS of 1500 with an elevation of 25
		// gives a Depth of 1525.
		if (curves[INDEX_TVDSS] != null)
		{
			try
			{
				WellboreObject wellbore =
					(WellboreObject) object.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
				wellbore.open(false);

				SlotObject slot =
					(SlotObject) wellbore.getPointerAttribute("Slot", BaseObject.NO_LOCK);
				vertical = slot.getElevationAboveField();
			}
			catch (IdeasException e)
			{
				throw new MappingEngineException(
					"Failed to load determine Slot elevation above field", e);
			}
		}

		// Lets have a look at our dataframes...

		DataWalker walker = newDataWalker();
		int number = walker.getFrameCount();

		// With no frames the method returns null rather than an empty collection, and it allocates
		// no records.
		if (number <= 0)
		{
			return null;
		}

		// Allocate enough new records...

		Collection pps = null;

		try
		{
			BaseObjectProvider provider =
				(BaseObjectProvider) object.getSession();
			// One record per counted frame is allocated in a single call, before any frame is
			// read. The records are then filled in iterator order.
			long[] ppIdeasIds = provider.newObjects("porePressureRecord", number);

			pps = BaseObject.newInstances(object.getSession(), ppIdeasIds);
		}
		catch (IdeasException e)
		{
			throw new MappingEngineException(
				"Failed to allocate new porePressureRecords", e);
		}

		// Make 'em come to life!

		Iterator records = pps.iterator();
		// One map is reused for all frames and cleared each time, so no value from an earlier
		// frame carries over to the next record.
		final HashMap attributes = new HashMap();
		while (walker.nextFrame())
		{
			final BaseObject pp = (BaseObject) records.next();
			attributes.clear();

			attributes.put("Row", row);

			for (int jj = 0; jj <= lastCurve; jj++)
			{
				if (curves[jj] == null)	continue;

				String str = walker.getCurveData(curves[jj].getIndex());
				// Matching is by exact string, so a cell equal to the curve's null marker leaves
				// that attribute unset on the record. Any other non-numeric text makes
				// Double.parseDouble throw NumberFormatException, which is not caught here.
				if (str.equals(nulls[jj])) continue;

				double val = Double.parseDouble(str);
				// If no converter was returned, the value stays in the curve's own units.
				if (converters[jj] != null)
					val = converters[jj].convertValue(val);

				// DepthMode 77 ('M') is measured depth, 84 ('T') is TVD
				switch (jj)
				{
				case INDEX_MD:
					attributes.put("Depth", new Double(val));
					attributes.put("DepthMode", new Integer(DataObject.DEPTH_ALONG_HOLE));
					break;
				case INDEX_TVD:
					attributes.put("Depth", new Double(val));
					attributes.put("DepthMode", new Integer(DataObject.DEPTH_TRUE_VERTICAL));
					break;
				case INDEX_TVDSS:
					attributes.put("Depth", new Double(val + vertical));
					attributes.put("DepthMode", new Integer(DataObject.DEPTH_TRUE_VERTICAL));
					break;
				case INDEX_FP:
					attributes.put("FormationPorePressure", new Double(val));
					break;
				case INDEX_FG:
					attributes.put("FormationPoreDensity", new Double(val));
					break;
				case INDEX_BP:
					attributes.put("FractureBreakdownPressure",  new Double(val));
					break;
				case INDEX_BG:
					attributes.put("FractureBreakdownDensity", new Double(val));
					break;
				case INDEX_HCP:
					attributes.put("HoleCollapsePressure", new Double(val));
					break;
				case INDEX_HCG:
					attributes.put("HoleCollapseDensity", new Double(val));
					break;
				case INDEX_OBP:
					attributes.put("OverburdenPressure",new Double(val));
					break;
				case INDEX_OBG:
					attributes.put("OverburdenDensity", new Double(val));
					break;
				}
			}

			try
			{
				// Each record is opened for writing before its attributes are set. A failure here
				// stops the conversion, and records from earlier frames remain filled.
				pp.open(true);
				pp.setAttributes(attributes);
			}
			catch (IdeasException e)
			{
				throw new MappingEngineException(
					"Failed to set porePressureRecord attributes", e);
			}
		}

		// If fewer frames are walked than were counted, the unused records are left over and this
		// error is raised. More frames than counted would already have made records.next() throw
		// NoSuchElementException.
		if (records.hasNext())
			throw new MappingEngineException(
				"DataWalker returned the wrong number of frames");

		return pps;
	}
}
