package chain.base.mod.service;

import chain.base.core.data.ChainChange;
import chain.base.core.data.ChainOwner;
import chain.error.ChainRuntimeWrapper;
import chain.mod.ChainServiceContext;
import chain.security.ChainPrincipal;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the platform's services: holds the context and caller of the running call between
 * initCall and clearCall.
 */
public abstract class ChainServiceBase {

	private static final Logger log = LoggerFactory.getLogger(ChainServiceBase.class);

	private ChainServiceContext callContext;
	private ChainPrincipal principal;

	public void createService() {
		log.debug("Creating {} with aspects {}", getClass().getSimpleName(), scanAspectNames());
	}

	protected List<String> scanAspectNames() {
		return Collections.emptyList();
	}

	/**
	 * The context of the running call; a service in a container returns the container's.
	 */
	protected ChainServiceContext getChainContext() {
		return null;
	}

	protected void initCall(String name, Object[] params) {
		callContext = getChainContext();
		principal = new ChainPrincipal(callContext.getCallerPrincipal().getName());
		log.debug("Request {} by {}", name, principal.getName());
	}

	protected void clearCall() {
		callContext = null;
		principal = null;
	}

	protected ChainPrincipal getChainPrincipal() {
		return principal;
	}

	protected ChainOwner getOwner() {
		return new ChainOwner(principal.getName());
	}

	protected ChainChange getChangeStamp() {
		return new ChainChange(principal.getName(), new Date());
	}

	/**
	 * Marks the transaction of the running call for rollback.
	 */
	protected void rollback() {
		callContext.setRollbackOnly();
	}

	/**
	 * Returns the exception to throw for a failed request: runtime exceptions as they are,
	 * others wrapped.
	 */
	protected RuntimeException handleError(Throwable error, String method, Serializable[] params) {
		log.warn("{} failed with {} for {}", method, error, Arrays.toString(params));
		return error instanceof RuntimeException ? (RuntimeException) error : ChainRuntimeWrapper.wrap(error);
	}

	protected void checkNotNull(String method, Object value, String name) {
		if (value == null)
			throw new IllegalArgumentException(method + ": missing " + name);
	}

	protected void checkNotBlank(String method, String value, String name) {
		if (StringUtils.isBlank(value))
			throw new IllegalArgumentException(method + ": blank " + name);
	}
}
