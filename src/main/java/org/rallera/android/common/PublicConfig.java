/*
 * Holds a request timeout shared by every user of the class, 20000 ms by default, along with the
 * per-instance parts of the service host.
 */
package org.rallera.android.common;

public abstract class PublicConfig{
	private static int timeOut = 20000;//服务器的超时时间，默认20秒
	public static int getTimeOut() {
		return timeOut;
	}
	public static void setTimeOut(int TimeOut) {
		timeOut = TimeOut;
	}
	protected static final String END = ".ashx";
	protected static final String AppApi = "appApi/";
	protected String baseUrl = null;
	protected String version =null;
	public void setBaseUrl(String BaseUrl) {
		this.baseUrl = BaseUrl.endsWith("/") ? BaseUrl : BaseUrl + "/";
	}	
	public void setVersion(String visionID) {
		version = visionID;
	}
	public String getHost() {
		// With a base of base or base/ and version v1, the result is base/appApi/v1; an unset
		// version is appended as null.
		return baseUrl + AppApi + version;
	}
}
