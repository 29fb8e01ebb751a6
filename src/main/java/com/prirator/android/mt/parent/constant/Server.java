/*
 * Lists the backend environments, each with four base URLs: app, mt, identify and static.
 * APPConfiguration reads appUrl and mtURl from the active constant each time it builds a URL. The
 * fields can be changed through the setters and applySystemProperties. Because an enum constant is
 * a single process-wide instance, any change is seen by every later caller until the process
 * restarts.
 */
package com.prirator.android.mt.parent.constant;

/**
 * 系统后台数据服务器地址
 */
public enum Server {
	
	/**
	 * Arguments are appUrl, mtURl, mtIdentifyUrl and staticUrl, in that order.
	 */
	APP_DEV("http://192.168.52.206:8025", "http://192.168.16.254:8023","http://192.168.16.254:8020","http://192.168.51.233:80"),
	APP_TEST_36("http://192.168.52.36:8025", "http://192.168.16.254:8023","http://192.168.16.254:8019","http://192.168.51.77:80"),
	APP_TEST_77("http://192.168.51.77:8085", "http://192.168.16.254:8022","http://192.168.16.254:9019","http://192.168.51.77:80"),
	APP_TEST_95("http://192.168.52.95:8085", "http://192.168.16.158:8062","http://192.168.16.254:8019","http://192.168.52.104:80"),
	APP_TEST_207("http://192.168.52.207:8085", "http://192.168.16.254:8022","http://192.168.16.254:8019","http://192.168.52.104:80"),
	APP_TEST_104("http://192.168.52.104:8085", "http://192.168.16.254:8022","http://192.168.16.254:8019","http://192.168.52.104:80"),
	APP_PRE("http://pre-app.example", "http://pre-im.example","http://pre-im.example","http://192.168.51.233:80"),
	APP_PRE2("http://pre2-app.example", "http://pre2-im.example","http://pre2-im.example","http://192.168.51.233:80"),
	APP_PRE3("http://pre3-app.example", "http://pre3-im.example","http://pre3-identify.example","http://192.168.51.233:80"),
	APP_PUBLISH("http://app.example", "http://im.example","http://im.example","https://static.example");
	
	private Server(String appUrl, String mtURl, String mtIdentifyUrl,String staticUrl) {
		this.appUrl = appUrl;
		this.mtURl = mtURl;
		this.mtIdentifyUrl = mtIdentifyUrl;
		this.staticUrl = staticUrl;
	}
	/**
	 * 系统url地址
	 */
	String appUrl;
	
	/**
	 * 移动教学系统url地址
	 */
	String mtURl;
	
	/**
	 * 移动教学身份认证服务器
	 */
	String mtIdentifyUrl;
	
	/**
	 * Static resource base, taken from the fourth constructor argument.
	 */
	String staticUrl;
	
	public String getAppUrl() {
		return appUrl;
	}
	
	/**
	 * Changes the shared constant in memory only. Nothing here stores the new value, so the
	 * constructor value is back after a restart.
	 */
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}


	
	public String getMtURl() {
		return mtURl;
	}

	public void setMtURl(String mtURl) {
		this.mtURl = mtURl;
	}

	public String getMtIdentifyUrl() {
		return mtIdentifyUrl;
	}

	public void setMtIdentifyUrl(String mtIdentifyUrl) {
		this.mtIdentifyUrl = mtIdentifyUrl;
	}

	public String getStaticUrl() {
		return staticUrl;
	}

	public void setStaticUrl(String staticUrl) {
		this.staticUrl = staticUrl;
	}

	/**
	 * 用系统属性替换服务器地址（未设置的保持不变）：app.server.url, app.server.mt.url,
	 * app.server.identify.url, app.server.static.url
	 */
	public void applySystemProperties() {
		// Each key falls back to the current value, so an unset property leaves that URL as it
		// was, and calling twice with the same properties changes nothing. Properties are read at
		// call time, so values loaded by APPConfiguration.init are seen only if init ran first.
		setAppUrl(System.getProperty("app.server.url", appUrl));
		setMtURl(System.getProperty("app.server.mt.url", mtURl));
		setMtIdentifyUrl(System.getProperty("app.server.identify.url", mtIdentifyUrl));
		setStaticUrl(System.getProperty("app.server.static.url", staticUrl));
	}
	
}
