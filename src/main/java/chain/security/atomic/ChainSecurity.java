package chain.security.atomic;

/**
 * Plain stand-in for the platform's security service: the survey module only holds it.
 */
public class ChainSecurity {
}
