package com.vallavio.aberdeen.interop.witsml.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Field;
import com.vallavio.aberdeen.interop.ideas.sdk.TargetBoundaryPoint;
import com.vallavio.aberdeen.interop.ideas.sdk.TargetObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.PositionProvider;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.math.GeomlibMath;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * <p>
 * This converter converts ideas/LogMap targets to WITSML
 * </p>
 */
public final class TargetConverter extends IdeasWITSMLConverter
{
	/**
	 * Calls on one converter instance run one at a time.
	 */
	@Override()
	synchronized public Collection convertObject(Object source,
			Object context) throws MappingEngineException
	{
		super.convertObject(source, context);

		/* This should either be a field or a wellbore object */
		BaseObject ideasObject = (BaseObject) source;
		Field ideasField = null;
		WellboreObject ideasBore = null;
		// Field is tested before WellboreObject; exactly one of the two is passed on non-null,
		// anything else is rejected.
		if (ideasObject instanceof Field)
			ideasField = (Field) ideasObject;
		else if (ideasObject instanceof WellboreObject)
			ideasBore = (WellboreObject) ideasObject;
		else
			throw new MappingEngineException(
					"Converter requires an IDEAS field or wellbore");

		// The result holds at most one "targets" part and is empty when there are no targets.
		Vector v = new Vector(1);
		convertTargets(ideasField, ideasBore, v);
		return v;
	}

	private final void convertTargets(Field ideasField,
			WellboreObject ideasBore, Collection target)
			throws MappingEngineException
	{
		try
		{
			/*
			 * Form up a list of target list objects, which might be found on
			 * the path or on the field
			 */
			Collection targets = null;
			BaseObject well = null;
			if (ideasField != null)
				targets = ideasField.getSetAttribute("TargetList", BaseObject.NO_LOCK);
			else if (ideasBore != null)
			{
				// Only a wellbore supplies a well, so targets read from a field carry no uidWell
				// and report nameWell as "unknown".
				well = ideasBore.getPointerAttribute("Well", BaseObject.NO_LOCK);
				BaseObject path = ideasBore.getPointerAttribute(
						"CurrentWellpath", BaseObject.NO_LOCK);
				if (path != null)
					targets = path.getSetAttribute("WellpathTarget", BaseObject.NO_LOCK);
			}

			// A null or empty target list adds nothing to the result rather than an empty
			// "targets" element.
			if (targets != null && targets.size() > 0)
			{
				WITSMLDocumentPart targetsPart = null;
				HashMap values = new HashMap();
				String refWell = null;
				String refBore = null;
				String nameWell = null;
				String nameBore = null;
				String azi = null;
				String horizCoordType = null;
				String horizCoordUnit = null;

				IdeasWITSMLEngine engine = (IdeasWITSMLEngine) this.engine;
				IdeasSession session = ((IdeasConnector) this.engine
						.getSourceRepositoryConnector()).getIdeasSession();

				PositionProvider coords = null;
				// Without a PositionProvider session no aziRef or coordinate type is produced and
				// the grid unit falls back to "m".
				if (session instanceof PositionProvider)
					coords = (PositionProvider) session;

				/* Get the well of the bore */
				if (well != null)
				{
					refWell = Long.toString(well.getKey());
					nameWell = well.getName();
				}

				/* If this is a bore, then get coordinate system info too */
				if (ideasBore != null)
				{
					refBore = Long.toString(ideasBore.getKey());
					nameBore = ideasBore.getName();

					if (coords != null)
					{
						/* Aziref code */
						azi = getAziRef(((Integer) coords
								.objectDetermineCoordinateValue(ideasBore
										.getKey(), 8))
								.intValue());

						horizCoordType = coords
								.objectDetermineCoordinateStringValue(ideasBore
										.getKey(), 6);

						horizCoordUnit = engine
								.lookupGridUnitString(coords
										.objectDetermineCoordinateUnitSystem(ideasBore
												.getKey()));
					}
				}
				else if (ideasField != null && coords != null)
				{
					/* Aziref code */
					azi = getAziRef(((Integer) coords
							.objectDetermineCoordinateValue(ideasField.getKey(),
									8))
							.intValue());

					horizCoordType = coords
							.objectDetermineCoordinateStringValue(ideasField
									.getKey(), 6);

					horizCoordUnit = engine.lookupGridUnitString(coords
							.objectDetermineCoordinateUnitSystem(ideasField
									.getKey()));
				}

				// This unit is used as the uom of easting and northing in makeLocation.
				if (horizCoordUnit == null)
					horizCoordUnit = "m";

				if (nameWell == null)
					nameWell = "unknown";

				if (nameBore == null)
					nameBore = "unknown";

				/*
				 * Now loop through all targets and convert them
				 */
				for (Iterator ti = targets.iterator(); ti.hasNext();)
				{
					BaseObject targetObj = (BaseObject) ti.next();

					/*
					 * Check type and get target
					 */
					TargetObject ideasTarget = null;
					if (targetObj instanceof TargetObject)
						ideasTarget = (TargetObject) targetObj;
					else if (targetObj.getType().equals("wellpathTargetAssoc"))
					{
						// An association is followed to its Target; if that pointer is empty, open
						// below throws and the error is wrapped as a conversion failure.
						ideasTarget = (TargetObject) targetObj.getPointerAttribute(
								"Target", BaseObject.NO_LOCK);
					}
					else
						throw new MappingEngineException(
								"Unknown target object: "
										+ targetObj.getType());

					/*
					 * Open the target
					 */
					ideasTarget.open(false);

					/*
					 * Build up a target part
					 */
					WITSMLDocumentPart targetPart = new WITSMLDocumentPart(
							"target");

					/* Deal with links if they exist */
					if (refWell != null)
						targetPart.setAttribute("uidWell", refWell);

					if (refBore != null)
						targetPart.setAttribute("uidWellbore", refBore);

					// 1.2.0 uses uidTarget and nameTarget; the other versions use uid and name.
					targetPart.setAttribute(is120 ? "uidTarget" : "uid", Long
							.toString(ideasTarget.getKey()));

					/* Names are important */
					targetPart.addPart(new WITSMLDocumentPart("nameWell",
							nameWell));

					targetPart.addPart(new WITSMLDocumentPart("nameWellbore",
							nameBore));

					targetPart.addPart(new WITSMLDocumentPart(is120 ? "nameTarget" : "name",
							ideasTarget.getName()));

					/*
					 * Add in the center point, which is fairly easy
					 */
					targetPart.addPart(new WITSMLDocumentPart("dispNsCenter",
							Double.toString(ideasTarget.getNorthing()))
							.setAttribute("uom", "m"));

					targetPart.addPart(new WITSMLDocumentPart("dispEwCenter",
							Double.toString(ideasTarget.getEasting()))
							.setAttribute("uom", "m"));

					targetPart.addPart(new WITSMLDocumentPart("tvd",
							Double.toString(ideasTarget.getLocalElevation()))
							.setAttribute("uom", "m"));

					/*
					 * Read the attributes for the target
					 */
					values.clear();
					// values is reused for every target, so it is cleared and given the keys to
					// read again each time.
					values.put("ShapeOffsetX", null);
					values.put("ShapeOffsetY", null);
					values.put("ShapeOffsetZ", null);
					values.put("Thickness", null);
					values.put("UpVectorDir", null);
					values.put("UpVectorInc", null);
					values.put("Rotation", null);
					values.put("Shape", null);
					values.put("Note", null);
					values.put("Made", null);
					values.put("Dim1", null);
					values.put("Dim2", null);
					values.put("Orientation", null);
					ideasTarget.getAttributes(values, BaseObject.NO_LOCK);

					Double x = (Double) values.get("ShapeOffsetX");
					Double y = (Double) values.get("ShapeOffsetY");
					Double z = (Double) values.get("ShapeOffsetZ");
					// t is half the Thickness. A missing Thickness throws on unboxing and surfaces
					// as "Failed to convert targets".
					Double t = ((Double) values.get("Thickness")).doubleValue() / 2.0;
					Double dir = (Double) values.get("UpVectorDir");
					Double inc = (Double) values.get("UpVectorInc");
					Double rot = (Double) values.get("Rotation");
					Integer type = (Integer) values.get("Shape");
					String note = (String) values.get("Note");
					Date made = (Date) values.get("Made");
					Double dim1 = (Double) values.get("Dim1");
					Double dim2 = (Double) values.get("Dim2");
					Integer flags = (Integer) values.get("Orientation");

					/*
					 * Offset x & y make up dipsNsOffset and dispEwOffset
					 */
					targetPart.addPart(new WITSMLDocumentPart("dispNsOffset", y
							.toString()).setAttribute("uom", "m"));

					targetPart.addPart(new WITSMLDocumentPart("dispEwOffset", x
							.toString()).setAttribute("uom", "m"));

					/*
					 * Thickness is put at a somewhat arbitrary place in
					 * WITSML. We first want to get the thickness at the top and
					 * bottom
					 */
					double thickAbove = 0;
					double thickBelow = 0;
					// A z within 1e-10 of zero counts as no offset, and the whole half-thickness
					// goes to one side, chosen by bit 0x2 of Orientation; with Thickness 10 (t =
					// 5), a set bit gives thickAbove 5 and thickBelow 0.
					if (GeomlibMath.eZERO(z, 1.0e-10))
					{
						/*
						 * Offset is zero
						 */
						if ((flags.intValue() & 0x2) != 0)
						{
							thickAbove = t;
						}
						else
						{
							thickBelow = t;
						}
					}
					else
					{
						/*
						 * Otherwise, Z is above the middle. That is, z>0 means
						 * that it sticks up above the top
						 */
						if ((flags.intValue() & 0x2) != 0)
						{
							/* Upright. Z means a larger thickness */
							thickAbove = t + z; /* Radius of target + Z=middle */
							// Worked numbers: t = 5 and z = 1 give thickAbove 6 and thickBelow 4
							// here, the same as in the inverted branch.
							thickBelow = t - z;
						}
						else
						{
							/* Inverted. Z means a smaller bottom */
							thickAbove = t + z;
							thickBelow = t - z; /* Radius - Z=Middle */
						}
					}

					/* Apply it */
					targetPart.addPart(new WITSMLDocumentPart("thickAbove",
							Double.toString(thickAbove)).setAttribute("uom",
							"m"));

					targetPart.addPart(new WITSMLDocumentPart("thickBelow",
							Double.toString(thickBelow)).setAttribute("uom",
							"m"));

					/*
					 * Rotations are easy. Dir & inc go to strike and dip
					 */
					if ((flags.intValue() & 0x1) == 1)
					{
						/*
						 * Anti-clockwise. We need to mirror, so this adds 45
						 * degrees onto the azimuth
						 */
						dir = new Double(dir.doubleValue() + Math.PI / 4.0);
					}

					targetPart.addPart(new WITSMLDocumentPart("dip", inc
							.toString()).setAttribute("uom", "rad"));

					targetPart.addPart(new WITSMLDocumentPart("strike",
							dir.toString()).setAttribute("uom", "rad"));

					targetPart.addPart(new WITSMLDocumentPart("rotation", rot
							.toString()).setAttribute("uom", "rad"));

					/*
					 * Determine WITSML shape
					 */
					String shape = null;
					boolean threeD = false;
					switch (type.intValue())
					{
						case 0:
							shape = "point";
							break;
						case 1:
							shape = "elliptical";
							/*
							 * Circle - Use a major/minor
							 */
							String point = dim1.toString();
							targetPart.addPart(new WITSMLDocumentPart(
									"lenMajorAxis", point).setAttribute("uom",
									"m"));
							targetPart.addPart(new WITSMLDocumentPart(
									"widMinorAxis", point).setAttribute("uom",
									"m"));
							break;
						case 2:
							shape = "rectangular";
							/*
							 * Rectangular. Omit the graphic rotation, and
							 * put major axis along x, minor along y
							 */
							Double major = new Double(dim1.doubleValue() / 2);
							// Both rectangle dimensions are halved before they are written.
							Double minor = new Double(dim2.doubleValue() / 2);
							targetPart.addPart(new WITSMLDocumentPart(
									"lenMajorAxis", minor.toString())
									.setAttribute("uom", "m"));
							targetPart.addPart(new WITSMLDocumentPart(
									"widMinorAxis", major.toString())
									.setAttribute("uom", "m"));
							break;
						case 3:
							shape = "rectangular";
							/*
							 * Line is a really funny case - doesn't look right
							 * in WITSML
							 */
							major = dim1;
							minor = new Double(dim1.doubleValue() / 2);

							/*
							 * Shift up
							 */
							targetPart.addPart(new WITSMLDocumentPart(
									"lenMajorAxis", major.toString())
									.setAttribute("uom", "m"));
							targetPart.addPart(new WITSMLDocumentPart(
									"widMinorAxis", minor.toString())
									.setAttribute("uom", "m"));
							// The line shape moves the north-south offset up by half its length;
							// dim1 = 10 and y = 2 give lenMajorAxis 10, widMinorAxis 5 and a
							// dispNsOffset rewritten from 2 to 7.
							y = new Double(y.doubleValue() + minor.doubleValue());
							targetPart.getPart("dispNsOffset").setTextdata(
									y.toString());
							break;
						case 4:
							shape = "3D volume";
							threeD = true;
							break;
						case 6:
							shape = "elliptical";
							targetPart.addPart(new WITSMLDocumentPart(
									"lenMajorAxis", dim1.toString())
									.setAttribute("uom", "m"));
							targetPart.addPart(new WITSMLDocumentPart(
									"widMinorAxis", dim2.toString())
									.setAttribute("uom", "m"));
							break;
						case 7:
							shape = "3D volume";
							threeD = true;
							break;
						default:
							shape = "unknown";
							break;
					}

					// Shape names above are the 1.3.1 names; for 1.2.0 they are mapped through
					// TypeMap, and an unmapped name takes the 1.2.0 default.
					if (is120)
					{
						String targetShape = TypeMap.getMapping(
							"TargetShape", "WITSML.120", "WITSML.131", shape);
						if (targetShape == null)
						{
							shape = TypeMap.getMappingDefault("TargetShape",
								"WITSML.120");
						} else shape = targetShape;
					}
					
					targetPart.addPart(new WITSMLDocumentPart("typeTargetScope",
							shape));

					/*
					 * Logmap models polygon targets as a sequence of 3D
					 * lines/arcs, with no z-offset and one target. WITSML model
					 * uses arcs of 2D shapes, where each section can have its
					 * own upper and lower surface. This mapping gives you an
					 * irregular 3D volume, but then again, WITSML isn't well
					 * suited for arbitrary shapes
					 * 
					 * Of course, we need that each BoundaryPoint is attached
					 * first to the surface, then to a target section
					 */
					boolean emitAziRef = true;
					if (threeD)
					{
						/*
						 * Create a set of target sections, based on the
						 * boundary points
						 */
						Collection list = ideasTarget.getBoundaryPointList();

						/*
						 * Flatten to a sorted list
						 */
						TreeSet sorted = new TreeSet(
								new Comparator()
								{
									// TreeSet drops any element whose compare returns 0, so points
									// with equal or unreadable SequenceNumber fall back to hash
									// codes to keep distinct points in the set.
									public int compare(Object o1, Object o2)
									{
										int dn = 0;
										try
										{
											Integer s1 = ((TargetBoundaryPoint) o1)
													.getIntegerAttribute("SequenceNumber");
											Integer s2 = ((TargetBoundaryPoint) o2)
													.getIntegerAttribute("SequenceNumber");
											dn = s1.intValue() - s2.intValue();
										}
										catch (Exception xe)
										{
										}

										/* If this fails, then just sort by hash code */
										if (dn == 0)
											dn = o1.hashCode() - o2.hashCode();
										return dn;
									}
								});
						sorted.addAll(list);

						/*
						 * Now the state machine for creating a target
						 */
						TargetBoundaryPoint oldPoint = null;
						double xold = 0d;
						double yold = 0d;
						// Sections are numbered from 1. With N boundary points the loop writes N-1
						// line sections and the closing step adds one more, so N points give N
						// sections; a single point gives one closing section of length 0 and
						// azimuth atan2(0,0) = 0.
						int section = 1;
						for (Iterator bi = sorted.iterator(); bi.hasNext();)
						{
							TargetBoundaryPoint target_bp = (TargetBoundaryPoint) bi
									.next();
							target_bp.open(false);

							double xnew = target_bp.getX();
							double ynew = target_bp.getY();
							// The boxed values go to makeLocation, which skips any null pair; xnew
							// and ynew above already require X and Y to be present.
							Double vxf = target_bp.getX();
							Double vyf = target_bp.getY();
							Double vnf = target_bp.getNorth();
							Double vef = target_bp.getEast();
							Double vlatf = target_bp.getLatitude();
							Double vlonf = target_bp.getLongitude();

							// The first point in sequence order writes no section; it only sets
							// the section origin, the aziRef and the location of the target
							// itself.
							if (oldPoint == null)
							{
								/*
								 * First time round, just set the originating
								 * point of the sections
								 */
								targetPart.addPart(new WITSMLDocumentPart(
										"dispNsSectOrig", vyf.toString())
										.setAttribute("uom", "m"));

								targetPart.addPart(new WITSMLDocumentPart(
										"dispEwSectOrig", vxf.toString())
										.setAttribute("uom", "m"));

								/*
								 * Put in location if position info available
								 */
								if (azi != null)
									targetPart.addPart(new WITSMLDocumentPart(
											"aziRef", azi));

								makeLocation(targetPart, horizCoordType,
										horizCoordUnit, vxf, vyf, vlatf, vlonf,
										vnf, vef);

								// oldPoint is assigned only here, so it stays the first point and
								// the closing section runs from the last point back to it.
								oldPoint = target_bp;
								// aziRef is written here at most once; otherwise it is added after
								// the shape data further down.
								emitAziRef = false;
								xold = xnew;
								yold = ynew;
								continue;
							}

							/*
							 * Now, create a line target section. For the moment,
							 * we will use an identical thickness above/below
							 * for all sections and ignore arcs
							 */
							StringBuffer sbi = new StringBuffer();
							sbi.append("Sequence: ");
							sbi.append(target_bp
									.getIntegerAttribute("SequenceNumber"));
							System.out.println(sbi);

							double len = lineDistance(xold, yold, xnew, ynew);
							double azim = lineAngle(xold, yold, xnew, ynew);
							WITSMLDocumentPart sect = makeTargetSection(
									targetPart, section, new Double(len),
									new Double(azim), false, thickAbove,
									thickBelow);

							/*
							 * Add in position if provided
							 */
							makeLocation(sect, horizCoordType, horizCoordUnit,
									vxf, vyf, vlatf, vlonf, vnf, vef);

							/*
							 * Finally, set down the old value and create the
							 * next possible arc
							 */
							xold = xnew;
							yold = ynew;
							section++;
						}

						/*
						 * Finally finish off by joining last to first
						 */
						if (oldPoint != null)
						{
							StringBuffer sbi = new StringBuffer();
							sbi.append("Sequence: ");
							sbi.append(oldPoint
									.getIntegerAttribute("SequenceNumber"));
							System.out.println(sbi);

							Double vxf = oldPoint.getX();
							Double vyf = oldPoint.getY();
							Double vnf = oldPoint.getNorth();
							Double vef = oldPoint.getEast();
							Double vlatf = oldPoint.getLatitude();
							Double vlonf = oldPoint.getLongitude();

							double xnew = vxf.doubleValue();
							double ynew = vyf.doubleValue();

							double len = lineDistance(xold, yold, xnew, ynew);
							double azim = lineAngle(xold, yold, xnew, ynew);
							WITSMLDocumentPart sect = makeTargetSection(
									targetPart, section, new Double(len),
									new Double(azim), false, thickAbove,
									thickBelow);

							/*
							 * Add in position if provided
							 */
							makeLocation(sect, horizCoordType, horizCoordUnit,
									vxf, vyf, vlatf, vlonf, vnf, vef);

						}
					}

					// For non-3D shapes, or a 3D shape with no boundary points, aziRef is emitted
					// here instead.
					if (azi != null && emitAziRef)
					{
						targetPart.addPart(new WITSMLDocumentPart("aziRef", azi));
					}

					/*
					 * Now, the common info - anything else I can find from it
					 * anyway
					 */
					WITSMLDocumentPart common = new WITSMLDocumentPart(
							"commonData");

					common.addPart(new WITSMLDocumentPart("dTimLastChange",
							WITSMLTools.getWITSMLDate(made)));

					/* Comments */
					if (note != null && note.length() > 0)
						common.addPart(new WITSMLDocumentPart("comments", note));

					targetPart.addPart(common);

					/*
					 * Finally, put the target in its place
					 */
					if (targetsPart == null)
						targetsPart = new WITSMLDocumentPart("targets");

					targetsPart.addPart(targetPart);
				}

				/*
				 * Finish off
				 */
				if (targetsPart != null)
					target.add(targetsPart);
			}
		}
		catch (MappingEngineException xe)
		{
			// Rethrown as is so messages such as "Unknown target object" are not wrapped again
			// below.
			throw xe;
		}
		catch (Exception xe)
		{
			throw new MappingEngineException("Failed to convert targets", xe);
		}
	}

	/**
	 * Adds a numbered section to targetPart and returns it so the caller can attach locations; any
	 * failure is reported as a MappingEngineException.
	 */
	private WITSMLDocumentPart makeTargetSection(WITSMLDocumentPart targetPart,
			int id, Double lenRadius, Double angleArc, boolean flip,
			Double thickAbove, Double thickBelow)
			throws MappingEngineException
	{
		try
		{
			WITSMLDocumentPart part = new WITSMLDocumentPart("targetSection");

			part.addPart(new WITSMLDocumentPart("sectNumber", Integer
					.toString(id)));

			// Section 3 gets uid "targetSection#3", unique within one target because callers
			// number sections sequentially.
			part.setAttribute("uid", "targetSection#" + id);

			// flip selects an arc section; the callers here always pass false, so only line
			// sections are written.
			if (flip)
				part.addPart(new WITSMLDocumentPart("typeTargetSectionScope", is120 ? "Arc" : "arc"));
			else
				part.addPart(new WITSMLDocumentPart("typeTargetSectionScope", is120 ? "Line" : "line"));

			part.addPart(new WITSMLDocumentPart("lenRadius", lenRadius
					.toString()).setAttribute("uom", "m"));

			part.addPart(new WITSMLDocumentPart("angleArc", angleArc.toString())
					.setAttribute("uom", "rad"));

			// Thickness is omitted when null; the callers here pass boxed doubles, so both are
			// always written.
			if (thickAbove != null)
			{
				part.addPart(new WITSMLDocumentPart("thickAbove", thickAbove
						.toString()).setAttribute("uom", "m"));
			}

			if (thickBelow != null)
			{
				part.addPart(new WITSMLDocumentPart("thickBelow", thickBelow
						.toString()).setAttribute("uom", "m"));
			}

			targetPart.addPart(part);
			return part;
		}
		catch (Exception xe)
		{
			throw new MappingEngineException("Failed to create target section",
					xe);
		}
	}

	/**
	 * Adds up to three location parts to parent: local x/y, latitude/longitude, and for 1.3.1 only
	 * easting/northing. Each is written only when both of its values are non-null.
	 */
	private final void makeLocation(WITSMLDocumentPart parent,
			String horizCoordType, String horizCoordUnit, Double vxf,
			Double vyf, Double vlatf, Double vlonf, Double vnf, Double vef)
			throws Exception
	{
		if (vxf != null && vyf != null)
		{
			WITSMLDocumentPart location = new WITSMLDocumentPart("location");

			/*
			 * Use local position if available
			 */
			if (is131 && horizCoordType != null)
				location.addPart(new WITSMLDocumentPart("wellCRS", "Field"));

			// 1.3.1 names local coordinates localX and localY; other versions use xCoord and
			// yCoord.
			location.addPart(new WITSMLDocumentPart(is131 ? "localX" : "xCoord", vxf
					.toString()).setAttribute("uom", "m"));

			location.addPart(new WITSMLDocumentPart(is131 ? "localY" : "yCoord", vyf
					.toString()).setAttribute("uom", "m"));

			// 1.2.0 states how each location was given via inputType.
			if (is120)
				location.addPart(new WITSMLDocumentPart("inputType", "Local"));

			parent.addPart(location);
		}

		/* Lat/lon */
		if (vlatf != null && vlonf != null)
		{
			WITSMLDocumentPart location = new WITSMLDocumentPart("location");

			if (is131 && horizCoordType != null)
				location.addPart(new WITSMLDocumentPart("wellCRS",
						horizCoordType));

			location.addPart(new WITSMLDocumentPart("latitude", vlatf
					.toString()).setAttribute("uom", "dega"));

			location.addPart(new WITSMLDocumentPart("longitude", vlonf
					.toString()).setAttribute("uom", "dega"));

			if (is120)
				location.addPart(new WITSMLDocumentPart("inputType", "Geographic"));

			parent.addPart(location);
		}

		/* North/east */
		if (vnf != null && vef != null && is131)
		{
			WITSMLDocumentPart location = new WITSMLDocumentPart("location");

			if (horizCoordType != null)
				location.addPart(new WITSMLDocumentPart("wellCRS",
						horizCoordType));

			location.addPart(new WITSMLDocumentPart("easting", vef.toString())
					.setAttribute("uom", horizCoordUnit));

			location.addPart(new WITSMLDocumentPart("northing", vnf.toString())
					.setAttribute("uom", horizCoordUnit));

			parent.addPart(location);
		}
	}

	/**
	 * Length of the line, given two points (x1, y1) and (x2, y2)
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return the distance between the points
	 */
	private double lineDistance(double x1, double y1, double x2, double y2)
	{
		// Plain 2D distance: (0,0) to (3,4) gives 5.
		return Math
				.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	/**
	 * Angle of the line, given two points
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return the angle in radians, measured from the y axis
	 */
	private double lineAngle(double x1, double y1, double x2, double y2)
	{
		// Arguments are (dx, dy), so 0 points along +y and angles grow toward +x: (0,0) to (0,1)
		// gives 0, (0,0) to (1,0) gives pi/2.
		return Math.atan2(x2 - x1, y2 - y1);
	}

	/**
	 * Code 0 maps to true north and 1 to grid north; 1.2.0 capitalises the names, and any other
	 * code gives "unknown".
	 */
	private final String getAziRef(int aziRef)
	{
		String key = null;
		switch (aziRef)
		{
			case 0:
				key = is120 ? "True north" : "true north";
				break;
			case 1:
				key = is120 ? "Grid north" : "grid north";
				break;
			default:
				key = "unknown";
				break;
		}
		return key;
	}
}
