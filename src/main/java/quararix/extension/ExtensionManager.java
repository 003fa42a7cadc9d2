package quararix.extension;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 插件管理: the extensions are the sub-folders of the system property
 * quararix.extension.dir, "extensions" when unset, read on each call.
 */
public class ExtensionManager {

	private static final ExtensionManager instance = new ExtensionManager();

	public static ExtensionManager getInstance() {
		return instance;
	}

	public List<Extension> getExtensions() {
		List<Extension> extensions = new ArrayList<Extension>();
		File[] dirs = new File(System.getProperty("quararix.extension.dir", "extensions")).listFiles(File::isDirectory);
		if (dirs != null) {
			for (File dir : dirs) {
				extensions.add(new Extension(dir));
			}
		}
		return extensions;
	}
}
