/*
 * Process-wide singleton that forwards each statistics call to one UMengStatistics built with the
 * application context. The instance is created when the class is first loaded, so
 * ChatApplication.getInstance() must already return the application by then.
 */
package com.obvonix.wowchat.statistics;

import com.obvonix.wowchat.assemble.ChatApplication;
import com.obvonix.wowchat.statistics.biz.UMengStatistics;

/**
 * 统计
 */
public class UMengModule
{
    private static UMengModule ourInstance = new UMengModule();

    public static UMengModule getInstance()
    {
        return ourInstance;
    }

    private UMengStatistics mUMemgStatistics = new UMengStatistics(ChatApplication.getInstance().getApplicationContext());

    private UMengModule()
    {
    }

    //统计网络呼叫时间
    public void statisticsNetCallTime(String callType, Long time, int reason)
    {
        // Arguments pass through unchanged; the call counter, duration and failure checks all
        // happen in dispatchCallAndStatistics.
        mUMemgStatistics.dispatchCallAndStatistics(callType, time, reason);
    }

    public void statisticsMessageAndDispatch(String messgeType, String sessionType, int result)
    {
        mUMemgStatistics.statisticsMessageAndDispatch(messgeType, sessionType, result);
    }

    public void onKillProcess()
    {
        mUMemgStatistics.onKillProcess();
    }

    public void setDebugMode(boolean flag)
    {
        mUMemgStatistics.setDebugMode(flag);
    }

    public void onResume()
    {
        mUMemgStatistics.onResume();
    }

    public void onPause()
    {
        mUMemgStatistics.onPause();
    }

    public void totalUser(){
        mUMemgStatistics.totalUser();
    }
}
