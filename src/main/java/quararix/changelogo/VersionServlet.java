/*
 * Reports a version string over HTTP by reading the first line of one relative file inside each of
 * two named extensions and choosing between the results. service asks getVersion for each
 * extension. getVersion finds the extension's real path through getCurrentDirRealPath, reads one
 * line, and returns null on any failure. compareDate checks whether the second value, parsed as a
 * timestamp, is strictly later than the first. The chosen value, or nothing, becomes the raw
 * response body.
 */
package quararix.changelogo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import quararix.extension.Extension;
import quararix.extension.ExtensionManager;
import quararix.util.StringUtil;

public class VersionServlet extends HttpServlet{

	private static final long serialVersionUID = -2301344221365332791L;
	Logger log = Logger.getLogger(VersionServlet.class);
	private static String mobilePortalChange ="MOBILEPORTALCHANGE";//插件名
	private static String mobilePortal ="MOBLIEPORTAL";//插件名
	
	@Override
	protected void service(HttpServletRequest request ,HttpServletResponse response) throws ServletException, IOException {
		String rootPath="/vision/mobileX/version.txt";//文件路径
		
		String warVersion = getVersion(rootPath, mobilePortal);//war包里面的版本
		String extVersion = getVersion(rootPath, mobilePortalChange);//插件里面的版本
		// The extension's version is used only when it is non-empty and strictly later than the
		// war version, or when there is no war version.
		if(!StringUtil.isNullOrEmpty(extVersion) && (warVersion == null || compareDate(extVersion, warVersion))){
			warVersion=extVersion;
		}
		
		// When both lookups gave null, the body is empty; the bytes use the platform default
		// charset.
		response.getOutputStream().write(warVersion == null ? new byte[0] : warVersion.getBytes());
		response.getOutputStream().close();
	}
	
	/**
	 * 日期比较
	 * @param extVersion
	 * @param warVersion
	 * @return true 维修时间晚war维修时间
	 */
	public boolean compareDate(String extVersion, String warVersion){
		// A new formatter is built on each call because SimpleDateFormat keeps parse state in the
		// instance.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date extDate=formatter.parse(extVersion);
			Date warDate=formatter.parse(warVersion);
			// Equal instants return false, so the extension wins only when it is strictly later; a
			// value one second after the war value returns true.
			if(extDate.getTime()<=warDate.getTime()){
				return false;
			}else{
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
		
	}

	/**
	 * 获取版本
	 * @param rootPath 路径
	 * @param extName 插件名
	 */
	public String getVersion(String rootPath,String extName) {
		FileInputStream inputStream=null;
		InputStreamReader reader=null;
		BufferedReader bf=null;
		try {
	            String dirPath = getCurrentDirRealPath(extName, rootPath);
				inputStream = new FileInputStream(new File(dirPath));
				reader = new InputStreamReader(inputStream);
				bf = new BufferedReader(reader);
				// Only the first line is returned; an empty file gives null from readLine.
				return bf.readLine();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}  finally {
			// Any reader may still be null if opening failed, and the empty catches absorb the
			// resulting exception.
			try {bf.close();} catch (Exception e) {}
			try {reader.close();} catch (Exception e) {}  
			try {inputStream.close();} catch (Exception e) {}
		}
	}
	
	
	/**
	 * 获取文件在服务器中的路径
	 * @param path
	 */
	public   String getCurrentDirRealPath(String extName,String path) {
		List<Extension> extensionList = ExtensionManager.getInstance().getExtensions();
		for (Extension extension : extensionList) {
			// Names match case-insensitively and the first match wins. With no match this returns
			// null, the File constructor in getVersion then throws, and that error is logged.
			if(extName.equalsIgnoreCase(extension.getName())) {
				return extension.getRealPath(path);
			}
		}
		return null;
	}

}
