package com.obvonix.wowchat.team;

import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;

import java.util.List;

/**
 * Callbacks the host app hands to TeamModule.initialize. The team module calls out through them
 * for chats, calls and meetings.
 */
public interface TeamModuleNeed {

    /**
     * 群聊
     *
     * @param context       进入发送信息聊天框时,当前上下文件环境
     * @param departmentNum 部门id
     */
    void sendMessageToGroup(BaseActivity context, String departmentNum);

    /**
     * Unlike the group variant, this takes a full contact record rather than an id.
     */
    void sendMessageToPerson(BaseActivity context, FreePpContactInfo freePpContactInfo);

    /**
     * 进入转会议逻辑
     *
     * @param context            当前进程上下文
     * @param groupId            群id
     * @param freePpContactInfos 参加转会议的联系人
     */
    void makeTeamMeetingCall(BaseActivity context, String groupId, List<FreePpContactInfo> freePpContactInfos);

    /**
     * 开始音频通话
     *
     * @param mainNumber 呼叫号码
     */
    void makeAudioCallByPhone(String mainNumber, BaseActivity context);

    /**
     * 开始视频通话
     *
     * @param mainNumber 呼叫号码
     */
    void makeVideoCallByPhone(String mainNumber, BaseActivity context);

    /**
     * 获取一人一号的联系人
     */
    List<FreePpContactInfo> getContactOnePersonOneNumberGetFromDB();
}
