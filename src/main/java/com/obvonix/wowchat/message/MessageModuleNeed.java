package com.obvonix.wowchat.message;

import android.database.sqlite.SQLiteDatabase;

import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.message.data.entity.SessionGroupContactEntity;

import java.util.List;

/**
 * MessageModule需要的一些功能模块,可在MessageModule的initialize方法中传入
 */
public interface MessageModuleNeed {

    /**
     * @return 消息模块使用的数据库
     */
    SQLiteDatabase getSQLiteDatabase();

    /**
     * 拨打音频电话
     * @param ppIds 通话中的成员ID
     * @param activity 接口所在业务的Activity上下文
     */
    void makeAudioCallByFreePpId(BaseActivity activity, String... ppIds);

    /**
     * 拨打视频电话
     * @param ppIds 通话中的成员ID
     * @param activity 接口所在业务的Activity上下文
     */
    void makeVideoCallByFreePpId(BaseActivity activity, String... ppIds);

    /**
     * 获取FreeppId的联系中所有信息
     * @param freePpIds 需要获取信息的FreeppId
     * @return 返回联系人的所有信息
     */
    List<FreePpContactInfo> getFreeppContactInfoByFreeppIds(String... freePpIds);

    /**
     * 获取所有联系人的信息
     */
    List<FreePpContactInfo> getAllFreePpContactInfo();

    /**
     * 获取FreeppId的联系人信息
     * @param freePpId
     * @return
     */
    FreePpContactInfo getFreeppContactInfoByFreeppId(String freePpId);

    /**
     * 获取群组的成员信息
     * @param groupId 群聊ID
     * @return 显示成员信息的SessionContactEntity列表
     */
    List<SessionGroupContactEntity> setSessionTeamInfor(String... groupId);
}
