/*
 * Persistence calls for survey types, with separate insert variants and a filter-based delete for
 * type infos, plus insert and update of a type's configuration.
 */
package chain.modules.survey.mod.dao;

import chain.modules.survey.core.domain.SurveyType;
import chain.modules.survey.core.domain.TypeConfig;
import chain.modules.survey.core.filter.TypeFilter;

import java.util.List;

public interface TypeDao {
	
	List<SurveyType> findTypes(TypeFilter filter);

	SurveyType loadType(TypeFilter filter);

	long insertType(SurveyType type);

	long insertTypeWithKey(SurveyType type);

	long insertTypeInfo(SurveyType info);

	int updateType(SurveyType type);

	int deleteTypes(TypeFilter filter);

	long insertTypeConfig(TypeConfig typeConfig);

	int updateTypeConfig(TypeConfig typeConfig);

	int deleteTypeInfos(TypeFilter filter);
}
