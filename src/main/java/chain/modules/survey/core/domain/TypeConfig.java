package chain.modules.survey.core.domain;

import java.io.Serializable;

/**
 * A setting of a survey type.
 */
public class TypeConfig implements Serializable {
}
