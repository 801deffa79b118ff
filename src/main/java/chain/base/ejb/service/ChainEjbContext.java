/*
 * Adapts an EJB SessionContext to ChainServiceContext, handing caller lookup and rollback marking
 * straight to it.
 */
package chain.base.ejb.service;

import chain.mod.ChainServiceContext;

import java.security.Principal;

import javax.ejb.SessionContext;

/**
 * Call context of an EJB, backed by its SessionContext.
 */
public class ChainEjbContext implements ChainServiceContext {

	/**
	 * Kept for the bean's lifetime; each call asks it about the invocation running at that moment.
	 */
	private final SessionContext sessionContext;

	public ChainEjbContext(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	@Override
	public Principal getCallerPrincipal() {
		return sessionContext.getCallerPrincipal();
	}

	@Override
	public void setRollbackOnly() {
		sessionContext.setRollbackOnly();
	}
}
