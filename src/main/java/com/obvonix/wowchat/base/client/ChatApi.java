/*
 * Holds the constants shared by the network layer: root and messaging host names, endpoint paths,
 * request and result codes, and the numeric codes the server returns. OKHttpClientManager builds
 * each request URL by appending one of these paths to ChatApplication.ROOT_HOST_NAME. It also
 * compares the JSON "code" field of the authentication reply against CODE_SUCCESS.
 */
package com.obvonix.wowchat.base.client;

public interface ChatApi {
	
     /**
      * Each root host carries a scheme, while every endpoint path below starts with a slash, so a
      * URL is formed by plain string concatenation with no separator added.
      */
     String ROOT_HOST_NAME_ON_LINE = "http://api.chatservice.example";
     String ROOT_HOST_NAME_DEV = "http://203.0.113.10/chat";
     /**
      * Key name used for the user's avatar value.
      */
     String USER_AVATAR = "userAvatar";
     
     /**
      * The messaging hosts are bare host names, with no scheme or path, unlike the root hosts
      * above.
      */
     String FREEPP_HOST_DEV = "203.0.113.11";
     String FREEPP_HOST_ON_LINE = "im.chatservice.example";
     
     /**
      * These request and result codes have distinct values, so a receiver can tell them apart by
      * value alone.
      */
     int RESULT_RETURN_AVATAR = 0x01F5;
     int REQUEST_USER_INFO =  0x01F4;
     int REQUEST_MODIFY_NICK_NAME = 0x01f6;
     
     String MEMBER_UPLOAD_AVATAR = "/member/avatars";
     String MEMBER_DOWNLOAD_AVATAR = "/member/download_avatars";
     
     
     /**
      * Publishing a moment takes several calls: prepare, then upload each attachment, then send.
      */
     String FRIENDS_GET_MOMENTS = "/topic/get_moments";    //获取所有好友的动态
     String FRIENDS_GET_USER_MOMENTS_URL = "/topic/get_user_moments";   //获取某个好友的动态
     String FRIENDS_GET_FRIEND_MOMENTS_URL = "/topic/get_friend_moments";   //获取某个朋友的动态
     String FRIENDS_PREPARE_UPLOAD_MOMENT_URL = "/topic/prepare_upload_moment"; //预发布动态
     String FRIENDS_UPLOAD_MOMENT_ATTACHMENT_URL = "/topic/upload_moment_attachment";   //上传动态附件
     String FRIENDS_SEND_MOMENT_URL = "/topic/send_moment";    //正式发布动态
     String FRIENDS_SET_MOMENT_LIKE_URL = "/topic/set_moment_like";    //动态喜欢
     String FRIENDS_SEND_MOMENT_COMMENT_URL = "/topic/send_moment_comment";    //动态评论
     String FRIENDS_DELETE_MOMENT_URL = "/topic/delete_moment";    //动态删除
     String FRIENDS_DELETE_MOMENT_COMMENT_URL = "/topic/delete_moment_comment";    //删除动态评论
     String FRIENDS_DOWNLOAD_MOMENT_ATTACHMENT_URL = "/topic/download_moment_attachment"; //下载动态附件
	
	 /**
	  * Paths under /openapi are posted through OKHttpClientManager, which adds the stored token
	  * and authtoken fields to each of them.
	  */
	 String API_GET_AVATAR_URL = "/openapi/Member/getMemberAvatarUrl";  //获取头像
	 String API_UPDATE_AVATAR = "/openapi/Member/updateAvatar";    //更新头像
	 /**
	  * OKHttpClientManager.httpClientPostSyn compares the requested path against this exact
	  * string. Only this path skips the automatic authentication step; any other path triggers it
	  * first.
	  */
	 String API_SYSTEM_AUTH = "/openapi/Auth/sysAuth";  //系统认证
	 String API_FIND_PASSWORD = "/openapi/Member/findPassword";  //找回密码
	 String API_LOGON = "/openapi/Member/login";   //登录
	 String API_LOGOUT = "/openapi/Member/logout";   //退出登录
	 String API_USER_LOGON =  "/member/login";     //用户登录
	 String API_USER_AGREEMENT = "/member/regContent"; //用户协议
	 /**
	  * Registration runs in order: the first step, the second step, then API_REGISTER_FINAL
	  * completes it.
	  */
	 String API_REGISTER_01 = "/openapi/Member/registerFirst"; //用户注册第一步
	 String API_REGISTER_02 = "/openapi/Member/registerSecond"; //用户注册第二步
	 String API_REGISTER_FINAL = "/openapi/Member/finishedReg";
	 String API_UPDATE_PASSWORD = "/openapi/Member/updatePassword";  //更新用户密码
	 String API_UPLOAD_MEMBER_INFO = "/sync/contact"; //上传用户通讯录
	 String API_MOBILE_CAPTCHA = "/openapi/public/sendMobileCaptcha"; //发送验证码接口
	 String API_GET_CONTACT_INFO_BY_ACCOUNT = "/openapi/IM/accountGetMemberInfo"; //通过账户id获取联系人信息接口
	 String API_GET_CONTACT_INFO_BY_MOBILE = "/openapi/IM/mobileGetMemberInfo"; //通过手机号获取联系人信息接口
	 String API_GET_CONTACT_INFO_BY_FREEPPID = "/openapi/IM/freeppGetMemberInfo"; //通过freepp号获取联系人信息接口
	 String API_UPDATE_FREE_PP_ID = "/openapi/IM/openIM"; //开通IM接口
	 String API_CHECK_USER_BIZ = "/openapi/IM/getRoomNumber"; //检测用户是否已经申请业务接口

	 
	 
	 String API_CREATE_COMPANY_URL = "/openapi/EnterpriseContact/noticeMessage"; //同事通知接口
	 String API_GET_COMPANY_CONTACT_VERSION = "/openapi/EnterpriseContact/latestVersion"; //查询企业联系人最新版本号
	 String API_GET_COMPANY_CONTACT_LIST = "/openapi/EnterpriseContact/getList"; //查询企业联系人分组列表
	 String API_SET_GROUP_NAME = "/openapi/EnterpriseContact/setGroup"; //企业群组创建或修改
	 /**
	  * Unlike the other paths, this one ends with a slash, so whatever is appended to it needs no
	  * leading slash.
	  */
	 String API_MANAGER_TEAM_URL = "/contact/"; //群组管理URL
	 String API_EXIT_TEAM = "/openapi/EnterpriseContact/userLogoutGroup"; //企业通讯录-职员退组群接口
	 String API_DEL_TEAM_MEMBER = "/openapi/EnterpriseContact/delUserForGroup"; //企业通讯录-删除组群成员
	 String API_CREATE_TEAM_GROUP = "/openapi/EnterpriseContact/addUserForGroup"; //企业通讯录-加入组群
	 String API_CREATE_TEAM = "/openapi/EnterpriseContact/regGroup"; //企业通讯录-创建组群
	 String API_GET_USER_INFO_IN_COMPANY_CONTACT = "/openapi/EnterpriseContact/getMemberInfo"; //获取用户信息
	 String API_UPDATE_GROUP_LOGO = "/openapi/EnterpriseContact/uploadGroupLogo"; //更新组群logo
	 String API_UPLOAD_GROUP_CHAT_NUMBER = "/openapi/EnterpriseContact/uploadGroupNmuber"; //同步职员企业通讯录上房间号
	 
	 
	 /**
	  * These business paths sit outside /openapi but are joined to the same root host.
	  */
	 String API_PAY_BIZS1 = "/business/paybizs1"; //业务支付
	 String API_PAY_BIZS2 = "/business/paybizs2"; //业务支付
	 String API_QUERY_BIZ = "/business/querybiz"; //业务查询
	 String API_QUERY_BIZ_HISTORY = "/business/querybizhistory"; //业务记录查询
	
	String API_IMSDK_GET_VCODE = ""; //获取imsdk验证码
	String API_IMSDK_LOGON_NP = ""; //登录imsdk平台
	String API_IMSDK_RELOGON = ""; //重登陆imsdk平台
	
	/**
	 * Result codes are grouped by thousands: 1xxx for system results, 2xxx for authentication,
	 * 3xxx for the user and 9999 for a system failure. Within the 3xxx group, CODE_PHONE_HAS_REG
	 * (3000) is listed last but is the lowest value.
	 */
	int CODE_SUCCESS = 1000; //系统错误码 成功
	int CODE_PARAM_ERR = 1001; //系统错误码 参数错误
	int CODE_SERVICE_ERR = 1002; //系统错误码 服务错误
	int CODE_FUNCTION_ERR = 1003; //系统错误码 功能错误
	
	int CODE_TOKEN_ERR = 2000; //系统认证错误码 TOKEN无效
	int CODE_SERVICE_DISABLE = 2001; //系统认证错误码 服务禁用
	int CODE_VCODE_ERR = 2002; //系统认证错误码 验证码错误
	
	int CODE_USER_NOT_LOGON = 3001; //用户错误码 未登录
	int CODE_PASSWORD_ERR = 3002; //用户错误码 密码错误
	int CODE_USER_NOT_EXIST = 3003; //用户错误码 用户不存在
	int CODE_PHONE_HAS_REG = 3000; //用户错误码  手机已经注册
	
	int CODE_SYS_FAILT = 9999; //系统故障
	
}
