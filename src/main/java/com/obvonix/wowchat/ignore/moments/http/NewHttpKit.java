/*
 * Builds the moment, comment, like and avatar HTTP calls as PostRequest objects and queues each on
 * an AsyncThreadPool, returning a request id that callers later pass to query or cancelOperation.
 * initMobileHost must run first: every request method checks mMobileHost and returns null without
 * queueing anything while it is unset, including after destroyClient. Most calls add the
 * AccountManager session and version "2.1" to the form params. Objects the response handling
 * needs, such as the Moment or Comment, ride along in extraData rather than being sent. Ids come
 * from one synchronized counter shared by all methods.
 */
package com.obvonix.wowchat.ignore.moments.http;

import android.content.Context;
import android.text.TextUtils;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.ignore.moments.AccountManager;
import com.obvonix.wowchat.ignore.moments.entity.Attachment;
import com.obvonix.wowchat.ignore.moments.entity.Comment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.util.SDCardUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHttpKit implements HttpApi {

    private static final String TAG = NewHttpKit.class.getSimpleName();

    /**
     * Set only by initMobileHost and cleared by destroyClient; each request builder reads it and
     * bails out with a null id when it is null.
     */
    private HttpHost mMobileHost;

    private AsyncThreadPool execute;

    /**
     * Per-instance sequence appended to the timestamp in request ids; only touched inside
     * synchronized getNextRequestId, so concurrent callers get distinct values.
     */
    private long serial_numbers = 0L;

    protected void removeRequestCacheOne(String requestId) {
        execute.removeRequestCacheOne(requestId);
    }

    protected void removeRequestCache(String requestId) {
        execute.removeRequestCache(requestId);
    }

    HttpHost getMobileHost() {
        return mMobileHost;
    }

    /**
     * Only creates the pool; no host is set, so request methods keep returning null until
     * initMobileHost is called.
     */
    public NewHttpKit(Context ctx) {
        execute = new AsyncThreadPool();

    }

    public void initMobileHost(String mobileIP, int mobilePort) {
        mMobileHost = new HttpHost(mobileIP, mobilePort);
    }

    /**
     * Clearing the host first makes any request method called afterwards return null, while
     * cancelAllTask stops what was already queued.
     */
    public void destroyClient() {
        mMobileHost = null;
        execute.cancelAllTask();
    }

    public void cancelOperation(String requesterId) {
        execute.cancelTask(requesterId);
    }

    /**
     * The pool's integer is mapped as 0 to PENDING and 1 to RUNNING, and every other value,
     * including unknown ones, falls to FINISHED.
     */
    public Status query(String requestId) {
        int status = execute.queryTask(requestId);
        switch (status) {
            case 0:
                return Status.PENDING;
            case 1:
                return Status.RUNNING;
            default:
                return Status.FINISHED;
        }
    }

    /**
     * Sends no session, only the id; the downloaded body is meant for filePath, so id "abc"
     * targets AVATAR_PATH + "abc.jpg".
     */
    public String downloadAvatarByFreeppId(String freeppId) {

        String requestId = null;
        if (mMobileHost == null) {
            return requestId;
        }

        requestId = getNextRequestId();
        BaseRequest req =
                new PostRequest(
                        10208,
                        requestId,
                        mMobileHost,
                        "/cf/api/member/download_avatars");
        req.params.put("freepp_id", freeppId);
        req.filePath = SDCardUtil.AVATAR_PATH + freeppId + ".jpg";

        execute.execute(req);

        return requestId;
    }

    /**
     * The session goes under the "token" key here, and because files is non-empty PostRequest
     * sends it as a multipart body.
     */
    public String uploadAvatar(File headFile) {
        String requestId = null;
        if (mMobileHost == null) {
            Print.w(TAG, "uploadMomentAttachment mMobileHost was null.");
            return requestId;
        }


        requestId = getNextRequestId();
        BaseRequest req =
                new PostRequest(
                        10209,
                        requestId,
                        mMobileHost,
                        "/cf/api/member/avatars");
        req.params.put("token", AccountManager.getSession());
        req.files.put("file", headFile);
        execute.execute(req);
        return requestId;
    }

    /**
     * attlist is forwarded unchanged; the moment is kept only in extraData for the response side.
     */
    public String prepareUploadMoment(Moment moment, String attlist) {
        String requestId = null;
        if (mMobileHost == null) {
            return requestId;
        }
        requestId = getNextRequestId();
        BaseRequest req =
                new PostRequest(
                        10066,
                        requestId,
                        mMobileHost,
                        "/cf/api/topic/prepare_upload_moment");
        req.params.put("session", AccountManager.getSession());
        req.params.put("attlist", attlist);
        req.params.put("version", "2.1");
        req.extraData.put("moment", moment);
        execute.execute(req);
        return requestId;

    }

    public String uploadMomentAttachment(Moment moment, List<Attachment> needUploadAttachList) {

        String requestId = null;
        if (mMobileHost == null) {
            Print.w(TAG, "uploadMomentAttachment mMobileHost was null.");
            return requestId;
        }
        // A null or empty list returns null without consuming a request id.
        if (needUploadAttachList == null || needUploadAttachList.size() == 0) {
            Print.w(TAG, "uploadMomentAttachment needUploadAttachList was empty.");
            return requestId;
        }
        // Only the first attachment is uploaded per call; the rest stay in the list placed in
        // extraData.
        Attachment attach = needUploadAttachList.get(0);

        requestId = getNextRequestId();
        BaseRequest req =
                new PostRequest(
                        10067,
                        requestId,
                        mMobileHost,
                        "/cf/api/topic/upload_moment_attachment");
        req.params.put("moment_id", moment.getMomentId());
        req.params.put("session", AccountManager.getSession());
        req.params.put("attid", String.valueOf(attach.getAttachId()));
        req.params.put("mime", attach.getMine());
        // Each file goes in a single part, part 1 and marked last, so the part checksum equals the
        // whole-file checksum.
        req.params.put("partnumber", "1");
        req.params.put("lastpart", "true");
        req.params.put("completemd5", attach.getMd5());
        req.params.put("partmd5", attach.getMd5());
        req.files.put("file", new File(attach.getPath()));
        req.params.put("version", "2.1");
        req.extraData.put("moment", moment);
        if (needUploadAttachList != null) {
            // The whole list, including the attachment being uploaded now, travels with the
            // request.
            req.extraData.put("attachs", needUploadAttachList);
        }
        execute.execute(req);
        return requestId;
    }
    /**
     * 下载朋方圈对应的图片
     *
     * @param attach
     * @param thumbwidth 缩略图宽度，为空时下载原图
     */
    public String downloadMomentAttachment(Attachment attach, String thumbwidth) {
        // Null when no host is set; otherwise returns the id built below rather than one from
        // getNextRequestId.
        String requestId = null;
        if (mMobileHost == null) {
            return requestId;
        }
        // The id depends only on the attachment and width, so a repeat request for the same image
        // reuses the id; moment "m1", attachment 2 and width "200" give "m1_2_200", and a null
        // width gives "m1_2_null".
        requestId =
                attach.getMomentId() + "_" + attach.getAttachId() + "_"
                        + thumbwidth;

        BaseRequest req =
                new PostRequest(
                        10068,
                        requestId,
                        mMobileHost,
                        "/cf/api/topic/download_moment_attachment");
        req.params.put("moment_id", attach.getMomentId());
        req.params.put("attid", String.valueOf(attach.getAttachId()));
        req.params.put("session", AccountManager.getSession());
        //未指定缩略图宽度时下载原图
        if (TextUtils.isEmpty(thumbwidth)) {
            // With no width the full image is written to the attachment's own path; with a width
            // the server is asked for a thumbnail, which goes to the thumbnail path.
            req.filePath = attach.getPath();
        } else {
            req.params.put("thumbwidth", thumbwidth);
            req.filePath = attach.getThumbnailImagePath();
        }
        req.params.put("version", "2.1");
        req.extraData.put("attach", attach);
        execute.execute(req);
        return requestId;
    }

    public String sendMoment(Moment moment) {
        String requestId = null;
        if (mMobileHost == null) {
            return requestId;
        }
        requestId = getNextRequestId();
        BaseRequest req =
                new PostRequest(
                        10069,
                        requestId,
                        mMobileHost,
                        "/cf/api/topic/send_moment");
        req.params.put("session", AccountManager.getSession());
        // moment_id, picture and voice are sent only when the moment has attachments; a text-only
        // moment sends none of them.
        if (moment.getAttachList() != null && moment.getAttachList().size() != 0) {
            req.params.put("moment_id", moment.getMomentId());
            List<Attachment> list = moment.getAttachList();
            JSONArray jsonPicttures = null;
            JSONObject jsonVoice = null;
            try {
                for (Attachment attach : list) {
                    // Types are chosen by the mime prefix; attachments whose mime starts with
                    // neither "image" nor "audio" are left out of the request.
                    if (attach.getMine().startsWith("image")) {
                        JSONObject jsonPitcture = new JSONObject();
                        jsonPitcture.put("attid", attach.getAttachId());
                        jsonPitcture.put("md5", attach.getMd5());
                        // "exists" is the inverse of isNeedUpload, so an attachment that still
                        // needs uploading is reported with exists false.
                        jsonPitcture.put("exists", !attach.isNeedUpload());
                        if (jsonPicttures == null) {
                            jsonPicttures = new JSONArray();
                        }
                        jsonPicttures.put(jsonPitcture);
                    } else if (attach.getMine().startsWith("audio")) {
                        // Each audio attachment replaces jsonVoice, so with several audio entries
                        // only the last one's fields are sent.
                        jsonVoice = new JSONObject();
                        jsonVoice.put("attid", attach.getAttachId());
                        jsonVoice.put("md5", attach.getMd5());
                        jsonVoice.put("exists", !attach.isNeedUpload());
                        jsonVoice.put("mime", attach.getMine());
                        jsonVoice.put("duration", attach.getDuration());
                    }
                }

            } catch (JSONException e) {
                Print.e(TAG, "sendMoment json Exception", e);
                // On a JSON failure nothing is queued and null is returned, though a request id
                // was already drawn from the counter.
                return null;
            }
            if (jsonPicttures != null) {
                req.params.put("picture", jsonPicttures.toString());
            }
            if (jsonVoice != null) {
                req.params.put("voice", jsonVoice.toString());
            }


        }
        // text is always present, sent as "" when the moment has none, whereas mentions below is
        // omitted entirely when empty.
        setNullValueEmpty(req.params, "text", moment.getText());
        String mentionIds = moment.getMentionIds();
        setNotNullValue(req.params, "mentions", mentionIds);
        req.params.put("version", "2.1");
        req.extraData.put("moment", moment);
        execute.execute(req);
        return requestId;
    }

    public String deleteMoment(Moment moment, String momentId) {
        String requestId = null;
        if (mMobileHost == null) {
            return requestId;
        }
        requestId = getNextRequestId();
        BaseRequest req =
                new PostRequest(
                        10070,
                        requestId,
                        mMobileHost,
                        "/cf/api/topic/delete_moment");
        req.params.put("session", AccountManager.getSession());
        req.params.put("moment_id", momentId);
        req.params.put("version", "2.1");
        req.extraData.put("moment", moment);
        execute.execute(req);
        return requestId;
    }

    public String getFriendMoments(String momentId, boolean isHistory) {
        String requestId = null;
        if (mMobileHost == null) {
            return requestId;
        }
        requestId = getNextRequestId();

        BaseRequest req =
                new PostRequest(
                        10071,
                        requestId,
                        mMobileHost,
                        "/cf/api/topic/get_friend_moments");
        req.params.put("session", AccountManager.getSession());
        // An empty momentId sends no moment_id at all.
        setNotNullValue(req.params, "moment_id", momentId);
        req.params.put("version", "2.1");
        // isHistory is not sent to the server; it is kept only in extraData for the code handling
        // the reply.
        req.extraData.put("is_history", isHistory);
        execute.execute(req);
        return requestId;

    }

    public String getUserMoments(String freeppNum, String momentId) {
        String requestId = null;
        if (mMobileHost == null) {
            return requestId;
        }
        requestId = getNextRequestId();

        BaseRequest req =
                new PostRequest(
                        10072,
                        requestId,
                        mMobileHost,
                        "/cf/api/topic/get_user_moments");
        req.params.put("session", AccountManager.getSession());
        req.params.put("freepp", freeppNum);
        // The moment_id is sent only when non-empty, and the freepp number is also copied into
        // extraData.
        if (!TextUtils.isEmpty(momentId)) {
            req.params.put("moment_id", momentId);
        }
        req.params.put("version", "2.1");
        req.extraData.put("freepp", freeppNum);
        execute.execute(req);
        return requestId;

    }

    public String sendMomentComment(
            Comment commentObj, String momentId, String comment, String freeppNum) {

        String requestId = null;
        if (mMobileHost == null) {
            return requestId;
        }
        requestId = getNextRequestId();

        BaseRequest req =
                new PostRequest(
                        10073,
                        requestId,
                        mMobileHost,
                        "/cf/api/topic/send_moment_comment");
        req.params.put("session", AccountManager.getSession());
        req.params.put("moment_id", momentId);
        req.params.put("comment", comment);
        // to_name is added only when freeppNum is non-empty.
        setNotNullValue(req.params, "to_name", freeppNum);
        req.params.put("version", "2.1");
        req.extraData.put("moment_comment", commentObj);
        execute.execute(req);

        return requestId;
    }

    public String setMomentLike(Comment likeObj, String momentId, int like) {
        String requestId = null;
        if (mMobileHost == null) {
            return requestId;
        }
        requestId = getNextRequestId();

        BaseRequest req =
                new PostRequest(
                        10074,
                        requestId,
                        mMobileHost,
                        "/cf/api/topic/set_moment_like");
        req.params.put("session", AccountManager.getSession());
        req.params.put("moment_id", momentId);
        // The int is sent as its decimal text, so like 1 becomes "1".
        req.params.put("like", String.valueOf(like));
        req.params.put("version", "2.1");
        req.extraData.put("moment_comment", likeObj);
        execute.execute(req);
        return requestId;
    }

    public String deleteMomentComment(Comment commentObj, String commentId) {
        String requestId = null;
        if (mMobileHost == null) {
            return requestId;
        }
        requestId = getNextRequestId();

        BaseRequest req =
                new PostRequest(
                        10075,
                        requestId,
                        mMobileHost,
                        "/cf/api/topic/delete_moment_comment");
        req.params.put("session", AccountManager.getSession());
        req.params.put("comment_id", commentId);
        req.params.put("version", "2.1");
        // moment_id is read from commentObj, so commentObj must be non-null even though commentId
        // is passed separately.
        req.params.put("moment_id", commentObj.getMomentId());
        req.extraData.put("moment_comment", commentObj);
        execute.execute(req);
        return requestId;
    }

    /**
     * Ids are "<millis>_<counter>", so at 5000 ms with the counter at 3 the id is "5000_3" and the
     * counter moves to 4; the counter keeps ids distinct within the same millisecond.
     */
    private synchronized String getNextRequestId() {
        StringBuilder builder = new StringBuilder();
        builder.append(System.currentTimeMillis()).append("_");
        builder.append(serial_numbers);
        // At Long.MAX_VALUE the counter restarts at 0 rather than overflowing to a negative
        // number.
        if (serial_numbers == Long.MAX_VALUE) {
            serial_numbers = 0L;
        }else {
            serial_numbers++;
        }
        return builder.toString();
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either leaves the parameter out of the
     * map.
     */
    private void setNotNullValue(Map<String, String> params, String paramName, String paramValue) {
        if (!TextUtils.isEmpty(paramValue)) {
            params.put(paramName, paramValue);
        }
    }

    /**
     * Null and "" both become an empty value, so the key is always sent.
     */
    private void setNullValueEmpty(Map<String, String> params, String paramName, String paramValue) {
        if (!TextUtils.isEmpty(paramValue)) {
            params.put(paramName, paramValue);
        } else {
            params.put(paramName, "");
        }
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

}
