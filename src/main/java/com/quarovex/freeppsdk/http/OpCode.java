/*
 * Collects the integer result codes used across the SDK: a few local codes for transport, parsing
 * and storage failures and many codes returned by the servers, plus isNetworkError to pick out
 * transport failures. Several names share one value, so a result alone cannot say which of them
 * was meant, and Java rejects two such names as case labels in one switch.
 */
package com.quarovex.freeppsdk.http;

/**
 * 通用返回值常量定义值
 *
 */
public class OpCode {
	/**
	 * Zero is the only success value here; OK and SUCCESS are two names for it.
	 */
	public static final int OK = 0;
	public static final int SUCCESS = 0;
	/**
	 * Default result of ReqResponse.getResultCode when no oper_result can be parsed, so it also
	 * appears for malformed replies, not only for errors the server reports.
	 */
	public static final int SERVER_ERROR = -404;
	/**
	 * client protocol error
	 */
	public static final int CLIENT_PROTOCOL_ERROR = 9998;
	/**
	 * http post/get IO error
	 */
	public static final int IO_ERROR = -9999;
	/**
	 * SERVER_ERROR, IO_ERROR and SDCARD_ERROR are the only negative codes; every other constant is
	 * zero or positive.
	 */
	public static final int SDCARD_ERROR = -1;
	/**
	 * 系统错误
	 */
	public static final int SYSTEM_ERR = 9999;
	/**应用服务器请求响应错误码  start*/
	public static final int SERVICE_NUMBER_NOT_EXISTS = 5030;
	/**
	 * Shares 5012 with MESSAGE_SEND_ERROR, so a check against either name matches the same result.
	 */
	public static final int PERMISSION_ERROR = 5012;//权限不足
	public static final int MESSAGE_SEND_ERROR = 5012;
	/**
	 * Contact and file codes sit in the 2005-2014 range, apart from the 5001-5030 codes around
	 * them.
	 */
	public static final int DEL_CONTACT_ERR = 2008;//删除联系人出错
	public static final int EDIT_CONTACT_ERR = 2013;//编辑联系人出错
	public static final int ADD_CONTACT_ERR = 2007;//添加 联系人出错
	public static final int CONTACT_ERR = 2005;//通用联系人操作错误，未知范围错误
	public static final int FILE_SEND_ERR = 2010;
	public static final int CREATE_GROUP_ERROR = 5004;
	public static final int JOIN_GROUP_ERROR = 5013;
	/**
	 * 群组内有的成员不在<br>
	 * 
	 * 例如：在向群组添加成员时
	 */
	public static final int MEMBER_PART_NOT_EXIST = 5001;//群组成员：部分成员不存在
	/**
	 * 群组内成员超上限<br>
	 * 
	 * 例如：在向群组添加成员时
	 */
	public static final int GROUPUSERS_MAXIMUM_LIMIT = 5002;//群组成员超上限
	
	/**
	 * 用户创建群组个数超上限
	 */
	public static final int GROUP_MAX_LIMIT = 5003;//群上限
	/**
	 * 群组的id不存在<br>
	 * 
	 * 例如：在给定群组ID查询群组时
	 */
	public static final int GROUPNUM_NOT_EXIST = 5010;
	/**
	 * Same value as GROUPNUM_NOT_EXIST; both names stand for the one code 5010.
	 */
	public static final int GROUP_NOT_EXIST_ERROR = 5010;//群组不存在
	/**
	 * 不是群组的成员<br>
	 * 
	 * 例如：获取群组号信息时群组没有找到
	 */
	public static final int NOT_GROUP_USER = 5011;

	/**
	 * Shares 5020 with API_ERR_CLIENT_IP_ERROR, so testing for either name also matches the other.
	 */
	public static final int PROHIBIT_KICKING = 5020;//禁止踢人用户非群主
	
	/**文件过大*/
	public static final int FILE_TOO_LARGE = 2014;

	/**
	 * 用户不存在
	 */
	public static final int API_ERR_USER_NOT_EXISTS = 10011;
	/**
	 * ps 请求参数错误 参数错误
	 */
	public static final int API_ERR_PS_ERR_PARAM = 19999;
	/**
	 * PS 内部错误 服务器内部错误 系统错误
	 */
	public static final int API_ERR_PS_ERR_SYSTEM = 19998;
	
   /**
    * 注册未通过认证
    */
   public static final int API_ERR_NON_BOX_EQUIPMENT = 1101;
   /**
    * 该手机号码已非法注册为FreeppID
    */
   public static final int API_ERR_INVALID_FREEPP = 1031;

   /**
    * PS服务器维护错误
    */
   public static final int SERVER_MAINTAIN = 22000;
	
	/**
	 * Opens the 10000-10013 block; it differs from INVALID_FREEPP and CS_INVALID_FREEPP, which are
	 * both 300002.
	 */
	public static final int API_ERR_PS_INVALID_FREEPP = 10000;
	
	
	/**
    * 批量请求功能被禁用
    */
   public static final int API_BATCH_HAD_DISABLE = 10013;
	
	/**
	 * 会话请求
	 */
	public static final int API_ERR_PS_SESSION_ERROR = 10003;
	/**
	 * 发送消息请求
	 */
	public static final int API_ERR_PS_MESSAGE_SEND_ERROR = 10004;
	/**
	 * 删除会话
	 */
	public static final int API_ERR_PS_SESSION_DEL_ERROR = 10005;
	/**
	 * 获取消息
	 */
	public static final int API_ERR_PS_MESSAGE_GET_ERROR = 10006;
	/**
	 * 发送消息回执
	 */
	public static final int API_ERR_PS_MESSAGE_ACK_ERROR = 10007;
	
	/**
	 * 发送批量消息部分失败
	 */
	public static final int API_ERR_PS_MESSAGE_SEND_PART_ERROR = 10008;
	
	/**
	 * 10012 has two names, this one and MORE_MESSAGE.
	 */
	public static final int API_ERR_PS_MESSAGE_ACK_HAVE_MESSAGE = 10012;
	public static final int MORE_MESSAGE = 10012;
	
	/**
	 * 用户所在区域不允许进行该请求
	 */
	public static final int API_ERR_ALOWIPS = 10009;
	/**
	 * 推送用户所在区域不允许进行该请求
	 */
	public static final int API_PUSHSERVICE_ERR_CLIENT_IP_ERROR = 10009;
	
	public static final int API_ERR_PS_SENDER_ERROR = 10010;
	/**
	 * 客户端所在区域不允许进行该请求
	 */
	public static final int API_ERR_CLIENT_IP_ERROR = 5020;
	/**
	 *  无效的freeppid
	 */
	public static final int INVALID_FREEPP = 300002;
	/**
	 * 请求参数错误
	 */
	public static final int PARAM_ERR = 1007;
	/**
	 * 发送短信失败
	 */
	public static final int API_ERR_SEND_SMS_FAILED = 1001;
	/**
	 * 当前手机号码短信当天发送过多
	 */
	public static final int API_ERR_SEND_PINCODE_EXCEED = 1002;
	/**
	 * Alias of API_ERR_SEND_PINCODE_EXCEED; the lines below likewise give 1003, 1004 and 1005 a
	 * second name each.
	 */
	public static final int PINCODE_OVERCOUNT = 1002;
	/**
	 * 当前手机号码收到验证码方法次数达到当天上线
	 */
	public static final int API_ERR_CHECK_PINCODE_EXCEED = 1003;
	public static final int VALIDATION_OVERCOUNT = 1003;
	/**
	 * 验证码不存在
	 */
	public static final int API_ERR_PINCODE_NOT_EXIST = 1004;
	public static final int VALIDATION_PINCODE_NOT_EXIST = 1004;
	/**
	 * 验证码错误
	 */
	public static final int API_ERR_CHECK_PINCODE_ERROR = 1005;
	public static final int VALIDATION_PINCODE_ERROR = 1005;
	/**
	 * 缺少注册码
	 */
	public static final int API_ERR_MISSED_PARAMATER = 1007;
	
	/**
	 * 1011 has three names here: this one, INVALID_SESSION and ILLEGAL_SESSION.
	 */
	public static final int API_ERR_INVALID_CS_SESSION = 1011;
	
	/**
	 * 注册失败，用户暂时未卸载移动
	 */
	public static final int API_ERR_UNINSTALL_FREEPP_MOBILE = 1012;

	/**
	 * 设置信息失败
	 */
	public static final int API_ERR_SET_PROFILE_FAIL = 1013;
	
	/**
	 * Among these 10xx codes, 1008, 1012 and 1019 are also named later as ILLEGAL_NUMBER,
	 * UNFREEPP_USER and BANNED_USER.
	 */
	public static final int API_ERR_NOT_FOUND_UPADTE = 1014;
	/**
	 * 无效国家码
	 */
	public static final int API_ERR_INVALID_COUNTRY_CODE = 1009;
	/**
	 * 无效激活码
	 */
	public static final int API_ERR_INVALID_ACTIVATE_CODE = 1006;
	/**
	 * 无效手机号码
	 */
	public static final int API_ERR_INVALID_MOBILE_NUMBER = 1008;
	/**
	 * 该freepp ID被禁止上马移动
	 */
	public static final int API_ERR_PROHIBIT_FREEPP_MOBILE = 1019;
	/**
	 * 请求未通过认证
	 */
	public static final int API_ERR_CHALLENGE = 1020;
	/**
	 * 获取注册码失败
	 */
	public static final int API_ERR_ALLOCATE_NUMBER_ERROR = 1010;
	/**
	 * 铃声文件格式错误
	 */
	public static final int API_ERR_RINGFILE_FORMAT = 1021;
	/**
	 * 铃声或语音格式错误
	 */
	public static final int API_ERR_NOTICEFILE_FORMAT = 1022;
	/**
	 * 验证码已过期
	 */
	public static final int API_ERR_CHECK_PINCODE_TIMEOUT = 1015;
	
	/**
	 * 提交的邮箱被占用（已存在）
	 */
	public static final int API_ERR_EMAIL_EXIST = 1016;
	
	/**
	 * 移动offline,取消通知失败
	 */
	public static final int API_ERR_UNREGISTER_PUSH_SERVICE = 1017;
	
	/**
	 * 版本号错误，不能通知升级
	 */
	public static final int API_ERR_BOX_VERSION_ERROR = 1035;
	
	/**
	 * 升级发送短信错误
	 */
	public static final int API_ERR_BOX_SEND_MESSAGE_LOGIN = 1036;
	
	/**
	 * 该手机号被包月用户
	 */
	public static final int API_ERR_ENTERPRISE_USER =1037 ;
	
	
	/************************************** session service start ************************************/
	
	/**
	 * 非法请求的会话ID。
	 */
	public static final int CS_ILLEGAL_SESSION = 300001;
	
	/**
	 * 无效的freeppid
	 */
	public static final int CS_INVALID_FREEPP = 300002;
	
	/**
	 * 密码无效
	 */
	public static final int CS_INVALID_PWD = 300003;
	
	/**
	 * 登录失败
	 */
	public static final int CS_LOGIN_FAIL = 300004;
	
	/**
	 * 参数错误
	 */
	public static final int CS_PARAM_ERR = 399998;
	
	/**
	 * 系统错误,请稍后再试
	 */
	public static final int CS_SYSTEM_ERR = 399999;
	
	/************************************************** session service end ****************************************************/
	
	/**
	 * 免费短信错误
	 */
	public static final int NCL_SEND_ERR = 4001;
	
	/**
	 * 彩信错误
	 */
	public static final int MMS_SEND_ERR = 3001;
	
	/**
	 * 非法的彩信文件
	 */
	public static final int ILLEGAL_MMS_FILE = 3002;
	
	/**
	 * 不合法的彩信服务
	 */
	public static final int ILLEGAL_SERVICE_SUPPORT = 3003;
	
	/**
	 * 对端用户者此时无法接收音视频
	 */
	public static final int API_ERR_CALLEE_NO_AUDIO = 3004;
	/**
	 * 请求图片过大
	 */
	public static final int API_IMG_TOO_LARGE=1032;
	
	/**
	 * 不支持该格式注册
	 */
	public static final int API_ILLEGAL_EMAIL=1033;
	
	
	/**
	 * Of the neighbouring codes, 1032 is both API_IMG_TOO_LARGE and AVATAR_IMG_TOO_LARGE, and 1033
	 * is both API_ILLEGAL_EMAIL and AUDIO_NOT_MOD, so what they mean depends on the request that
	 * returned them.
	 */
	public static final int API_REGISTERED_FREEPP=1030;
	/**
	 * MD5 包体正真格式不正确
	 */
	public static final int API_ERR_MD5_ERROR=1034;

	//用户注册邮箱
	/**
	 * 尚未创建密码
	 */
	public static final int API_UNCTEATE_EMAIL  =1051; 
	/**
	 * 
	 *您已验证过邮箱，请使用邮箱直接登录
	 */
	public static final int API_HADVALIDATE_EMAIL = 1052;  
	/**
	 * 新密码与旧密码相同 
	 */
	public static final int API_ERR_COMPARE_OLDPASSWORD = 1050;  
	
	/**
	 * 头像过大
	 */
	public static final int AVATAR_IMG_TOO_LARGE = 1032;
	
	/**
	 * audio类型不支持
	 */
	public static final int AUDIO_NOT_MOD = 1033;
	
	/**
	 * 被禁用户
	 */
	public static final int BANNED_USER = 1019;
	
	 /**
     * 非VMS用户
     */
    public static final int UNFREEPP_USER = 1012;
    
    /**
     * Invalid CallSession
     */
    public static final int INVALID_SESSION = 1011;
 
    /**
     * 非法的vms文件
     */
    public static final int ILLEGAL_VMS_FILE = 2012;

    /**
     * 非法的session
     */
    public static final int ILLEGAL_SESSION = 1011;
    
    /**
     * 不支持的号码
     */
    public static final int ILLEGAL_NUMBER = 1008;
    
    
    
    /**
     * Continues on from API_ERR_NON_BOX_EQUIPMENT (1101) with the consecutive codes 1102-1105.
     */
    public static final int API_ERR_ALREADY_FREEPP_MOBILE=1102;
    public static final int API_ERR_ALREADY_BOX_BIND=1103;
    public static final int API_ERR_NOT_APPLY_BOX_BIND=1104;
    public static final int API_ERR_NOT_BOX_BIND=1105;
    
	/**
	 * 返回结果是否是网络问题.
	 */
	public static boolean isNetworkError(int error) {
		// Matches only the exact values -9999 and 9998; other codes, such as SYSTEM_ERR 9999 or
		// -9998, count as non-network. Example: isNetworkError(IO_ERROR) is true and
		// isNetworkError(SERVER_ERROR) is false.
		return (error == IO_ERROR || error == CLIENT_PROTOCOL_ERROR);
	}
	
	
	
	/**解析接口返回的xml字符串发生异常*/
	public static final int HTTP_RESOLVING_ERROR = 9997;
	
	/**服务器繁忙*/
	public static final int SERVER_BUSY = 1000;
}
