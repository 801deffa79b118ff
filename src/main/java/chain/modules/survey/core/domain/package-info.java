/**
 * Makes JAXB bind every class of this package through its fields rather than its getters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package chain.modules.survey.core.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
