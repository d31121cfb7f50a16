/*
 * Converts one WITSML trajectory document part into DEX objects: a survey bucket, a SURVEY child
 * holding the name, the vertical-section origin and the azimuth reference, and one STATION child
 * under it for each trajectoryStation. convertObject checks the input, reads the non-definitive
 * option, then calls convertTrajectory before convertTrajectoryStations, because the second reads
 * the bo and inst fields set by the first. Every object made goes into the results set that is
 * returned. A list kept as an engine option records which trajectories are already converted, so a
 * repeat call returns an empty set.
 */
package com.vallavio.aberdeen.interop.DEX.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.math.Ellipse;
import com.vallavio.aberdeen.math.Matrix3D;
import com.vallavio.aberdeen.math.StationVector;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class WITSMLTrajectoryConverter extends WITSMLConverter
{
	/**
	 * The trajectory being converted; both private helpers read it rather than taking a parameter.
	 */
	private WITSMLDocumentPart trajObj = null;
  /**
   * Reassigned from the engine option on every convertObject call; chooses between the shared
   * bucket and a fresh one.
   */
  private boolean nonDefinitive = false;


	public void reset( ObjectMappingEngine obj ) {
	  super.reset( obj );
		trajObj = null;
	}
	public Collection convertObject( Object obj, Object context )
	throws MappingEngineException
	{
	  super.convertObject( obj, context );

		WITSMLDocumentPart wit;
		try {
			// A null input and an object of the wrong type both end in the same
			// MappingEngineException, since the cast failure and the thrown Exception are caught
			// together.
			wit = (WITSMLDocumentPart)obj;
			if ( wit==null )
				throw new Exception();
		}
		catch (Exception e) {
			throw new MappingEngineException(
				"Trajectory converter requires a trajectory to convert");
		}
		trajObj = wit;

		if (dexConn==null || dexConn.getFileData() == null)
			throw new IllegalArgumentException("Sink repository is not ready !!");

    // Boolean.valueOf gives false for null or any text other than "true" in any case, so
    // definitive conversion is the default.
    nonDefinitive = Boolean.valueOf( (String)engine.getOption( WITSMLToDEXEngine.OPTION_NON_DEFINITVE ) );
  	results = new HashSet<Object>();

		// The non-definitive key differs from the definitive one, so the same trajectory can be
		// converted once in each mode.
		String idxName = MapItemType.DEX_SURVEY.getName()+"_trajectories";
    if (nonDefinitive)
			idxName = MapItemType.DEX_NON_DEF_SURVEYS.getName()+"_trajectories";

		Collection convertedTrajectories = (Collection) engine.getOption( idxName );
		if (convertedTrajectories == null || !convertedTrajectories.contains( trajObj ))
		{
      //make sure none are converted twice.

      convertTrajectory();
      // Must follow convertTrajectory, which sets bo and the SURVEY instance that the stations are
      // parented to.
      convertTrajectoryStations();

      // Share a newly made non-definitive bucket only once its surveys converted.
      if (nonDefinitive && results.contains( bo ))
        engine.setOption( MapItemType.DEX_NON_DEF_SURVEYS.getName(), bo );

      // The tracking list is made on the first conversion and stored, so later calls find it under
      // the same key.
      if (convertedTrajectories == null)
      {
        convertedTrajectories = new Vector<WITSMLDocumentPart>(1);
        engine.setOption( idxName, convertedTrajectories );
      }

      // Recorded only after both steps succeed; if either throws, the trajectory stays unmarked
      // and can be converted again.
      convertedTrajectories.add( trajObj );
    }

    return results;
	}

	/// Makes a trajectory node:
	private void convertTrajectory()
	throws MappingEngineException
	{
		// The shared bucket is added to results only by the call that creates it; later calls
		// reuse it from the engine option without returning it again.
		if (nonDefinitive)
		{
			String dexBucketName = MapItemType.DEX_NON_DEF_SURVEYS.getName();
			/// Fetch or make the shared non-definitive survey bucket
			bo = (ObjectInstance)engine.getOption( dexBucketName );
			if (bo==null) {
				bo = makeBusinessObject( dexBucketName,
																trajObj.getAttribute("uidWellbore") );
				results.add( bo );
			}
		}
		else
		{
			/// Definitive surveys always get a new bucket:
			bo = makeBusinessObject( MapItemType.DEX_SURVEY.getName(),
															trajObj.getAttribute("uidWellbore") );
			results.add( bo );
		}

		// Add survey list object
		try
		{
			// The new SURVEY instance is kept in the inherited inst field for
			// convertTrajectoryStations.
			ObjectDescription od =
				bo.getObjectDescription().getChild( "SURVEY" );
			inst =
				new ObjectInstance( od );

			//Trajectory Name
			if ( trajObj.hasPart(isWITSML13? "name" : "nameTraj" ) )
				inst.setAttribute( "NAME",
					trajObj.getPart( isWITSML13? "name" : "nameTraj" ).getTextdata() );
			else inst.setAttribute( "NAME",
						trajObj.getAttribute( isWITSML13? "uid" : "uidTraj" ) );

			//Vertical section Origin N-S
			if (trajObj.hasPart( "dispNsVertSectOrig" )) {
				// Non-numeric text makes parseDouble throw, and the catch below wraps that as a
				// MappingEngineException.
				double val = Double.parseDouble(
							trajObj.getPart( "dispNsVertSectOrig" ).getTextdata() );
				String uom = trajObj.getPart( "dispNsVertSectOrig" ).getAttribute( "uom" );
				setDoubleAttribute( inst, "VS-NORTH", val, uom );
			}

			//Vertical section Origin E-W
			if (trajObj.hasPart( "dispEwVertSectOrig" )) {
				double val = Double.parseDouble(
							trajObj.getPart( "dispEwVertSectOrig" ).getTextdata() );
				String uom = trajObj.getPart( "dispEwVertSectOrig" ).getAttribute( "uom" );
				setDoubleAttribute( inst, "VS-EAST", val, uom );
			}

			//Vertical section Azimuth
			if (trajObj.hasPart( "aziVertSect" )) {
				double val = Double.parseDouble(
							trajObj.getPart( "aziVertSect" ).getTextdata() );
				String uom = trajObj.getPart( "aziVertSect" ).getAttribute( "uom" );
				setDoubleAttribute( inst, "VS-ANGLE", val, uom );
			}

			//Azimuth reference
			String azireference = "";
			// The empty default makes both checks below fail when aziRef is absent.
			if (trajObj.hasPart( "aziRef" ))
				azireference = trajObj.getPart( "aziRef" ).getTextdata();
			// Only these two values, in any case, set the reference; any other value leaves it unset.
			if (azireference.equalsIgnoreCase("True north"))
				inst.setAttribute( "AZIMUTH-REFERENCE", "TRUE" );
			else if (azireference.equalsIgnoreCase("Grid north"))
				inst.setAttribute( "AZIMUTH-REFERENCE", "GRID" );

			inst.setParent( bo );
			results.add( inst );
		} catch (Exception e) {
			// Any failure here, such as a parse error or a missing SURVEY child description,
			// aborts the trajectory before stations are read.
			throw new MappingEngineException(
				"Unable to create Survey Object", e );
		}
	}

	/// Makes Trajectory Station
	private void convertTrajectoryStations()
	throws MappingEngineException
	{
		Collection trajStn = null;
		try {
			// A failing lookup is treated like an absent list and leads to the exception below; at
			// least one station is required.
			trajStn = trajObj.getParts( "trajectoryStation" );
		} catch (Exception x) {}
		if (trajStn==null || trajStn.size()==0)
			throw new MappingEngineException(
				"No trajectory stations found!" );

		ObjectDescription od =
			bo.getObjectDescription().getChild( "SURVEY" );

		// Add survey station objects
		try
		{
			ObjectDescription odStn =
				od.getChild( "STATION" );

			// Parallel arrays: index i of one maps to index i of the other, for example "dispNs"
			// at index 4 becomes "NORTH", so both must keep the same length and order.
			String witsDataItem[] = {
					"md", "incl", "azi", "tvd", "dispNs", "dispEw", "dls", "rateBuild", "rateTurn" };
			String dexDataItem[] = {
					"MD", "INCLINATION", "AZIMUTH", "TVD", "NORTH", "EAST", "DLS", "BUILD-UP-RATE", "TURN" };

			Iterator stnList = trajStn.iterator();
			while (stnList.hasNext()) {
				WITSMLDocumentPart stn = (WITSMLDocumentPart)stnList.next();
				ObjectInstance stnInst = new ObjectInstance( odStn );

				//Timestamp
				if (stn.hasPart( "dTimStn" ))
					stnInst.setAttribute( "DATE",
						new Date( WITSMLTools.getTimestamp(
							stn.getPart( "dTimStn" ).getTextdata() ) ) );
				//Station Data
				for (int i=0; i<witsDataItem.length; ++i) {
					// Items missing from the station are left unset rather than written as zero.
					if (stn.hasPart( witsDataItem[i] )) {
						double val = Double.parseDouble(
							stn.getPart( witsDataItem[i] ).getTextdata() );
						String uom = stn.getPart( witsDataItem[i] ).getAttribute( "uom" );
						setDoubleAttribute( stnInst, dexDataItem[i], val, uom );
					}
				}

				//Ellipses
				// Convert the matrix cov into dex ellipses...
				WITSMLDocumentPart cov = null;
				// matrixCov is optional; a failing lookup leaves cov null and the station gets no
				// ellipse attributes.
				try {
					cov = stn.getPart( "matrixCov" );
				} catch (Exception x) {}
				if (cov != null)
				{
					// The ellipse projection needs the station direction, so both incl and azi
					// must be present.
					if (stn.hasPart("incl") && stn.hasPart("azi"))
					{
						// NaN marks an absent bias, so a bias that is missing or exactly zero is
						// accepted.
						double biasN = Double.NaN, biasE = Double.NaN, biasV = Double.NaN;
						if (cov.hasPart("biasN"))
							biasN = WITSMLToDEXEngine.convertUnit( cov.getPart("biasN"), "m2" );
						if (cov.hasPart("biasE"))
							biasE = WITSMLToDEXEngine.convertUnit( cov.getPart("biasE"), "m2" );
						if (cov.hasPart("biasV"))
							biasV = WITSMLToDEXEngine.convertUnit( cov.getPart("biasV"), "m2" );
						// Any nonzero bias skips the ellipses for this station only; the station
						// itself is still added.
						if ( !(Double.isNaN(biasN) || biasN == 0) ||
								 !(Double.isNaN(biasE) || biasE == 0) ||
								 !(Double.isNaN(biasV) || biasV == 0))
							System.err.println( "Unable to handle biased covariance matrices" );
						else
						{
							// Nine values in N, E, V order, all in m2; varNE, varNV and varEV each
							// appear twice, so the matrix is symmetric.
							Matrix3D _matCov = new Matrix3D().setIdentity();
							_matCov.set(
									WITSMLToDEXEngine.convertUnit( cov.getPart("varNN"), "m2" ),
									WITSMLToDEXEngine.convertUnit( cov.getPart("varNE"), "m2" ),
									WITSMLToDEXEngine.convertUnit( cov.getPart("varNV"), "m2" ),
									WITSMLToDEXEngine.convertUnit( cov.getPart("varNE"), "m2" ),
									WITSMLToDEXEngine.convertUnit( cov.getPart("varEE"), "m2" ),
									WITSMLToDEXEngine.convertUnit( cov.getPart("varEV"), "m2" ),
									WITSMLToDEXEngine.convertUnit( cov.getPart("varNV"), "m2" ),
									WITSMLToDEXEngine.convertUnit( cov.getPart("varEV"), "m2" ),
									WITSMLToDEXEngine.convertUnit( cov.getPart("varVV"), "m2" ) );
							final StationVector rStation = new StationVector();
							// Angles are converted to radians before they set the station vector.
							final double inc = WITSMLToDEXEngine.convertUnit( stn.getPart("incl"), "rad" );
							final double azi = WITSMLToDEXEngine.convertUnit( stn.getPart("azi"), "rad" );
							rStation.set( inc, azi );
							// The orthogonal ellipse uses the station's real inclination and
							// azimuth; both axes are scaled by the fixed factor, while the
							// rotation is stored unscaled.
							final Ellipse rEllipse = Ellipse.extractConfidenceEllipse(
									_matCov, rStation, .9545, 0 );
							stnInst.setAttribute( "ELLIPSE-ORTH-MAJ", new Double( rEllipse.major_axis * 3.280839895013123 ) );
							stnInst.setAttribute( "ELLIPSE-ORTH-MIN", new Double( rEllipse.minor_axis * 3.280839895013123 ) );
							stnInst.setAttribute( "ELLIPSE-ORTH-ANG", new Double( rEllipse.rotation ) );

							// HORIZONTAL
							rStation.set( 0D, (inc < 0.00001 ? 0D : azi) );
							// Inclination is forced to zero for the horizontal ellipse, and below
							// 0.00001 rad the azimuth is also zeroed, so a station at inc 0.000005
							// is projected with azi 0.
							final Ellipse rHorz = Ellipse.extractConfidenceEllipse(
									_matCov, rStation, .9545, 0 );
							stnInst.setAttribute( "ELLIPSE-HORZ-MAJ", new Double( rHorz.major_axis * 3.280839895013123 ) );
							stnInst.setAttribute( "ELLIPSE-HORZ-MIN", new Double( rHorz.minor_axis * 3.280839895013123 ) );
							stnInst.setAttribute( "ELLIPSE-HORZ-ANG", new Double( rHorz.rotation ) );

							// Both horizontal offsets are written as zero for every station that
							// gets ellipses.
							stnInst.setAttribute( "ELLIPSE-HORZ-NORTHOFFSET", new Double( 0D ) );
							stnInst.setAttribute( "ELLIPSE-HORZ-EASTOFFSET",  new Double( 0D ) );
						}
					}
				}

				// Each station is parented to the SURVEY instance made in convertTrajectory.
				stnInst.setParent( this.inst );
				results.add( stnInst );
			}
		} catch (Exception e) {
			// One bad station stops the loop and wraps the error, so the trajectory is not
			// recorded as converted.
			throw new MappingEngineException(
				"Unable to create Survey Station Objects", e );
		}
	}
}
