package inc.chaos.res;

/**
 * Provides the texts of message codes.
 */
public interface MsgProvider {
}
