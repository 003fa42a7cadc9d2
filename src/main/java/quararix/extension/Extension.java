package quararix.extension;

import java.io.File;

/**
 * 插件: one folder of the extensions folder, named after it.
 */
public class Extension {

	private final File dir;

	public Extension(File dir) {
		this.dir = dir;
	}

	public String getName() {
		return dir.getName();
	}

	/**
	 * @param path a path inside the extension, such as "/vision/mobileX/version.txt"
	 * @return its path on the server
	 */
	public String getRealPath(String path) {
		return new File(dir, path).getPath();
	}
}
