/*
 * Runs as a business task that loads every free-contact call record from the database. onExecute
 * stores the query result in its list field and returns that list as the task result.
 */
package com.obvonix.wowchat.voip.freepp.biz;

import android.content.Context;

import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;

import java.util.ArrayList;

import org.rallera.android.common.service.BizTaskService;

public class GetAllFreeContactRecordBS extends BizTaskService {
    /**
     * Starts empty but is replaced wholesale by the query result in onExecute rather than filled
     * in place.
     */
    private ArrayList<VoipRecordInfo> voipRecordInfoList = new ArrayList<VoipRecordInfo>();

    public GetAllFreeContactRecordBS(Context context) {
        super(context);
    }

    @Override
    protected Object onExecute() throws Exception {
        voipRecordInfoList = ChatFrogDatabaseManager.CallRecord.getAllFreeContactRecord();
        return voipRecordInfoList;
    }
}
