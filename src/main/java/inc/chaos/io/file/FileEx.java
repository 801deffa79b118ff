package inc.chaos.io.file;

import java.io.File;

/**
 * A file operation failed; the code names the failure.
 */
public class FileEx extends RuntimeException {

	public FileEx(String code, File file) {
		super(code + ": " + file);
	}
}
