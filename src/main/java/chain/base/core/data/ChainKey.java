package chain.base.core.data;

import java.io.Serializable;

/**
 * Reference to a record of any module: its code and id.
 */
public class ChainKey implements Serializable {

	private String code;
	private Long id;

	ChainKey() {
	}

	public ChainKey(String code, Long id) {
		this.code = code;
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public Long getId() {
		return id;
	}
}
