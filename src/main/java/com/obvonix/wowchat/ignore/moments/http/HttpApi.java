/*
 * Collects the server host name and the relative endpoint paths for the member and topic APIs as
 * constants.
 */
package com.obvonix.wowchat.ignore.moments.http;

public interface HttpApi {
    String ROOT_HOST_NAME = "203.0.113.52";

    String MEMBER_API_PATH = "/cf/api/member/";
    /**
     * Each endpoint is its group prefix plus a name, e.g. MEMBER_UPLOAD_AVATAR is
     * /cf/api/member/avatars.
     */
    String MEMBER_UPLOAD_AVATAR = MEMBER_API_PATH + "avatars";
    String MEMBER_DOWNLOAD_AVATAR = MEMBER_API_PATH + "download_avatars";

    String FRIENDS_API_PATH = "/cf/api/topic/";
    /**
     * Moment endpoints share the /cf/api/topic/ prefix, so FRIENDS_SEND_MOMENT_URL is
     * /cf/api/topic/send_moment; changing FRIENDS_API_PATH moves them all.
     */
    String FRIENDS_PREPARE_UPLOAD_MOMENT_URL = FRIENDS_API_PATH + "prepare_upload_moment";
    String FRIENDS_SEND_MOMENT_URL = FRIENDS_API_PATH + "send_moment";
    String FRIENDS_UPLOAD_MOMENT_ATTACHMENT_URL = FRIENDS_API_PATH + "upload_moment_attachment";
    String FRIENDS_DOWNLOAD_MOMENT_ATTACHMENT_URL = FRIENDS_API_PATH + "download_moment_attachment";
    String FRIENDS_DELETE_MOMENT_URL = FRIENDS_API_PATH + "delete_moment";
    String FRIENDS_GET_FRIEND_MOMENTS_URL = FRIENDS_API_PATH + "get_friend_moments";
    String FRIENDS_GET_USER_MOMENTS_URL = FRIENDS_API_PATH + "get_user_moments";
    String FRIENDS_SEND_MOMENT_COMMENT_URL = FRIENDS_API_PATH + "send_moment_comment";
    String FRIENDS_SET_MOMENT_LIKE_URL = FRIENDS_API_PATH + "set_moment_like";
    String FRIENDS_DELETE_MOMENT_COMMENT_URL = FRIENDS_API_PATH + "delete_moment_comment";
    String FRIENDS_GET_MOMENTS = FRIENDS_API_PATH + "get_moments";
}
