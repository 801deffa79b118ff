/*
 * Holds the user id that owns a record; toString returns that bare id, or null when none is set.
 */
package chain.base.core.data;

import java.io.Serializable;

/**
 * The user who owns a record.
 */
public class ChainOwner implements Serializable {

	private String userId;

	ChainOwner() {
	}

	public ChainOwner(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return userId;
	}
}
