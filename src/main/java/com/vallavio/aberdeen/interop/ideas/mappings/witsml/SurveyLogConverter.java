package com.vallavio.aberdeen.interop.ideas.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasSurveyLogObject;
import com.vallavio.aberdeen.interop.ideas.sdk.UpdateMode;
import com.vallavio.aberdeen.interop.units.UnitConverter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

/**
 * Converts a survey log into stations; depth, inclination and azimuth curves are all required.
 */
public final class SurveyLogConverter extends WellboreLogConverter
{
	private static final int INDEX_MD = 0;
	private static final int INDEX_INC = 1;
	private static final int INDEX_AZI = 2;
	private static final int INDEX_COUNT = 3;

	/**
	 * Constructor
	 */
	public SurveyLogConverter()
	{
		super();
	}

	/**
	 * Converts the survey log into survey stations.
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
		IdeasSurveyLogObject surveyLog = (IdeasSurveyLogObject) target;

		// Locate the curves we desire

		CurveInfo[] curves = new CurveInfo[INDEX_COUNT];
		curves[INDEX_MD] = getCurve(log, "DEPTH");
		curves[INDEX_INC] = getCurve(log, "DEVI");
		curves[INDEX_AZI] = getCurve(log, "HAZI");

		if (curves[INDEX_MD] == null)
		{
			throw new MappingEngineException(
				"Log does not contain a recognisable depth curve");
		}

		if (curves[INDEX_INC] == null || curves[INDEX_AZI] == null)
		{
			throw new MappingEngineException(
				"Log does not contain a recognisable value curve");
		}

		// We can get on with converting the units now we have the unit
		// values and associated typecodes.

		UnitConverter[] converters = new UnitConverter[INDEX_COUNT];
		String[] nulls = new String[INDEX_COUNT];

		int lastCurve = 0;
		for (int jj = 0; jj < INDEX_COUNT; jj++)
		{
			if (curves[jj] == null)
				continue;

			try
			{
				switch (jj)
				{
				case INDEX_MD:
					converters[jj] = ((WITSMLIDEASEngine) engine)
						.getUnitConverter(curves[jj].getUnits(), "m");
					break;
				case INDEX_INC:
					converters[jj] = ((WITSMLIDEASEngine) engine)
						.getUnitConverter(curves[jj].getUnits(), "deg");
					break;
				case INDEX_AZI:
					converters[jj] = ((WITSMLIDEASEngine) engine)
						.getUnitConverter(curves[jj].getUnits(), "deg");
					break;
				}
			}
			catch (Exception ex)
			{
				// A failed lookup stops the conversion rather than storing unconverted values.
				throw new MappingEngineException(
					"Unable to convert units of curve " + jj, ex);
			}

			try
			{
				nulls[jj] = curves[jj].getNullValue();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				nulls[jj] = "";
			}

			lastCurve = jj;
		}

		// Build the data array...

		DataWalker walker = newDataWalker();
		int number = walker.getFrameCount();

		// No frames yields null rather than an empty list.
		if (number <= 0)
			return null;

		// Laid out as [curve][frame]; the NaN fill leaves null-marked values, and frames never
		// walked, as NaN in what addStations receives.
		final double[][] data = new double[INDEX_COUNT][number];
		Arrays.fill(data[INDEX_MD], Double.NaN);
		Arrays.fill(data[INDEX_INC], Double.NaN);
		Arrays.fill(data[INDEX_AZI], Double.NaN);

		int index = 0;
		while (walker.nextFrame())
		{
			for (int jj = 0; jj <= lastCurve; jj++)
			{
				if (curves[jj] == null)
					continue;

				String str = walker.getCurveData(curves[jj].getIndex());
				if (str.equals(nulls[jj]))
					continue;

				double val = Double.parseDouble(str);
				if (converters[jj] != null)
					val = converters[jj].convertValue(val);

				switch (jj)
				{
				case INDEX_MD:
					data[INDEX_MD][index] = val;
					break;
				case INDEX_INC:
					data[INDEX_INC][index] = val;
					break;
				case INDEX_AZI:
					data[INDEX_AZI][index] = val;
					break;
				}
			}

			// One column per frame; more frames than getFrameCount reported throws
			// ArrayIndexOutOfBoundsException.
			index += 1;
		}

		Collection list = null;
		try
		{
			// Update mode: 2 overwrites, 1 augments, flag 4 uses the
			// slot as MD reference.

			if (getMappingEngine().overwriteable())
			{
				surveyLog.setUpdateMode(UpdateMode.REPLACE_LOG);
			}
			else
			{
				surveyLog.setUpdateMode(UpdateMode.EXTEND_LOG);
			}

			String str = (String)
				engine.getOption("MDRefSlot");
			// Boolean.valueOf is true only for "true", ignoring case; any other value leaves the
			// flag off.
			if (str != null && Boolean.valueOf(str).booleanValue())
			{
				// The slot flag is ORed onto the mode set just above, so it must follow it; e.g.
				// overwrite gives 2 | 4 = 6.
				surveyLog.setUpdateMode(
					surveyLog.getUpdateMode() | UpdateMode.MD_REF_FROM_SLOT);
			}

			list = surveyLog.addStations(data, new Date());
		}
		catch (IdeasException e)
		{
			throw new MappingEngineException(
				"Error occured adding a survey station!!", e);
		}
		catch (Exception e)
		{
			throw new MappingEngineException(
				"Error occured adding a survey station!!", e);
		}

		return list;
	}
}
