package chain.base.core.data;

import java.io.Serializable;

/**
 * A stored record with its owner and the stamps of its creation and last change.
 */
public class ChainRecord implements Serializable {

	private ChainOwner owner;
	private ChainChange creation;
	private ChainChange change;

	public ChainOwner getOwner() {
		return owner;
	}

	public void setOwner(ChainOwner owner) {
		this.owner = owner;
	}

	public ChainChange getCreation() {
		return creation;
	}

	public void setCreation(ChainChange creation) {
		this.creation = creation;
	}

	public ChainChange getChange() {
		return change;
	}

	public void setChange(ChainChange change) {
		this.change = change;
	}
}
