package com.obvonix.wowchat.team.entity;

/**
 * A sub-group chip in the create-team-group grid: its name and whether it is checked.
 */
public class LittleTeamInfo {
	private String teamName;
	private boolean isChecked;

	public LittleTeamInfo() {
	}

	public LittleTeamInfo(String teamName, boolean isChecked) {
		this.teamName = teamName;
		this.isChecked = isChecked;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
