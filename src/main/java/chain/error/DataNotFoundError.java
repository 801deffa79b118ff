package chain.error;

/**
 * A requested record of a module does not exist.
 */
public class DataNotFoundError extends RuntimeException {

	public DataNotFoundError(String module, String method, String data, Object id) {
		super(module + "." + method + ": " + data + "(" + id + ") not found");
	}
}
