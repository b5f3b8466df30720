/*
 * Holds an id, a background image path and a moment count alongside the inherited MomentType list.
 * It is Serializable through BaseMoment but declares no serialVersionUID, so the JVM computes one
 * from the class shape.
 */
package com.obvonix.wowchat.ignore.moments.entity;

public class TopOfMoment extends BaseMoment {

    private String m_freeppId;
    private String m_backgroundImagePath;
    private int m_momentCount;

	public String getFreeppId() {
		return m_freeppId;
	}

	public void setFreeppId(String freeppId) {
		this.m_freeppId = freeppId;
	}

	public String getBackgroundImagePath() {
		return m_backgroundImagePath;
	}

	public void setBackgroundImagePath(String backgroundImagePath) {
		this.m_backgroundImagePath = backgroundImagePath;
	}

	public int getMomentCount() {
		return m_momentCount;
	}

	public void setMomentCount(int momentCount) {
		this.m_momentCount = momentCount;
	}
}
