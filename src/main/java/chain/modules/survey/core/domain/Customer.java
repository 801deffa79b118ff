package chain.modules.survey.core.domain;

import java.io.Serializable;

/**
 * The customer a survey was taken for, read from the survey's customer JSON.
 */
public class Customer implements Serializable {

	private String name;
	private String email;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
