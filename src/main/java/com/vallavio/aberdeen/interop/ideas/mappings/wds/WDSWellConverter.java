package com.vallavio.aberdeen.interop.ideas.mappings.wds;

import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.KeyInfo;
import com.vallavio.LOG.KeyType;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSessionFactory;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSConstants;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSPns3Repository;
import com.vallavio.aberdeen.interop.wds.WDSRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class WDSWellConverter extends ObjectConverter
{
    public boolean canConvertObject(Object source, Object sink)
    {
        // we can only convert WDS well objects
        WDSDataItem wellItem = (WDSDataItem)source;
        // Only data type 2 is accepted, and the sink is not checked here.
        if (wellItem.getDataType() != WDSDataItem.WELL)
        {
            return false;
        }
        return true;
    }

    public Collection convertObject(Object source, Object sink)
        throws MappingEngineException
    {
        String errorMsg = null;

        // retrieve the well
        WDSDataItem wellItem = (WDSDataItem)source;
        WDSIDEASEngine engine = (WDSIDEASEngine)getMappingEngine();
        WDSConnector sourceConnector = (WDSConnector)engine.getSourceRepositoryConnector();
        WDSRepository repository = sourceConnector.getRepository();

        IdeasSession session = null;
        Collection wellboreCollection = null;


        // determine the ideas session to use. If the sink is a base object
        // that belongs to a session, use that session. Else create a new
        // embedded session.
        if (sink != null && sink instanceof BaseObject)
        {
            // Reusing the sink's session keeps the wellbore in the same session as the object
            // being mapped onto.
            session = ((BaseObject)sink).getSession();
        }
        else
        {
            // A failure to create the embedded session is swallowed here and reported below as a
            // null session.
            try
            {
                // Try to open an embedded IDEAS session
                session = IdeasSessionFactory.createSession(null, null, "embed");
            }
            catch (Exception e1)
            {
                // ignore, we will get a null session
            }
        }

        if (session == null)
        {
            errorMsg = "Failed to obtain an IDEAS session";
            throw new MappingEngineException(errorMsg);
        }

        // create the wellbore
        try
        {
            WellboreObject wellboreObject = (WellboreObject)BaseObject.newInstance(session, "wellbore");
            wellboreObject.open(true);

            // The entity type object is built from the session's cooked key for
            // facilityType_WellboreKey.
            BaseObject entityType = BaseObject.newInstance(session,
                ((IdeasKeyProvider)session).getCookedKey("facilityType_WellboreKey"));
            HashMap attrValues = new HashMap();
            attrValues.put("Name", wellItem.getWellName());
            attrValues.put("EntityType", entityType);

            // Try to get a unique well ID
            String id = getStringConstant(repository, wellItem.getProjName(),
                wellItem.getWellName(), "UNIQUE_WELL_ID");
            // OfficialName is set only when the header holds a text constant. Otherwise the
            // wellbore is created without it.
            if (id != null)
            {
                attrValues.put("OfficialName", id);
            }


            // apply the attributes to the wellbore
            wellboreObject.setAttributes(attrValues);

            // return the wellbore in the collection
            wellboreCollection = new Vector(1);
            wellboreCollection.add(wellboreObject);
        }
        catch (Exception ex1)
        {
            errorMsg = "Failed to convert well";
            throw new MappingEngineException(errorMsg, ex1);
        }

        return wellboreCollection;
    }

    /**
     * Retrieves a string constant from the WDS server. Returns <code>null</code>
     * if the constant was not found or is not a string.
     *
     * @param repository the WDS repository to query.
     * @param project the project to open a session on.
     * @param well the well the constant belongs to.
     * @param constantName the name of the constant in the well header.
     * @return the constant or <code>null</code>.
     */
    private String getStringConstant(WDSRepository repository, String project,
        String well, String constantName)
    {
        // A repository of another type throws a ClassCastException here. convertObject catches it
        // and reports "Failed to convert well".
        WDSPns3Repository rep = (WDSPns3Repository)repository;
        KeyInfo completeKey = new KeyInfo();
        ConstantData constant = null;

        completeKey.type = KeyType.KeyConstant;
        completeKey.well = well;
        completeKey.set = "WELL_HEADER";
        completeKey.name = constantName;
        completeKey.event = 0;
        completeKey.interval = "";
        completeKey.dtm = (int)(System.currentTimeMillis() / 1000);
        int sid=-1; // session id
        try
        {
            // create a new session
            sid = rep.openSession(project);

            // query for the key
            completeKey.sid = sid;
            constant = rep.getWdsServer().queryConstant(completeKey);

            // release the session
            rep.closeSession(sid);
            // Resetting sid after a successful close stops the finally block from closing the
            // session twice. If the query throws, the finally block closes it. If openSession
            // throws, sid stays -1 and nothing is closed.
            sid = -1;
        }
        catch (Exception e)
        {
            // Any failure leaves constant null, so the method returns null instead of throwing.
            e.printStackTrace();
        }
        finally
        {
            if (sid != -1)
            {
                rep.closeSession(sid);
            }
        }

        // type 1 is a text constant
        if (constant == null || constant.type != 1 || constant.value == null)
        {
            return null;
        }

        // convert the value to a string
        return WDSConstants.getString(constant.value);
    }
}
