/*
 * Process-wide cookie store that extends HttpClient's BasicCookieStore and is handed out as a
 * lazily created singleton. Each overridden mutator and reader is synchronized on the instance.
 * addCookie also records the most recently added cookie in a public field.
 */
package org.rallera.base.util;

import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

public class CookieStoreUtil extends BasicCookieStore {
	
	private static CookieStoreUtil cookieStoreUtil=null;
	
	/**
	 * Synchronized on the class, so concurrent first calls create only one instance.
	 */
	public static synchronized CookieStoreUtil getCookieStoreUtil(){
		if(cookieStoreUtil==null){
			cookieStoreUtil=new CookieStoreUtil();
		}
		return cookieStoreUtil;
	}
	
	
	/**
	 * Set by addCookie to the last cookie passed in; clear() does not reset it.
	 */
	public Cookie ucionCookie=null;

	@Override
	public synchronized void addCookie(Cookie cookie) {
		super.addCookie(cookie);
		ucionCookie=cookie;
		
	}

	@Override
	public synchronized void addCookies(Cookie[] cookies) {
		super.addCookies(cookies);
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		return super.clearExpired(date);
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		return super.getCookies();
	}

	@Override
	public String toString() {
		return super.toString();
	}

	
	
	
	
}
