package quararix.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * @return true when the string is null or ""
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.isEmpty();
	}
}
