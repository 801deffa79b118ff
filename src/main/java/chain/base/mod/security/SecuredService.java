package chain.base.mod.security;

/**
 * Marks a service whose calls run for a known caller.
 */
public interface SecuredService {
}
