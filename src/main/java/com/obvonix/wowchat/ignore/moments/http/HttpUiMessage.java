/*
 * Defines integer codes that name request and response types, plus operation result codes. Type
 * codes are MSG_BASE plus an offset, putting them between 10011 and 10209, except
 * TYPE_UPDATE_DOWNLOAD_PROGRESS, which is a raw 400; result codes run from 0 to 4. All these
 * values are distinct, so any of them can serve as a case label alongside the others.
 */
package com.obvonix.wowchat.ignore.moments.http;

public class HttpUiMessage {
    // User type events
    private static final int MSG_BASE = 10000;

    // ACTIONS, include REQUEST and RESPONSE
    public static final int TYPE_VALIDATE = MSG_BASE + 15;
    /**
     * Offsets are not listed in numeric order; TYPE_REGISTER is 10000 + 18 = 10018, and 10023 is
     * not used by any constant here.
     */
    public static final int TYPE_REGISTER = MSG_BASE + 18;
    public static final int TYPE_CHECK_ACCOUNT = MSG_BASE + 19;
    public static final int TYPE_REGISTER_ACCOUNT = MSG_BASE + 20;
    public static final int TYPE_LOGIN_ACCOUNT = MSG_BASE + 21;
    public static final int TYPE_UPDATE_EMAIL = MSG_BASE + 22;
    public static final int TYPE_APPLY_EMAIL = MSG_BASE + 26;
    public static final int TYPE_CHANGE_PASSWORD = MSG_BASE + 28;
    public static final int TYPE_RESET_PASSWORD = MSG_BASE + 29;
    /**
     * Listed after 10029 but its value is 10027, so a new code must be checked against every
     * offset, not just its neighbours.
     */
    public static final int TYPE_VALIDATE_EMAIL = MSG_BASE + 27;
    public static final int TYPE_VALIDATE_PINCODE = MSG_BASE + 25;
    public static final int TYPE_GET_PINCODE = MSG_BASE + 24;
    /**
     * This resolves to 10060, while the next five lines resolve to values from 10047 down to
     * 10042, skipping 10044, which follows them.
     */
    public static final int TYPE_LOAD_MY_VACARD_PHOTO = MSG_BASE + 60;
    public static final int TYPE_CHECK_MY_VCARD = MSG_BASE + 47;
    public static final int TYPE_LOAD_VCARD = MSG_BASE + 46;
    public static final int TYPE_UPLOAD_FILE = MSG_BASE + 45;
    public static final int TYPE_UPLOAD_VCARD_PHOTO = MSG_BASE + 43;
    public static final int TYPE_LOAD_VACARD_PHOTO = MSG_BASE + 42;
    public static final int TYPE_UPLOAD_VCARD_NICK_NAME = MSG_BASE + 44;
    public static final int TYPE_DOWNLOAD_STKPKG_TOPIC = MSG_BASE + 65;
    public static final int TYPE_DOWNLOAD_STICKER = MSG_BASE + 31;
    public static final int TYPE_DOWNLOAD_STICKERPACKAGE = MSG_BASE + 33;
    public static final int TYPE_DOWNLOAD_THUMBNAIL = MSG_BASE + 35;
    public static final int TYPE_DOWNLOAD_APK = MSG_BASE + 39;
    /**
     * Offset 206 places this with the 200-range codes (10200 to 10209) rather than beside the
     * other download codes in the 10030s.
     */
    public static final int TYPE_DOWNLOAD_LAUNCH_IMAGE = MSG_BASE + 206;
    public static final int TYPE_DOWNLOAD_STKPKG_ICON = MSG_BASE + 37;
    public static final int TYPE_DOWNLOAD_STKPKG_SNAPSHOT = MSG_BASE + 38;
    public static final int TYPE_DOWNLOAD_ATTACHMENT = MSG_BASE + 34;
    public static final int TYPE_DOWNLOAD_SERVICE_ICON = MSG_BASE + 36;
    public static final int TYPE_RETRIEVE_MESSAGE = MSG_BASE + 41;
    public static final int TYPE_UIRETRIEVE_MESSAGE = MSG_BASE + 32;
    public static final int TYPE_RETRIEVE_SERVICE_INFO = MSG_BASE + 49;
    public static final int TYPE_RETRIEVE_STKPKG_INFO = MSG_BASE + 48;
    public static final int TYPE_RETRIEVE_CONV_INFO = MSG_BASE + 50;
    public static final int TYPE_LEAVE_CONV = MSG_BASE + 51;
    public static final int TYPE_INVITE_CONV = MSG_BASE + 52;
    public static final int TYPE_CREATE_CONV = MSG_BASE + 53;
    public static final int TYPE_SEND_MESSAGE = MSG_BASE + 40;
    public static final int TYPE_REPLY_MESSAGE = MSG_BASE + 59;
    public static final int TYPE_SEND_MULTI_MESSAGE = MSG_BASE + 61;
    public static final int TYPE_ACK_MESSAGE = MSG_BASE + 64;
    public static final int TYPE_GETMESSAGE = MSG_BASE + 63;
    public static final int TYPE_CHECK_MYPROFILE = MSG_BASE + 62;
    public static final int TYPE_CHECK_UPGRADE = MSG_BASE + 17;
    public static final int TYPE_LOGIN = MSG_BASE + 16;
    public static final int TYPE_SMS_PINCODE = MSG_BASE + 11;
    public static final int TYPE_VOICE_PINCODE = MSG_BASE + 13;
    public static final int TYPE_DELETE_FRIENDS = MSG_BASE + 77;
    public static final int TYPE_GET_FRIENDS = MSG_BASE + 78;
    /**
     * Calling codes use offsets 200 to 204, e.g. TYPE_DIAL is 10201 and TYPE_FIND_CALLEE is 10200.
     */
    public static final int TYPE_DIAL = MSG_BASE + 201;
    public static final int TYPE_FIND_CALLEE = MSG_BASE + 200;
    public static final int TYPE_PREPARE_CALL = MSG_BASE + 202;
    public static final int TYPE_QUERY_CALLEE_RING = MSG_BASE + 203;
    public static final int TYPE_UPLOAD_CALLLOG = MSG_BASE + 204;
    public static final int TYPE_GET_LAUNCH_IMAGE = MSG_BASE + 205;
    public static final int TYPE_LOAD_VCARD_BY_FREEPPIDS = MSG_BASE + 207;
    public static final int TYPE_DOWNLOAD_AVATAR_BY_FREEPPID = MSG_BASE + 208;
    public static final int TYPE_UPLOAD_AVATAR = MSG_BASE + 209;

    public static final int TYPE_REPORT = MSG_BASE + 57;
    public static final int TYPE_SEND_MMS = MSG_BASE + 58;
    /**
     * The codes from here to TYPE_SET_USERNAME take every offset from 66 to 85 except 77 and 78,
     * which belong to the friend codes above; the lowest is TYPE_PREPARE_UPLOAD_MOMENT at 10066
     * and the highest TYPE_GET_MOMENT at 10085.
     */
    public static final int TYPE_DOWNLOAD_MOMENT_ATTACHMENT_IMAGE = MSG_BASE + 84;
    public static final int TYPE_GET_MOMENT = MSG_BASE + 85;
    public static final int TYPE_DOWNLOAD_MOMENT_ATTACHMENT = MSG_BASE + 68;
    public static final int TYPE_GET_FRIEND_MOMENTS = MSG_BASE + 71;
    public static final int TYPE_GET_USER_MOMENTS = MSG_BASE + 72;
    public static final int TYPE_SEND_MOMENT = MSG_BASE + 69;
    public static final int TYPE_SEND_MOMENT_COMMENT = MSG_BASE + 73;
    public static final int TYPE_DELETE_MOMENT = MSG_BASE + 70;
    public static final int TYPE_DELETE_MOMENT_COMMENT = MSG_BASE + 75;
    public static final int TYPE_UPLOAD_MOMENT_ATTACHMENT = MSG_BASE + 67;
    public static final int TYPE_PREPARE_UPLOAD_MOMENT = MSG_BASE + 66;
    public static final int TYPE_SET_MOMENT_LIKE = MSG_BASE + 74;
    public static final int TYPE_SET_FRIENDS = MSG_BASE + 76;
    public static final int TYPE_GET_USER_PRIVACY = MSG_BASE + 80;
    public static final int TYPE_SET_USER_PRIVACY = MSG_BASE + 79;
    public static final int TYPE_SET_USER_SEX = MSG_BASE + 82;
    public static final int TYPE_GET_USER_PROFILE = MSG_BASE + 83;
    public static final int TYPE_SET_USERNAME = MSG_BASE + 81;
    /**
     * Not based on MSG_BASE, so it is 400, far below every other type code, yet it equals none of
     * them and none of the OP_ codes.
     */
    public static final int TYPE_UPDATE_DOWNLOAD_PROGRESS = 400;
    /**
     * Contact sync and debug upload take offsets 54 to 56, giving 10054 to 10056.
     */
    public static final int TYPE_SYNC_ALL_CONTACT = MSG_BASE + 55;
    public static final int TYPE_SYNC_PART_CONTACT = MSG_BASE + 56;
    public static final int TYPE_UPLOAD_DEBUG = MSG_BASE + 54;

    // RESPONSE CODE
    public static final int OP_OK = 0;
    /**
     * Result codes are small values kept apart from the type codes; OP_OK is 0 and the failure
     * codes run from 1 to 4.
     */
    public static final int OP_BAD = 1;
    public static final int OP_ILLEGAL_NUMBER = 2;
    public static final int OP_PINCODE_OVERCOUNT = 3;
    public static final int OP_VALIDATION_OVERCOUNT = 4;

}
