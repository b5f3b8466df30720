/*
 * Pairs a FreePP id with the StateMachine the caller assigns; both start as null.
 */
package com.quarovex.freeppstreamsdk.impl;

public class Participant {

	private String m_freeppId;

	private StateMachine m_stateMachine;

	public String getFreeppId() {
		return m_freeppId;
	}

	public void setFreeppId(String freeppId) {
		this.m_freeppId = freeppId;
	}

	public StateMachine getStateMachine() {
		return m_stateMachine;
	}

	public void setStateMachine(StateMachine stateMachine) {
		this.m_stateMachine = stateMachine;
	}

}
