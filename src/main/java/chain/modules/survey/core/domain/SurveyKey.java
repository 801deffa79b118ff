package chain.modules.survey.core.domain;

import chain.base.core.data.ChainKey;

/**
 * Key of a survey: the module's registration code and the survey id.
 */
public class SurveyKey extends ChainKey {

	public static final String MODULE_REG = "survey";

	public SurveyKey(Long surveyId) {
		super(MODULE_REG, surveyId);
	}
}
