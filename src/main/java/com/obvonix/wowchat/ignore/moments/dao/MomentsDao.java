/*
 * Stores and reads social-feed moments, their attachments and their comments in three SQLite
 * tables (moments, moments_attach, moments_comment), using the database handle taken from
 * ChatFrogDb at construction. Writes go through convertToCV or compiled insert statements, and
 * changes that span tables (renaming an id, deleting a moment, the batch upsert) run inside one
 * transaction. Reads build each Moment from a cursor row by fixed column position. For each moment
 * they then run one more query for its attachments and one for its comments, when its has_attach
 * or has_comment flag is 1. Most write methods log a failure and return -2 rather than throw.
 */
package com.obvonix.wowchat.ignore.moments.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.quarovex.freeppsdk.util.Md5Util;
import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.base.data.dao.ChatFrogDb;
import com.obvonix.wowchat.ignore.moments.AccountManager;
import com.obvonix.wowchat.ignore.moments.entity.Attachment;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.Comment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MomentsDao {
    private static final String TAG = MomentsDao.class.getSimpleName();

    /**
     * Single handle used by every method. It is null when ChatFrogDb has no database; only the
     * query methods check for that, and they return null.
     */
    private SQLiteDatabase m_db = null;

    public MomentsDao(){
        m_db = ChatFrogDb.getInstance().getSqlDateBase();
        if (m_db == null){
            Print.w(TAG, "ConvDao -- Init SQLiteDatabase in constructor is failed.");
        }
    }

    /**
     * Builds column values for a Moment, Attachment or Comment. Any other object gives empty
     * values. Strings are put only when non-empty, and numbers only when positive (coordinates
     * only when non-zero), so an update
     * leaves those columns unchanged instead of clearing them. Flag and status columns are always
     * written.
     */
    private ContentValues convertToCV(Object obj) {
        ContentValues cv = new ContentValues();

        if(obj instanceof Moment){
            Moment moment = (Moment) obj;
            if(!TextUtils.isEmpty(moment.getMomentId())){cv.put("moment_id",moment.getMomentId());}
            if(!TextUtils.isEmpty(moment.getSenderId())){cv.put("sender_id",moment.getSenderId());}
            if(moment.getCreateTime() > 0){cv.put("create_time",moment.getCreateTime());}
            if(!TextUtils.isEmpty(moment.getText())){cv.put("text",moment.getText());}
            // Coordinates of exactly zero are not put, so they keep the stored value on update
            // and fall back to the column default on insert.
            if(moment.getLongitude() != 0.0){cv.put("longitude",moment.getLongitude());}
            if(moment.getLatitude() != 0.0){cv.put("latitude",moment.getLatitude());}
            if(!TextUtils.isEmpty(moment.getMentionIds())){cv.put("mention_ids",moment.getMentionIds());}
            cv.put("is_valid", moment.getIsValid());
            cv.put("has_attach", moment.getHasAttach());
            cv.put("has_comment", moment.getHasComment());
            cv.put("moment_status",moment.getMomentStatus());
        }else if(obj instanceof Attachment) {
            Attachment attachment = (Attachment) obj;
            if (!TextUtils.isEmpty(attachment.getMomentId())) {
                cv.put("moment_id", attachment.getMomentId());
            }
            cv.put("attach_id", attachment.getAttachId());
            if(!TextUtils.isEmpty(attachment.getMine())){cv.put("mine",attachment.getMine());}
            if(!TextUtils.isEmpty(attachment.getPath())){cv.put("path",attachment.getPath());}
            if(!TextUtils.isEmpty(attachment.getThumbnailImagePath())){cv.put("thumbnail_image_path",attachment.getThumbnailImagePath());}
            if(attachment.getDuration() > 0){cv.put("duration",attachment.getDuration());}
            if(attachment.getCreateTime() > 0){cv.put("create_time",attachment.getCreateTime());}
        }else if(obj instanceof Comment){
            Comment comment = (Comment)obj;
            if(!TextUtils.isEmpty(comment.getMomentId())){cv.put("moment_id",comment.getMomentId());}
            if(!TextUtils.isEmpty(comment.getCommentId())){cv.put("comment_id",comment.getCommentId());}
            if(comment.getCreateTime() > 0){cv.put("create_time",comment.getCreateTime());}
            if(!TextUtils.isEmpty(comment.getFromUserId())){cv.put("from_user_id",comment.getFromUserId());}
            if(!TextUtils.isEmpty(comment.getToUserId())){cv.put("to_user_id",comment.getToUserId());}
            // comment_type and comment_status are always written, so the comment type must be
            // non-null. Content is stored only for REPLY comments with non-empty text. Every other
            // type leaves content out, so the column keeps its stored value on update or takes its
            // default on insert.
            cv.put("comment_type", comment.getCommentType().value());
            cv.put("comment_status", comment.getCommentStatus());
            if(comment.getCommentType() == Comment.CommentType.REPLY && !TextUtils.isEmpty(comment.getContent())){
                cv.put("content", comment.getContent());
            }
        }
        return cv;
    }

    public List<Moment> queryFailMoments(){
        List<Moment> momentList = null;
        if(m_db == null){return momentList;}
        StringBuffer sb = new StringBuffer();
        // Selects rows whose moment_status is -1, newest first. No is_valid filter is applied,
        // unlike queryMoments.
        sb.append("SELECT * FROM ").append("moments")
                .append(" WHERE ").append("moment_status").append("= -1")
                .append(" ORDER BY ").append("create_time").append(" DESC;");

        Cursor c = null;
        // The result is null only when there is no database. Otherwise it is a list: empty when
        // nothing matches, or holding the rows read so far if the cursor throws midway.
        momentList = new ArrayList<>();
        try {
            c = m_db.rawQuery(sb.toString(), null);
            if (c != null && c.moveToFirst()) {
                do {
                    // buildMoment with a null id set never returns null, so every row is added.
                    // Each call also runs that moment's attachment and comment queries.
                    Moment obj = buildMoment( c, null);
                    if (obj == null) continue;
                    momentList.add(obj);
                } while (c.moveToNext());
            }
         } catch (Exception e){
            Print.w(TAG, "queryFailMoments -- Query Fail Moment from db are error. info=" + e.getMessage());
         }finally {
            if(c != null) {
                c.close();
            }
        }
        Print.w(TAG, "queryFailMoments -- Query Fail Moment Count : " + momentList.size());
        return momentList;
    }

    /**
     * Renames a moment in moments and moments_attach inside one transaction, so both tables change
     * or neither does; moments_comment rows are not touched. The result is the number of moments
     * rows changed (0 when oldMomentId is unknown), or -2 after an exception has rolled back both
     * updates.
     */
    public long updateMomentId(String newMomentId, String oldMomentId){
        ContentValues cv = new ContentValues();
        cv.put("moment_id", newMomentId);
        long rowID = 0;
        SQLiteDatabase db = m_db;
        db.beginTransaction();
        try{
            rowID = db.update("moments", cv, String.format(Locale.US, "%s=?", "moment_id"), new String[]{oldMomentId});
            cv.clear();
            cv.put("moment_id", newMomentId);
            db.update("moments_attach", cv, String.format(Locale.US, "%s=?", "moment_id"), new String[]{oldMomentId});
            db.setTransactionSuccessful();
        }catch (Exception e){
            Print.w(TAG, "updateMomentId -- Update moment id to db is failed. info=" + e.getMessage());
            rowID = -2;
        }finally {
            db.endTransaction();
        }
        return rowID;
    }

    /**
     * Writes moment_status despite the parameter name. Returns the number of rows changed, 0 when
     * no moment has that id, or -2 on exception.
     */
    public long updateMomentSendStatus(String momentId, int commentStatus){
        ContentValues cv = new ContentValues();
        cv.put("moment_status", commentStatus);
        long rowID = 0;
        try{
            rowID = m_db.update("moments", cv, String.format(Locale.US, "%s=?", "moment_id"), new String[]{momentId});
         }catch (Exception e){
            Print.w(TAG, "updateMomentSendStatus -- Update MOMENT_STATUS to db is failed. info=" + e.getMessage());
            rowID = -2;
        }
        return rowID;
    }

    /**
     * Returns the number of rows changed or -2. The flag written here decides whether buildMoment
     * loads comments for this moment.
     */
    public long updateHasComment(String momentId, int hasComment){
        ContentValues cv = new ContentValues();
        cv.put("has_comment", hasComment);
        long rowID = 0;
        try{
            rowID = m_db.update("moments", cv, String.format(Locale.US, "%s=?", "moment_id"), new String[]{momentId});

        }catch (Exception e){
            Print.w(TAG, "updateMomentSendStatus -- Update MOMENT_STATUS to db is failed. info=" + e.getMessage());
            rowID = -2;
        }
        return rowID;
    }

    /**
     * convertToCV leaves out empty strings, non-positive times and zero coordinates, so this
     * update overwrites only the fields the Moment carries, while the flag and status columns are
     * always overwritten. The row is matched on getMomentId; the result is rows changed or -2.
     */
    public long updateMomentTable(Moment moment){
        ContentValues cv = convertToCV(moment);
        long rowID = 0;
        try{
            rowID = m_db.update("moments", cv, String.format(Locale.US, "%s=?", "moment_id"), new String[]{moment.getMomentId()});
        }catch (Exception e){
            Print.w(TAG, "updateComment -- Update Comment to db is failed. info=" + e.getMessage());
            rowID = -2;
        }

        return rowID;
    }

    /**
     * Removes every comment of one moment. Returns 1 whenever the delete runs, even if no rows
     * matched, and -2 on exception.
     */
    public long deleteComments(String momentId){
        long change = 0;
        try{
            m_db.delete("moments_comment", String.format("%s=?", "moment_id"), new String[]{momentId});
            change = 1;
        }catch (Exception e){
            Print.w(TAG, "delConv -- delete conv is failed. info=" + e.getMessage());
            change = -2;
        }

        return change;
    }

    /**
     * Removes comments with this comment_id. Returns 1 even when nothing matched, or -2 on
     * exception.
     */
    public long deleteComment(String commentId){
        long change = 0;
        try{
            m_db.delete("moments_comment", String.format("%s=?", "comment_id"), new String[]{commentId});
            change = 1;
        }catch (Exception e){
            Print.w(TAG, "delConv -- delete conv is failed. info=" + e.getMessage());
            change = -2;
        }

        return change;
    }

    /**
     * Deletes the moment row, its comments and its attachments in one transaction. On -2 the
     * transaction was not marked successful, so all three deletes roll back. Returns 1 even when
     * the id matched nothing.
     */
    public long deleteMoment(String momentId) {
        long change = 0;
        SQLiteDatabase db = m_db;
        db.beginTransaction();
        try {
            db.delete("moments", String.format("%s=?", "moment_id"), new String[]{momentId});
            db.delete("moments_comment", String.format("%s=?", "moment_id"), new String[]{momentId});
            db.delete("moments_attach", String.format("%s=?", "moment_id"), new String[]{momentId});
            db.setTransactionSuccessful();
            change = 1;
        } catch (Exception e) {
            Print.w(TAG, "delConv -- delete conv is failed. info=" + e.getMessage());
            change = -2;
        } finally {
            db.endTransaction();
        }
        return change;
    }

    /**
     * Uses one IN query to split the batch into new and already-stored moments. It inserts the new
     * ones with their attachments and comments and refreshes the stored ones, all inside one
     * transaction. Null or empty input only logs and returns.
     */
    public void insertOrUpdateMoments(List<Moment> moments){
        if(moments == null || moments.size() == 0){
            Print.w(TAG, "insertOrUpdateMoment error because is empty");
            return;
        }
        SQLiteDatabase db = m_db;
        db.beginTransaction();
        try{
            StringBuilder whereBuild = new StringBuilder();
            whereBuild.append("moment_id").append(" IN (");
            boolean isStart = true;
            // Keyed by moment id, so duplicate ids in the input keep only the last Moment.
            // Whatever is still here after the existing-id query is inserted.
            Map<String,Moment> insert = new HashMap<String,Moment>();
            List<Moment> update = new ArrayList<Moment>();
            for(Moment moment : moments){
                insert.put(moment.getMomentId(),moment);
                if(!isStart){
                    whereBuild.append(",");
                }
                isStart = false;
                // Each id is embedded as a quoted, escaped SQL string literal rather than a bound
                // argument. String.valueOf turns a null id into the text null.
                DatabaseUtils.appendEscapedSQLString(whereBuild, String.valueOf(moment.getMomentId()));
            }

            whereBuild.append(")");
            Cursor cursor = db.query("moments",new String[]{"moment_id"},whereBuild.toString(),null,null,null,null);
            if (cursor.moveToFirst()){
                int index_momentid = cursor.getColumnIndex("moment_id");
                do{
                    String momentId = cursor.getString(index_momentid);
                    // A stored id moves from the insert map to the update list. remove returns
                    // null for an id already moved, so a moment is never queued for update twice.
                    Moment m = insert.remove(momentId);
                    if(m != null){
                        update.add(m);
                    }
                }while (cursor.moveToNext());
            }

            cursor.close();

            if(insert.size() > 0){
                String insertMoment = "INSERT INTO moments(moment_id,sender_id,create_time,text,longitude,latitude,mention_ids,is_valid,has_attach,has_comment,moment_status)values(?,?,?,?,?,?,?,?,?,?,?)";
                String insertMomentComment = "INSERT INTO moments_comment(moment_id,comment_id,create_time,from_user_id,to_user_id,content,comment_status,comment_type)values(?,?,?,?,?,?,?,?)";
                String insertMomentAttach = "INSERT INTO moments_attach(moment_id,attach_id,mine,path,thumbnail_image_path,duration,create_time)values(?,?,?,?,?,?,?)";
                // Each statement is compiled once and reused for every row. The inner finally
                // closes all three statements even if a bind or insert throws.
                SQLiteStatement insertMomentStatement = db.compileStatement(insertMoment);
                SQLiteStatement insertMomentCommentStatement = db.compileStatement(insertMomentComment);
                SQLiteStatement insertMomentAttachStatement = db.compileStatement(insertMomentAttach);
                try{
                for(Moment moment : insert.values()){
                    // bindString rejects null, so a new moment needs a non-null id, sender, text
                    // and mention ids. Otherwise the exception skips setTransactionSuccessful and
                    // the whole batch rolls back before it reaches the caller. The moment and
                    // attachment statements bind every column each time, so they need no
                    // clearBindings.
                    insertMomentStatement.bindString(1,moment.getMomentId());
                    insertMomentStatement.bindString(2,moment.getSenderId());
                    insertMomentStatement.bindLong(3,moment.getCreateTime());
                    insertMomentStatement.bindString(4,moment.getText());
                    insertMomentStatement.bindDouble(5,moment.getLongitude());
                    insertMomentStatement.bindDouble(6,moment.getLatitude());
                    insertMomentStatement.bindString(7,moment.getMentionIds());
                    insertMomentStatement.bindLong(8, moment.getIsValid());
                    insertMomentStatement.bindLong(9, moment.getHasAttach());
                    insertMomentStatement.bindLong(10, moment.getHasComment());
                    insertMomentStatement.bindLong(11, moment.getMomentStatus());
                    insertMomentStatement.executeInsert();
                    // Attachment rows take the moment id stored on each Attachment, not the
                    // parent's id.
                    if(moment.getAttachList() != null && moment.getAttachList().size() > 0){
                        for(Attachment attach : moment.getAttachList()){
                            insertMomentAttachStatement.bindString(1, attach.getMomentId());
                            insertMomentAttachStatement.bindLong(2, attach.getAttachId());
                            insertMomentAttachStatement.bindString(3, attach.getMine());
                            insertMomentAttachStatement.bindString(4, attach.getPath());
                            insertMomentAttachStatement.bindString(5,attach.getThumbnailImagePath());
                            insertMomentAttachStatement.bindLong(6, attach.getDuration());
                            insertMomentAttachStatement.bindLong(7, attach.getCreateTime());
                            insertMomentAttachStatement.executeInsert();
                        }
                    }

                    if(moment.getCommentList() != null && moment.getCommentList().size() > 0){
                        for(Comment comment : moment.getCommentList()){
                            // Needed because comment id and content are bound conditionally.
                            // Without clearing, a comment lacking them would reuse the previous
                            // comment's values.
                            insertMomentCommentStatement.clearBindings();
                            insertMomentCommentStatement.bindString(1, comment.getMomentId());
                            // Comment id and content are bound only when present; unbound ones stay
                            // NULL.
                            if(comment.getCommentId()!= null ){insertMomentCommentStatement.bindString(2, comment.getCommentId());}
                            if(comment.getContent() != null){insertMomentCommentStatement.bindString(6, comment.getContent());}
                            insertMomentCommentStatement.bindLong(3, comment.getCreateTime());
                            insertMomentCommentStatement.bindString(4, comment.getFromUserId());
                            insertMomentCommentStatement.bindString(5, comment.getToUserId());
                            insertMomentCommentStatement.bindLong(7, comment.getCommentStatus());
                            insertMomentCommentStatement.bindLong(8, comment.getCommentType().value());
                            insertMomentCommentStatement.executeInsert();
                        }
                    }
                }
                }finally{
                insertMomentStatement.close();
                insertMomentCommentStatement.close();
                insertMomentAttachStatement.close();
                }
            }
            // Stored moments keep their attachment rows. Their own columns are merged by
            // updateMomentTable, and their comments are replaced: all old ones are deleted, then
            // the given list is inserted. These helpers catch their own exceptions and return -2,
            // so such a failure does not stop the transaction from committing.
            if(update.size() > 0){
                for(Moment moment : update){
                    updateMomentTable(moment);
                    deleteComments(moment.getMomentId());
                    List<Comment> comments = moment.getCommentList();
                    if(comments != null && comments.size() >0){
                        insertComments(comments);
                    }
                }
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the attachments and comments first and the moment row last, with no transaction, so a
     * failed moment insert leaves the child rows stored. The result is the moments row id from
     * SQLiteDatabase.insert (-1 on its own failure) or -2 on exception; the child results are
     * overwritten. When a flag is 1, its list must be non-null, since the list is iterated
     * directly.
     */
    public long insertMoment(Moment moment){
        long rowID = 0;
        if(moment.getHasAttach() == 1){
            List<Attachment> attachList = moment.getAttachList();
            for(Attachment attach : attachList){
                rowID = insertMomentOfAttach(attach);
            }
        }

        if(moment.getHasComment() == 1){
            List<Comment> commentList = moment.getCommentList();
            rowID = insertComments(commentList);
        }

        ContentValues cv = convertToCV(moment);
        try{
            rowID = m_db.insert("moments", null, cv);
        }catch (Exception e){
            Print.w(TAG, "insertMoment -- Insert Moment to db is failed. info=" + e.getMessage());
            rowID = -2;
        }

        return rowID;
     }

    /**
     * Returns the new row id, -1 if SQLiteDatabase.insert fails, or -2 on exception.
     */
    public long insertMomentOfAttach(Attachment obj){
        ContentValues cv = convertToCV(obj);
        long rowID = 0;
        try{
            rowID = m_db.insert("moments_attach", null, cv);
        }catch (Exception e){
            Print.w(TAG, "insertMoment -- Insert MomentOfAttach to db is failed. info=" + e.getMessage());
            rowID = -2;
        }

         return rowID;
    }

    /**
     * Only moments_comment rows with oldCommentId change. Returns the number of rows changed or
     * -2.
     */
    public long updateCommentId(String newCommentId, String oldCommentId){
        ContentValues cv = new ContentValues();
        cv.put("comment_id", newCommentId);
        long rowID = 0;
        try{
            rowID = m_db.update("moments_comment", cv, String.format(Locale.US, "%s=?", "comment_id"), new String[]{oldCommentId});
        }catch (Exception e){
            Print.w(TAG, "updateCommentId -- Update comment id to db is failed. info=" + e.getMessage());
            rowID = -2;
        }

        return rowID;
    }

    /**
     * convertToCV runs inside the try, so a comment with no type is reported as -2 rather than
     * thrown.
     */
    public long insertOneOfComment(Comment comment){
        long rowID = 0;
        try{
            ContentValues cv = convertToCV(comment);
            rowID = m_db.insert("moments_comment", null, cv);
        }catch (Exception e){
            Print.w(TAG, "insertOneOfComment -- Insert one of comment to db is failed. info=" + e.getMessage());
            rowID = -2;
        }
        return rowID;
    }

    /**
     * Inserts one row per comment with no transaction. Returns the last row id, or 0 for an empty
     * list. It returns -2 for a null list or when any insert throws; comments inserted before that
     * point stay in the table.
     */
    public long insertComments(List<Comment> commentList){
        long rowID = 0;
        try{
            for(Comment comment : commentList){
                ContentValues cv = convertToCV(comment);
                rowID = m_db.insert("moments_comment", null, cv);
            }
        }catch (Exception e){
            Print.w(TAG, "insertMoment -- Insert MomentOfComment to db is failed. info=" + e.getMessage());
            rowID = -2;
        }
        return rowID;
    }

    /**
     * Pages through moments with is_valid 1 and moment_status other than -1, 20 at a time, newest
     * first. A time of 0 gives the newest page. Otherwise only moments strictly older than time
     * are read: passing 1700, the create_time of the last moment shown, returns up to 20 with
     * create_time below 1700. Other moments stamped exactly 1700 are not returned.
     */
    public List<Moment> queryMoments(long time){
        List<Moment> momentList = null;
        if(m_db == null){return momentList;}
        StringBuffer sb = new StringBuffer();
        int count = 20;
        String[] args = null;
        if(time == 0){
            sb.append("SELECT * FROM ").append("moments")
                    .append(" WHERE ").append("is_valid").append("= 1")
                    .append(" AND ").append("moment_status").append("<> -1")
                    .append(" ORDER BY ").append("create_time").append(" DESC LIMIT ?;");
            args = new String[]{String.valueOf(count)};
        }
        else{
            sb.append("SELECT * FROM ").append("moments")
                    .append(" WHERE ").append("is_valid").append("= 1")
                    .append(" AND ").append("create_time").append("<?")
                    .append(" AND ").append("moment_status").append("<> -1")
                    .append(" ORDER BY ").append("create_time").append(" DESC LIMIT ?;");
            args = new String[]{String.valueOf(time), String.valueOf(count)};
        }
        Cursor c = null;
        momentList = new ArrayList<>();
        try {
            c = m_db.rawQuery(sb.toString(), args);
            // An empty result returns the empty list; the finally block still closes the cursor.
            if(c == null || !c.moveToFirst()){return momentList;}
            do{
                Moment obj = buildMoment(c, null);
                if(obj == null){continue;}
                momentList.add(obj);
           } while(c.moveToNext());
        } catch (Exception e){
            Print.w(TAG, "queryMoments -- Query Moment from db are error. info=" + e.getMessage());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return momentList;
    }

    //查找某人的朋友圈
    public List<Moment> querySomeoneOfMoments(long time, String userId){
        List<Moment> momentList = null;
        if(m_db == null){return momentList;}
        StringBuffer sb = new StringBuffer();
        int count = 20;
        String[] args = null;
        if(time == 0){
            sb.append("SELECT * FROM ").append("moments")
                    .append(" WHERE ").append("is_valid").append("= 1")
                    .append(" AND ").append("sender_id").append("=?")
                    .append(" ORDER BY ").append("create_time")
                    .append(" DESC LIMIT ?;");
            args = new String[]{String.valueOf(userId), String.valueOf(count)};
        }
        else{
            sb.append("SELECT * FROM ").append("moments")
                    .append(" WHERE ").append("create_time").append("<?")
                    .append(" AND ").append("is_valid").append("= 1")
                    .append(" AND ").append("sender_id").append("=?")
                    .append(" ORDER BY ").append("create_time").append(" DESC LIMIT ?;");
            args = new String[]{String.valueOf(time), String.valueOf(userId), String.valueOf(count)};
        }

        Cursor c = null;
        momentList = new ArrayList<>();
        try {
            c = m_db.rawQuery(sb.toString(), args);
            if(c == null || !c.moveToFirst()){return momentList;}
            do{
                Moment obj = buildMoment(c, null);
                if(obj == null){continue;}
                momentList.add(obj);
            } while(c.moveToNext());
        } catch (Exception e){
            Print.w(TAG, "queryMoments -- Query Moment from db are error. info=" + e.getMessage());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return momentList;
    }

    /**
     * Reads columns by position, so it depends on the moments table order: 0 id, 1 moment_id, 2
     * sender_id, 3 create_time, 4 text, 5 longitude, 6 latitude, 7 mention_ids, 8 is_valid, 9
     * has_attach, 10 has_comment, 11 moment_status. The sender is read first so the optional id
     * set can reject a row early. Every caller here passes null.
     */
    private Moment buildMoment(Cursor c, Set<String> freeppIds){
        Moment obj = new Moment();
        obj.setSenderId(c.getString(2));

        // With a set, a moment is kept only when its sender is in the set or is the current
        // account; otherwise null is returned.
        if(freeppIds != null){
            if(!freeppIds.contains(obj.getSenderId())
                    && !obj.getSenderId().equals(
                    AccountManager.getInstance().getCurrentAccount().getFreeppId())){
                return null;
            }
        }

        obj.setId(c.getInt(0));
        obj.setMomentId(c.getString(1));
        obj.setCreateTime(c.getLong(3));
        obj.setText(c.getString(4));
        obj.setLongitude(c.getDouble(5));
        obj.setLatitude(c.getDouble(6));
        obj.setMentionIds(c.getString(7));
        obj.setIsValid(c.getInt(8));
        obj.setHasAttach(c.getInt(9));
        obj.setHasComment(c.getInt(10));
        obj.setMomentStatus(c.getInt(11));

        // Types come from the attachments: a mime starting with audio counts as audio, anything
        // else as a picture. For example, text plus one audio and three images gives TEXT, AUDIO,
        // MULTI_PICTURE. No text and one image gives SINGLE_PICTURE alone.
        List<BaseMoment.MomentType> momentTypes = new ArrayList<>();
        if(obj.getHasAttach() == 1){
            List<Attachment> attachList = queryMomentOfAttach(obj.getMomentId());
            obj.setAttachList(attachList);
            int audioCount = 0;
            int imageCount = 0;
            for(Attachment attach : attachList){
                if(attach.getMine().startsWith("audio")){
                    audioCount ++;
                }
                else{
                    imageCount ++;
                }
            }
            if(!TextUtils.isEmpty(obj.getText())){
                momentTypes.add(BaseMoment.MomentType.TEXT);
            }
            if(audioCount > 0){
                momentTypes.add(BaseMoment.MomentType.AUDIO);
            }
            if(imageCount > 0){
                if(imageCount > 1){
                    momentTypes.add(BaseMoment.MomentType.MULTI_PICTURE);
                }
                else{
                    momentTypes.add(BaseMoment.MomentType.SINGLE_PICTURE);
                }
            }
        }
        else{
            // Without the attachment flag the type is TEXT even when the text is empty. With the
            // flag set but no attachment rows and no text, the list stays empty.
            momentTypes.add(BaseMoment.MomentType.TEXT);
        }

        obj.setMomentTypes(momentTypes);

        // Comments load only when the flag is 1, so a moment that has comment rows but has_comment
        // 0 comes back without them.
        if(obj.getHasComment() == 1){
            List<Comment> commentList = queryMomentOfComment(obj.getMomentId());
            obj.setCommentList(commentList);
        }
        return obj;
    }

    /**
     * Returns comments oldest first. It returns null with no database, and the rows read so far if
     * an error occurs midway.
     */
    private List<Comment> queryMomentOfComment(String momentId){
        List<Comment> commentList = null;
        if(m_db == null){return commentList;}
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ").append("moments_comment")
                .append(" WHERE ").append("moment_id").append("=?")
                .append(" ORDER BY ").append("create_time").append(" ASC;");
        String[] args = new String[]{momentId};
        Cursor c = null;
        commentList = new ArrayList<>();
        try {
            c = m_db.rawQuery(sb.toString(), args);
            if(c == null || !c.moveToFirst()){return commentList;}
            do{
                Comment obj = buildMomentOfComment(c);
                if(obj == null){continue;}
                commentList.add(obj);
            } while(c.moveToNext());
        } catch (Exception e){
            Print.w(TAG, "queryMomentOfComment -- Query MomentOfComment from db are error. info=" + e.getMessage());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return commentList;
    }

    /**
     * Columns by position: 0 id, 1 moment_id, 2 comment_id, 3 create_time, 4 from_user_id, 5
     * to_user_id, 6 content, 7 comment_status, 8 comment_type. Only type value 0 reads content and
     * create_time; other types leave both at the Comment defaults.
     */
    private Comment buildMomentOfComment(Cursor c){
        int commentType = c.getInt(8);
        Comment obj = new Comment();
        obj.setCommentType(Comment.CommentType.valueOf(commentType));
        if(commentType == 0){
            obj.setContent(c.getString(6));
            obj.setId(c.getInt(0));
            obj.setMomentId(c.getString(1));
            obj.setCommentId(c.getString(2));
            obj.setCreateTime(c.getLong(3));
            obj.setFromUserId(c.getString(4));
            obj.setToUserId(c.getString(5));
            obj.setCommentStatus(c.getInt(7));
        }
        else{
            obj.setId(c.getInt(0));
            obj.setMomentId(c.getString(1));
            obj.setCommentId(c.getString(2));
            obj.setFromUserId(c.getString(4));
            obj.setToUserId(c.getString(5));
            obj.setCommentStatus(c.getInt(7));
        }

        return obj;
    }

    /**
     * There is no ORDER BY, so attachments come back in whatever order SQLite returns them.
     */
    private List<Attachment> queryMomentOfAttach(String momentId){
        List<Attachment> attachmentList = null;
        if(m_db == null){return attachmentList;}
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ").append("moments_attach")
                .append(" WHERE ").append("moment_id").append("=?");
        String[] args = new String[]{momentId};
        Cursor c = null;
        attachmentList = new ArrayList<>();
        try {
            c = m_db.rawQuery(sb.toString(), args);
            if(c == null || !c.moveToFirst()){return attachmentList;}
            do{
                Attachment obj = buildMomentOfAttach(c);
                if(obj == null){continue;}
                attachmentList.add(obj);
            } while(c.moveToNext());
        } catch (Exception e){
            Print.w(TAG, "queryMomentOfAttach -- Query MomentOfAttach from db are error. info=" + e.getMessage());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return attachmentList;
    }

    /**
     * create_time is not set here. When a file exists at the stored path, its MD5 and length are
     * computed on every build, so each moment query reads every existing attachment file in full.
     */
    private Attachment buildMomentOfAttach(Cursor c){
        Attachment obj = new Attachment();
        obj.setId(c.getInt(0));
        obj.setMomentId(c.getString(1));
        obj.setAttachId(c.getInt(2));
        obj.setMine(c.getString(3));
        obj.setPath(c.getString(4));
        obj.setThumbnailImagePath(c.getString(5));
        obj.setDuration(c.getInt(6));
        File file = new File(obj.getPath());
        if(file.exists()){
            obj.setMd5(Md5Util.getFileMD5(file.getAbsolutePath()));
            obj.setSize(file.length());
        }
         return obj;
    }

    /**
     * Returns the moment with that id, or null when there is no database or no matching row. The
     * loop moves past rows for which buildMoment gives null; with a null id set, the first row
     * always ends it.
     */
    private Moment queryMoment(String momentId){
        Moment obj = null;
        if(m_db == null){return obj;}
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ").append("moments")
                .append(" WHERE ").append("moment_id").append("=?");
        String[] args = new String[]{momentId};
        Cursor c = null;
        try {
            c = m_db.rawQuery(sb.toString(), args);
            if(c == null || !c.moveToFirst()){return obj;}
            do{
                obj = buildMoment(c, null);
            } while(obj == null && c.moveToNext());
        } catch (Exception e){
            Print.w(TAG, "queryMoment -- Query one moment from db by momentId are error. info=" + e.getMessage());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return obj;
    }
}
