/*
 * Converts non-definitive surveys with the survey conversion it inherits, changing only the
 * business object name it is registered under.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

public final class NonDefSurveyConverter extends SurveyConverter {
    private static final String BO_NON_DEF_SURVEY = "Non-Definitive Surveys";

    //-----------------------------------------------------------------
    // Overrides of SurveyConverter methods.
    //-----------------------------------------------------------------
    @Override
    public String getBusinessObjectName() {
        return BO_NON_DEF_SURVEY;
    }

}
