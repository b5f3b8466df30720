/*
 * Callback the host passes to LoginModule.init, which exposes it through getLoginModuleNeed.
 */
package com.obvonix.wowchat.uc;

public interface LoginModuleNeed {

    public void totalUser();
}
