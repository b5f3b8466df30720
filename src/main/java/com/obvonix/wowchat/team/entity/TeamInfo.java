/*
 * A Serializable holder for the fields of a team being set up; each string stays null and teamId
 * stays 0 until its setter runs, and the setters store whatever they are given, including null or
 * empty text. Only the id and the name can be read back.
 */
package com.obvonix.wowchat.team.entity;

import java.io.Serializable;

/**
 * A team being created: what CreateTeamActivity collects and hands on to member selection.
 */
public class TeamInfo implements Serializable {
	/**
	 * 0 by default, so a new TeamInfo reports 0 until setTeamId is called.
	 */
	private int teamId;
	private String teamName;
	private String teamArea;
	private String teamIndustry;
	private String teamSubIndustry;
	private String teamManagerName;
	private String teamManagerPwd;

	public TeamInfo() {
	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public void setTeamArea(String teamArea) {
		this.teamArea = teamArea;
	}

	public void setTeamIndustry(String teamIndustry) {
		this.teamIndustry = teamIndustry;
	}

	public void setTeamSubIndustry(String teamSubIndustry) {
		this.teamSubIndustry = teamSubIndustry;
	}

	public void setTeamManagerName(String teamManagerName) {
		this.teamManagerName = teamManagerName;
	}

	public void setTeamManagerPwd(String teamManagerPwd) {
		this.teamManagerPwd = teamManagerPwd;
	}
}
