/*
 * Keeps process-wide routing settings: a table from short names to package or class paths read
 * once from XML, plus Spring-management and protection flags. init must run before getPackage can
 * return anything; until then it gives null.
 */
package open.unreal.web.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import open.tools.util.ClassPath;
import open.unreal.web.config.config.Config;
import open.unreal.web.config.config.Pack;
import open.xml.XmlException;
import open.xml.XmlReader;

/**
 * 配置管理
 */
public class ConfigManager {
	private static String rootPath = null;
	private static String file = null;
	private static boolean inited = false;
	/**
	 * Spring 管理
	 */
	private static boolean springManager = false;
	public static boolean isSpringManager() {
		return springManager;
	}
	public static void setSpringManager(boolean springManager) {
		ConfigManager.springManager = springManager;
	}
	/**
	 * Starts true, so RequestSupport refuses any class path the table does not cover, and every
	 * request before init.
	 */
	private static boolean protect = true;
	public static boolean isProtect() {
		return protect;
	}
	public static void setProtect(boolean protect) {
		ConfigManager.protect = protect;
	}
	private ConfigManager() {
	}
	private static Map<String, String> packages = null;
	/**
	 * 初始化
	 * 
	 * @param rootPath 配置文件所在路径
	 * @param file     配置文件
	 * @throws XmlException XML读取异常
	 */
	public static void init(String rootPath, String file) throws XmlException {
		// Only the first successful call has effect, and later calls with other paths are ignored.
		// If reading throws, inited stays false and a later call retries.
		if (!inited) {
			ConfigManager.rootPath = rootPath;
			ConfigManager.file = file;
			packages = getConfig();
			inited = true;
		}
	}
	/**
	 * 根据名称取类地址
	 * @param name 类名
	 * @return 类地址
	 */
	public static String getPackage(String name) {
		if (packages != null)
			return packages.get(name);
		else
			return null;
	}
	
	/**
	 * Reads each comma-separated file name, without trimming spaces, or /unreal.xml when no file
	 * is given, with pack elements bound to Pack. Entries from later files overwrite earlier ones
	 * with the same name. Example: if a.xml and b.xml both define x, b.xml's value is kept.
	 */
	private static Map<String, String> getConfig() throws XmlException {
		List<Config> cfg = new ArrayList<>();
		HashMap<String, Class<?>> m = new HashMap<>();
		m.put("pack", Pack.class);
		if (file != null) {
			String[] files = file.split(",");
			for (String f:files) {
				cfg.add(new XmlReader(true)
						.readFile(ClassPath.getClassPath(rootPath, f), Config.class, m));
			}
		} else {
			cfg.add(new XmlReader(true)
					.readFile(ClassPath.getClassPath(rootPath, "/unreal.xml"), Config.class, m));
		}
		
		Map<String, String> rtn = new HashMap<>();
		for (Config c : cfg)
			if (c != null && c.getPack() != null)
				for (Pack p : c.getPack())
					rtn.put(p.getName(), p.getPackage());
		return rtn;
	}
	/**
	 * 是否已初始化
	 * @return 是否已初始化
	 */
	public static boolean isInited() {
		return inited;
	}

}
