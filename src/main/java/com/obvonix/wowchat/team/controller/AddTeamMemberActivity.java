/*
 * Hosts a single AddTeamMemberFragment, created on the first initFragment and reused afterwards,
 * and declares extra keys for passing contacts and a team.
 */
package com.obvonix.wowchat.team.controller;

import com.obvonix.wowchat.base.controller.BaseOnlyFragmentActivity;
import com.obvonix.wowchat.team.controller.fragment.AddTeamMemberFragment;

public class AddTeamMemberActivity extends BaseOnlyFragmentActivity {

	public static final String CONTACTINFOLIST = "contactinfolist";
	public static final String TEAMINFO = "teaminfo";
	
	private AddTeamMemberFragment addTeamMemberFragment =null;

	@Override
	protected void initFragment() {
		if (addTeamMemberFragment == null) {
			addTeamMemberFragment = new AddTeamMemberFragment();
		}
		replaceMainFragment(addTeamMemberFragment);
	}
	
	
	

}
