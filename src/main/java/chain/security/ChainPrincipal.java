package chain.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.Locale;

/**
 * The caller of a service call, with the language it works in (this JVM's default).
 */
public class ChainPrincipal implements Principal, Serializable {

	private final String name;
	private final String lang = Locale.getDefault().getLanguage();

	public ChainPrincipal(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getLang() {
		return lang;
	}
}
