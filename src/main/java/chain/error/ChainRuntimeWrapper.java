package chain.error;

/**
 * Carries a checked exception through calls that throw only unchecked ones.
 */
public class ChainRuntimeWrapper extends RuntimeException {

	public ChainRuntimeWrapper(Throwable cause) {
		super(cause);
	}

	public static ChainRuntimeWrapper wrap(Throwable cause) {
		return new ChainRuntimeWrapper(cause);
	}
}
