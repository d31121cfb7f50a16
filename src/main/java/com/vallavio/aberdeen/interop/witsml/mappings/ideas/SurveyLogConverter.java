/*
 * Converts a survey log object into a WITSML trajectory tree: a "trajectorys" part wrapping one
 * "trajectory" header and one "trajectoryStation" child per survey station. For a non-file sink,
 * the well and wellbore uids come from the context part's attributes. For a file sink, names, uids
 * and azimuth reference are read from the log's wellbore and its well. One pass over the stations
 * builds each station part and tracks the depth range and the first and last dates for the header.
 * The inherited is131 and is120 flags choose some element and attribute names.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasSurveyLogObject;
import com.vallavio.aberdeen.interop.ideas.sdk.SurveyStation;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class SurveyLogConverter extends IdeasWITSMLConverter
{
    /**
     * Returns a list holding exactly one part on success, and otherwise throws a
     * MappingEngineException.
     */
    public Collection convertObject(Object object, Object context_obj)
            throws MappingEngineException
    {
        super.convertObject(object, context_obj);
        
        ArrayList<WITSMLDocumentPart> result = new ArrayList<WITSMLDocumentPart>();
        
        // The cast sits outside the try below, so a sink whose connection data is not
        // WITSMLConnectionData fails with a ClassCastException rather than a
        // MappingEngineException.
        boolean isFile = ((WITSMLConnectionData)getMappingEngine().
                getSinkRepositoryConnector().getConnectionData()).isFile();
        
        // In file mode the context object is never read, so it may be of any type or null.
        if((!(context_obj instanceof WITSMLDocumentPart)) && (! isFile)){
            throw new MappingEngineException("Context object must be WITSMLDomObject");
        }
        
        // These stay empty in file mode if the wellbore lookup below fails before setting them.
        String wellName = "";
        String wellboreName = "";
        String uidWell = "";
        String uidWellbore = "";
        
        if(! isFile){
            WITSMLDocumentPart context = (WITSMLDocumentPart)context_obj;
            uidWell = context.getAttribute("uidWell");
            uidWellbore = context.getAttribute("uidWellbore");
        }
        
        ArrayList<WITSMLDocumentPart> stations = new ArrayList<WITSMLDocumentPart>();
        IdeasSurveyLogObject survey_log = (IdeasSurveyLogObject)object;
        survey_log.open(false);
        
        // Stays null outside file mode, so aziRef is then written with a null value.
        String azRef = null;
        
        if(isFile){
        
            // An IdeasException from any step ends the lookup, and fields set before it keep their
            // new values.
            try{
            	WellboreObject well_bore = (WellboreObject)survey_log.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
                well_bore.open(false);
                
                wellboreName = well_bore.getStringAttribute("Name");
                uidWellbore = IdeasKey.keyToString(well_bore.getKey());
                
                // Any alignment other than 0 or 1 yields an empty azimuth reference.
                int aligment = well_bore.getGridAlignment();
                
                // 1 = grid north, 0 = true north
                if(aligment == 1){
                	azRef = "Grid north";
                }
                else if(aligment == 0){
                	azRef = "True north";
                }
                else{
                	azRef = "";
                }
                
                BaseObject well = well_bore.getPointerAttribute("Well", BaseObject.NO_LOCK);
                wellName = well.getStringAttribute("Name");
                uidWell = IdeasKey.keyToString(well.getKey());
            }
            catch(IdeasException e){
            	
            }
        }
        
        Collection st = survey_log.getStations();
        
        // A null or empty station list is rejected before any part is built.
        if((st == null) || (st.size() == 0)){
            throw new MappingEngineException("This Survey log contains no data");
        }
        
        // NaN marks "not yet set", so the first station's depth seeds both bounds.
        double md_max = Double.NaN;
        double md_min = Double.NaN;
        
        String start_date = null;
        String end_date = null;
        
        String uidSurvey = IdeasKey.keyToString(survey_log.getKey());
        
        // Any exception thrown while building is reported as a MappingEngineException.
        try{
	        Iterator it = st.iterator();
	        int index = 0;
	        // Used only to recognise the last station when its date is taken as the end date.
	        int count = st.size();
	        while(it.hasNext()){
	        
	            WITSMLDocumentPart station = new WITSMLDocumentPart(
	                    "trajectoryStation");
	            
	            SurveyStation cur_st = (SurveyStation)it.next();
	            double _md = cur_st.getStationMD();
	            
	            WITSMLDocumentPart s_md = new WITSMLDocumentPart("md", String.valueOf(_md));
	            s_md.setAttribute("uom", "m");
	            station.addPart(s_md);
	            
	            WITSMLDocumentPart s_inc = new WITSMLDocumentPart("incl", String.valueOf(cur_st.getStationInc()));
	            s_inc.setAttribute("uom", "dega");
	            station.addPart(s_inc);
	            
	            WITSMLDocumentPart s_az = new WITSMLDocumentPart("azi", String.valueOf(cur_st.getStationAzi()));
	            s_az.setAttribute("uom", "dega");
	            station.addPart(s_az);
	            
	            // For stations at 100, 250 and 180 m, the first seeds both bounds at 100, the
	            // second raises the max to 250, and the third changes neither, giving min 100 and
	            // max 250.
	            if(Double.isNaN(md_max) || Double.isNaN(md_min)){
	                md_max = md_min = _md;
	            }
	            else{
	                if(_md > md_max) md_max = _md;
	                if(_md < md_min) md_min = _md;
	            }
	            
	            Date d = cur_st.getStationDate();
	            // With a single station, index 0 is also count - 1, but the else-if means only
	            // start_date is set and end_date stays null. A null date throws here and is
	            // rethrown below.
	            if(index == 0){
	                start_date = d.toString();
	            }
	            else if(index == count - 1){
	                end_date = d.toString();
	            }
	            station.addPart(
	                    new WITSMLDocumentPart(
	                            "dTimStn", 
	                            d.toString()));
	            
	            station.setAttribute("uidWell", uidWell);
	            station.setAttribute("uidWellbore", uidWellbore);
	            station.setAttribute(((is131)?"uidTrajectory":"uidTraj"), uidSurvey);
	            // The station uid is the log's toString followed by its position, as in "<log>_0",
	            // "<log>_1".
	            station.setAttribute("uidTrajStn", survey_log.toString() + "_" + index);
	            station.setAttribute("uidSource", "Sysdrill IDEAS server");
	            station.addPart(new WITSMLDocumentPart("typeTrajStation", "Unknown"));
	
	            stations.add(station);
	            index++;
	        }
	        
	        WITSMLDocumentPart survey = new WITSMLDocumentPart("trajectory");
	        WITSMLDocumentPart surveys = new WITSMLDocumentPart("trajectorys");
	        surveys.addPart(survey);
	        survey.addPart(new WITSMLDocumentPart("nameWell", wellName));
	        survey.addPart(new WITSMLDocumentPart("nameWellbore", wellboreName));
	        // The name element is "name" when is131 is set and "nameTraj" otherwise, matching the
	        // uid attribute choice below.
	        survey.addPart(new WITSMLDocumentPart(((is131)?"name":"nameTraj"), survey_log.getName()));
	        survey.addPart(new WITSMLDocumentPart("dTimTrajStart", start_date));
	        survey.addPart(new WITSMLDocumentPart("dTimTrajEnd", end_date));
	        
	        survey.setAttribute("uidWell", uidWell);
	        survey.setAttribute("uidWellbore", uidWellbore);
	        survey.setAttribute(((is131)?"uid":"uidTraj"), uidSurvey);
	        
	        // The header gets uidSource only when is120 is set, while every station always gets
	        // one.
	        if(is120){
	            survey.setAttribute("uidSource", "Sysdrill IDEAS Server");
	        }
	        
	        WITSMLDocumentPart md = new WITSMLDocumentPart("mdMn", String.valueOf(md_min));
	        md.setAttribute("uom", "m");
	        survey.addPart(md);
	        md = new WITSMLDocumentPart("mdMx", String.valueOf(md_max));
	        md.setAttribute("uom", "m");
	        survey.addPart(md);
	        survey.addPart(new WITSMLDocumentPart("aziRef", azRef));
	        // Station parts are appended after all header fields, including mdMn, mdMx and aziRef.
	        survey.addParts("trajectoryStation", stations);
	        result.add(surveys);
        }
        catch(Exception e){
        	// Only the exception's string form is kept in the message, and the original exception
        	// is not attached as a cause.
        	throw new MappingEngineException("Failed to convert survey log: " + e);
        }
        
        return result;
    }
}
