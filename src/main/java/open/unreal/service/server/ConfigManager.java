/*
 * Loads and holds the server's table of users, each with the service interfaces it may call, keyed
 * by user name. One of the init overloads must run before any lookup, since they record the root
 * directory and optional file list and then build the table from XML through getConfig. setConfig
 * can replace the table directly. getClassName and getServiceface read the shared static table.
 */
package open.unreal.service.server;

import java.util.HashMap;
import java.util.Map;

import open.tools.util.ClassPath;
import open.unreal.service.server.config.Config;
import open.unreal.service.server.config.Serviceface;
import open.unreal.service.server.config.User;
import open.xml.XmlException;
import open.xml.XmlReader;

/**
 * 
 *  UNREAL 服务器端配置管理
 */
public class ConfigManager {
	/**
	 * Private constructor, so the class is used only through its static members.
	 */
	private ConfigManager() {
	}
	/**
	 * Set by init and passed to ClassPath.getClassPath to locate each configuration file.
	 */
	private static String rootPath = null;
	/**
	 * Comma-separated list of configuration files; null means the default webservice.xml is read.
	 */
	private static String file = null;
	/**
	 * Null until init or setConfig runs, so lookups made earlier throw NullPointerException.
	 */
	private static Map<String, User> configs = null;
	
	/**
	 * 
	 * 初始化
	 * @param rootPath 根目录绝对路径
	 * @throws XmlException XmlException
	 */
	public static void init(String rootPath) throws XmlException {
		ConfigManager.rootPath = rootPath;
		// Leaves file as set by any earlier call, so a previous file list is still used.
		configs = getConfig();
	}
	
	/**
	 * 
	 * 初始化
	 * @param rootPath  根目录绝对路径
	 * @param file 配置文件
	 * @throws XmlException XmlException
	 */
	public static void init(String rootPath, String file) throws XmlException {
		ConfigManager.rootPath = rootPath;
		ConfigManager.file = file;
		configs = getConfig();
	}
	
	/**
	 * 
	 * 
	 *  获得服务类名（包含包路径）
	 * @param user 用户名
	 * @param serviceName 服务名名
	 * @return 服务类名（包含包路径）
	 */
	public static String getClassName(String user, String serviceName) {
		User u = getServiceface(user);
		if (u != null) {
			Serviceface sf = u.getServiceface(serviceName);
			if (sf != null) {
				return sf.getClassName();
			}
		}
		return null;
	}
	
	/**
	 * 
	 * 用户调用哪些服务
	 * @param user 用户名
	 * @return 用户调用哪些服务
	 */
	public static User getServiceface(String user) {
		// Returns null for an unknown user name.
		return configs.get(user);
	}
	
	/**
	 * 
	 * 设置配置信息
	 * @param configs configs
	 */
	public static void setConfig(Map<String, User> configs) {
		ConfigManager.configs = configs;
	}
	
	/**
	 *  获得配置
	 * @return 配置
	 * @throws XmlException XmlException
	 */
	private static Map<String, User> getConfig() throws XmlException {
		Config cfg = null;
		// Maps the XML element names user and serviceface to the classes XmlReader builds for
		// them.
		Map<String, Class<?>> m = new HashMap<String, Class<?>>();
		m.put("user", User.class);
		m.put("serviceface", Serviceface.class);
		Map<String, User> rtn = new HashMap<String, User>();
		if (file != null) {
			// For example "a.xml,b.xml" yields two reads merged into one table.
			String[] files = file.split(",");
			for (String f : files) {
				cfg = new XmlReader(true).readFile(ClassPath.getClassPath(rootPath, f), Config.class, m);
				if (cfg != null && cfg.getUser() != null) {
					for (User u : cfg.getUser()) {
						// A user name that repeats in a later file replaces the earlier entry.
						rtn.put(u.getName(), u);
					}
				}
			}
			return rtn;
		} else {
			cfg = new XmlReader(true).readFile(ClassPath.getClassPath(rootPath, "/webservice.xml"), Config.class, m);
			if (cfg != null && cfg.getUser() != null) {
				for (User u : cfg.getUser()) {
					rtn.put(u.getName(), u);
				}
			}
		}
		return rtn;
	}
	
}
