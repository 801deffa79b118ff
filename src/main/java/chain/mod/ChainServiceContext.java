package chain.mod;

import java.security.Principal;

/**
 * The container context of one service call: its caller and its transaction.
 */
public interface ChainServiceContext {

	Principal getCallerPrincipal();

	void setRollbackOnly();
}
