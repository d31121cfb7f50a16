package com.vallavio.aberdeen.interop.wds.pns;

/**
 * Description of a single server of a study, independent of a particular
 * data store version or a storage host.
 */
public class PnsServerData {
    /*
     * Known <em>data_model_name</em> values identifying the kind of server.
     */
    public static final String DATA_MODEL_GEODEPETH_SURVEY      = "PGSurvey";

    public static final String DATA_MODEL_GEODEPETH_HDS         = "PGDBhds";

    public static final String DATA_MODEL_FILE_MANAGER          = "PGDBFileManager";

    public static final String DATA_MODEL_WELL                  = "GLDBWell";

    public static final String DATA_MODEL_CORSER_SEISMIC        = "CorSerSeismic";

    public static final String DATA_MODEL_CORSER_PICKS          = "CorSerPicking";

    public static final String DATA_MODEL_CORSER_WELL           = "CorSerWell";

    public static final String DATA_MODEL_PG_EPOS               = "PGDBProject";

    public static final String DATA_MODEL_ULS                   = "ULA";

    public static final String DATA_MODEL_CSS                   = "PGDBcss";

    /** The comment (description) of the server. */
    protected String comment = null;

    /** The data model name of the server. */
    protected String data_model_name = null;

    /** The revision of the server's data model. */
    protected String data_model_version = null;

    /** The feature of the server. */
    protected String feature = null;

    /** The dataset of the server. */
    protected String dataset = null;

    /** The runtime parameters of the server. */
    protected Object runtime_params = null;

    /** The startup parameters of the server. */
    protected Object startup_params = null;

    /**
     * Gets the comment or description field which describes the overall server
     * configuration.
     *
     * @return The comment string suitable for display.
     */
    public String getComment () {
        return comment;
    }

    /**
     * Sets the comment or description field which describes the overall server
     * configuration.
     *
     * @param text The description of the server.
     */
    public void setComment (String text) {
        comment = text;
    }

    /**
     * Gets the <strong>data model</strong> of a repository server.
     *
     * @return The name of the data model.
     */
    public String getDataModelName () {
        return data_model_name;
    }

    /**
     * Sets the <strong>data model</strong> of a repository server.
     *
     * @param text The name of the data model.
     */
    public void setDataModelName (String text) {
        data_model_name = text;
    }

    /**
     * Gets the <strong>data model revision</strong> of a repository server.
     *
     * @return The revision of the data model.
     */
    public String getDataModelVersion () {
        return data_model_version;
    }

    /**
     * Sets the <strong>data model revision</strong> of a repository server.
     *
     * @param text The revision of the data model.
     */
    public void setDataModelVersion (String text) {
        data_model_version = text;
    }

    /**
     * Gets the <strong>feature</strong> of a repository server.
     *
     * @return The feature name.
     */
    public String getFeature () {
        return feature;
    }

    /**
     * Sets the <strong>feature</strong> of a repository server.
     *
     * @param text The feature name.
     */
    public void setFeature (String text) {
        feature = text;
    }

    /**
     * Gets the <strong>dataset</strong> of a repository server.
     *
     * @return The dataset name.
     */
    public String getDataset () {
        return dataset;
    }

    /**
     * Sets the <strong>dataset</strong> of a repository server.
     *
     * @param text The dataset name.
     */
    public void setDataset (String text) {
        dataset = text;
    }

    /**
     * Gets a readable version of this server data for lists and
     * simple displays.
     *
     * @return model[space]version[space]comment, model[space]version,
     *         or the default representation.
     */
    public String toString () {
        // The comment is shown only when model and version are both set. A record with only a
        // comment falls back to the default representation.
        if ((data_model_name != null) && (data_model_version != null) && (comment != null)) {
            return data_model_name + " " + data_model_version + " " + comment;
        } else if ((data_model_name != null) && (data_model_version != null)) {
            return data_model_name + " " + data_model_version;
        } else {
            return super.toString();
        }
    }

    /**
     * Gets the server runtime parameters.
     *
     * @return The PNS-specific runtime parameters object.
     */
    public Object getRuntimeParams () {
        return runtime_params;
    }

    /**
     * Sets the server runtime parameters.
     *
     * @param params The PNS-specific runtime parameters object.
     */
    public void setRuntimeParams (Object params) {
        runtime_params = params;
    }

    /**
     * Gets the server startup parameters.
     *
     * @return The PNS-specific startup parameters object.
     */
    public Object getStartupParams () {
        return startup_params;
    }

    /**
     * Sets the server startup parameters.
     *
     * @param params The PNS-specific startup parameters object.
     */
    public void setStartupParams (Object params) {
        startup_params = params;
    }

    /**
     * Compares server data to see if they describe the same installation.
     * Comment and parameters are not considered.
     *
     * @param obj The PnsServerData to compare with.
     *
     * @return true if all fields set on both sides are equal, ignoring case.
     */
    public boolean equals (Object obj) {
        // A field that is null on either side acts as a wildcard, so equality is not transitive.
        // For example, a record with model X equals one with no model, which also equals a record
        // with model Y, yet X and Y differ. A record with all four fields null equals every
        // PnsServerData.
        if (obj instanceof PnsServerData) {
            PnsServerData asi = (PnsServerData)obj;

            if ((asi.data_model_name != null) && (data_model_name != null)) {
                if (!asi.data_model_name.equalsIgnoreCase(data_model_name)) {
                    return false;
                }
            }
            if ((asi.data_model_version != null) && (data_model_version != null)) {
                if (!asi.data_model_version.equalsIgnoreCase(data_model_version)) {
                    return false;
                }
            }
            if ((asi.dataset != null) && (dataset != null)) {
                if (!asi.dataset.equalsIgnoreCase(dataset)) {
                    return false;
                }
            }
            if ((asi.feature != null) && (feature != null)) {
                if (!asi.feature.equalsIgnoreCase(feature)) {
                    return false;
                }
            }

            // No field set on both sides differs
            return true;
        }

        // Any other type falls back to identity comparison.
        return super.equals(obj);
    }
}
