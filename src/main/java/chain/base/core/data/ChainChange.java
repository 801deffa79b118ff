/*
 * Records which user made a change and when, as a user id and a date set once through the public
 * constructor; it has no setters.
 */
package chain.base.core.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Who changed a record, and when.
 */
public class ChainChange implements Serializable {

	private String userId;
	private Date date;

	/**
	 * Lets JAXB, which binds this package's fields directly, create an empty instance.
	 */
	ChainChange() {
	}

	public ChainChange(String userId, Date date) {
		this.userId = userId;
		this.date = date;
	}

	public String getUserId() {
		return userId;
	}

	public Date getDate() {
		return date;
	}
}
