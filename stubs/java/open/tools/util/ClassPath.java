/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.tools.util;

import java.io.File;

public class ClassPath {
	private ClassPath() {
	}

	/** The path of file under rootPath. */
	public static String getClassPath(String rootPath, String file) {
		return new File(rootPath, file).getPath();
	}
}
