/*
 * Static helpers that build moments and comments for the current account and hand them to
 * MomentsManager. New moments and comments get ids from createUniqueId. sendMoment first copies
 * each attachment into the moments folders named by SDCardUtil and points the attachment at its
 * copy. Likes and replies set the moment's hasComment flag the first time, and unliking deletes
 * the user's stored like before telling the manager.
 */
package com.obvonix.wowchat.ignore.moments.util;

import com.obvonix.wowchat.ignore.moments.AccountManager;
import com.obvonix.wowchat.ignore.moments.MomentsManager;
import com.obvonix.wowchat.ignore.moments.entity.Attachment;
import com.obvonix.wowchat.ignore.moments.entity.Comment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;

import java.io.File;
import java.io.IOException;
import java.util.List;

/***
 * 对moment的基本操作，进行了简单的封装
 */
public class MomentsHelper
{
    /***
     * 发送一条新的
     * moment。首先会在数据库插入一条新数据，在其中控制attch文件的拷贝
     * @param text
     * 		moment内容
     * @param attachList
     * 		moment对应的attch列表
     * @param mentionIds
     * 		moment对应的mentionid
     */
    public static void sendMoment(String text, List<Attachment> attachList, String mentionIds)
    {
        // Stores the moment before sending it. Attachments are copied into the moments folders
        // first. A failed copy is logged and the moment is neither saved nor sent.
        Moment moment = new Moment();

        //1.保存moment
        String momentId = createUniqueId();
        moment.setIsValid(1);
        moment.setMomentId(momentId);
        moment.setSenderId(AccountManager.getInstance().getCurrentAccount().getFreeppId());
        // Creation time is stored in seconds, while replyMoment stores comment times in
        // milliseconds.
        moment.setCreateTime(System.currentTimeMillis()/1000);
        moment.setText(text);
        moment.setLongitude(0);
        moment.setLatitude(0);
        moment.setMentionIds(mentionIds);
        // Status 0 is also what retransmitMoment resets to before sending again.
        moment.setMomentStatus(0);
        if(attachList != null)
        {
            //2.为attch拷贝文件，并对应修改数据库路径，插入到数据库
            for(Attachment attach:attachList)
            {
                // Attachments are changed in place, so the caller's Attachment objects end up
                // carrying the new moment id and the copied paths.
                attach.setMomentId(momentId);
                // Any MIME type starting with "audio" is stored as a .faa file; everything else is
                // treated as an image and stored as .jpg.
                if(attach.getMine().startsWith("audio"))
                {
                    String src = attach.getPath();
                    // The copy is named momentId_attachId, so moment "1000_3" with attachment id 7
                    // gives "1000_3_7.faa", unique within the moment.
                    String dst = SDCardUtil.MOMENTS_AUDIOS_SAVE_PATH+attach.getMomentId()+"_"+attach.getAttachId()+".faa";
                    try {
                        Util.fileCopy(new File(src), new File(dst));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Attachments earlier in the list already hold the new id and copied paths
                        // when this return happens.
                        return;
                    }
                    attach.setPath(dst);
                    attach.setThumbnailImagePath("");
                }
                else
                {
                    String src = attach.getPath();
                    String dst = SDCardUtil.MOMENTS_IMAGES_SAVE_PATH+attach.getMomentId()+"_"+attach.getAttachId()+".jpg";
                    try {
                        Util.fileCopy(new File(src), new File(dst));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    attach.setPath(dst);
                    // Only the thumbnail path is recorded; no thumbnail file is written here.
                    attach.setThumbnailImagePath(SDCardUtil.MOMENTS_IMAGES_SAVE_PATH+attach.getMomentId()+"_"+attach.getAttachId()+"_thumb"+".jpg");
                }
            }
            moment.setAttachList(attachList);
            // hasAttach is set for any non-null list, including an empty one.
            moment.setHasAttach(1);
        }
        MomentsManager.getInstance().saveMoment(moment);

        MomentsManager.getInstance().sendMoment(moment);
    }

    /***
     * 重传moment
     */
    public static void retransmitMoment(Moment moment)
    {
        // Resending refreshes the creation time to now, in seconds, and resets the status to 0,
        // then updates the stored row before the send.
        moment.setCreateTime(System.currentTimeMillis()/1000);
        moment.setMomentStatus(0);
        //数据库保存
        MomentsManager.getInstance().updateMoment(moment);

        MomentsManager.getInstance().sendMoment(moment);
    }

    /***
     * 回复moment
     */
    public static Comment replyMoment(Moment moment, String replyUserId, String content)
    {
        // The flag is set only while it is still 0, so later replies skip that manager call.
        if(moment.getHasComment() == 0)
        {
            // 置位hasComment
            MomentsManager.getInstance().setHasComment(moment,1);
        }

        Comment comment = new Comment();
        comment.setMomentId(moment.getMomentId());
        comment.setCommentId(createUniqueId());
        comment.setContent(content);
        // Milliseconds here, unlike the seconds used for moments.
        comment.setCreateTime(System.currentTimeMillis());
        comment.setCommentType(Comment.CommentType.REPLY);
        comment.setCommentStatus(0);
        comment.setFromUserId(AccountManager.getInstance().getCurrentAccount().getFreeppId());
        // The reply goes to the given user, who need not be the moment's sender.
        comment.setToUserId(replyUserId);

        MomentsManager.getInstance().addComment(comment);
        MomentsManager.getInstance().sendComment(comment);
        return comment;
    }

    /**
     * Any isLike other than 1 means unlike, and only the first like by the current user is
     * deleted. Without one, a like of the current user that is not stored is returned.
     */
    public static Comment setlike(Moment moment, int isLike)
    {
        Comment comment = null;
        if(isLike != 1)
        {
            // 取消like
            List<Comment> commentList = moment.getCommentList();
            // commentList must not be null here. The loop stops at the first like made by the
            // current account.
            for(int i = 0;i<commentList.size();i++)
            {
                comment = commentList.get(i);
                if(comment.getCommentType() == Comment.CommentType.LIKE)
                {
                    if(comment.getFromUserId().equals(AccountManager.getInstance().getCurrentAccount().getFreeppId()))
                    {
                        // 找到当前用户的like记录
                        MomentsManager.getInstance().deleteComment(comment);
                        break;
                    }
                }
                // Reset after each entry that does not match, so comment is non-null after the
                // loop only when the break ran.
                comment = null;
            }
            if(comment == null)
            {
                // 没有当前用户的like记录：仍向服务器取消该moment的like
                comment = new Comment();
                comment.setMomentId(moment.getMomentId());
                comment.setCommentType(Comment.CommentType.LIKE);
                comment.setFromUserId(AccountManager.getInstance().getCurrentAccount().getFreeppId());
            }
        }
        else
        {
            // 设置like
            comment = new Comment();
            comment.setCommentId(createUniqueId());
            comment.setMomentId(moment.getMomentId());
            comment.setCommentType(Comment.CommentType.LIKE);
            comment.setCommentStatus(0);
            comment.setFromUserId(AccountManager.getInstance().getCurrentAccount().getFreeppId());
            // A like is addressed to the moment's sender.
            comment.setToUserId(moment.getSenderId());
            MomentsManager.getInstance().addComment(comment);

            // 置位hasComment
            if(moment.getHasComment() == 0)
            {
                MomentsManager.getInstance().setHasComment(moment,1);
            }
        }
        // Both branches end here, passing the like or unlike comment together with the original
        // isLike value.
        MomentsManager.getInstance().setLike(comment, isLike);
        return comment;
    }

    /***
     * 删除moment
     */
    public static void deleteMoment(Moment moment)
    {
        MomentsManager.getInstance().deleteMoment(moment);
    }

    private static int m_partId = 0;
    /**
     * Synchronized so the counter increments atomically. An id is the millisecond time plus the
     * counter: time 1000 and counter 3 give "1000_3", so two ids made in the same millisecond
     * still differ. The counter is never reset.
     */
    private static synchronized String createUniqueId()
    {
        return System.currentTimeMillis()+"_"+(m_partId++);
    }



}
