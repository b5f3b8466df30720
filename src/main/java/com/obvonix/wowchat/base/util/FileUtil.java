/*
 * Static helpers for local files. They read an audio file's length in seconds, map a path's
 * extension to a MIME type, and hand a file to whatever app handles that type. They also copy a
 * file chunk by chunk and count text width, where characters beyond Latin-1 weigh double.
 * openFileBySystem relies on getMimeType, which delegates the extension lookup to FileMimeUtils.
 */
package com.obvonix.wowchat.base.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件处理工具
 */
public class FileUtil {
    /**
     * 获取音频文件时长
     * @param context
     * @param filePath 文件路径
     * @return 时长
     */
    public static int getAudioFileDuration(Context context,String filePath){
        return getAudioFileDuration(context,new File(filePath));
    }

    /**
     * 获取音频文件时长
     * @param context
     * @param audioFile 文件
     * @return 时长
     */
    public static int getAudioFileDuration(Context context,File audioFile){
        try {
            MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(audioFile));
            int duration = mp.getDuration();
            // The player is released before returning so its native resources are freed.
            mp.release();
            float seconds = 1.0f * duration / 1000;
            return (int)Math.rint(seconds);
        } catch (Exception e) {

        }

        return -1;
    }

    public static String getMimeType(String fileUrl) {
        int typeIndex = fileUrl.lastIndexOf('.');
        String type = "";
        if (typeIndex==-1) {
            type="*/*";
        } else {
            String end = fileUrl.substring(typeIndex + 1,
                    fileUrl.length()).toLowerCase();
            // 根据后缀名判断是哪种文件
            type = FileMimeUtils.guessMimeTypeFromExtension(end);
            if (end.equals("mtz")) {
                type = "application/miui-mtz";
            }
            if(type == null){
                type = "*/*";
            }
        }
        return type;
    }

    /**
     * 调用手机默认软件打开文件
     * @param filePath
     * @param context
     */
    public static void openFileBySystem(String filePath,Context context){
        File file = new File(filePath);
        String type = getMimeType(file.getAbsolutePath());
        Intent intent = new Intent();
        // Needed because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),type);
        context.startActivity(intent);
    }

    /**
     * Creates missing parent folders first, then streams the file in bufferSize chunks, so
     * bufferSize must be positive. Returns true on success. Read and write errors propagate, while
     * errors from closing either stream are only printed.
     */
    public static boolean copyFile(String sourceFilePat,String destFilePath,int bufferSize ) throws Exception{
        FileInputStream in=null;
        FileOutputStream out=null;
        File destFile = new File(destFilePath);
        File folder = destFile.getParentFile();
        if(!folder.exists()){
            folder.mkdirs();
        }
        try{

            in = new FileInputStream(sourceFilePat);
            out = new FileOutputStream(destFilePath);
            byte[] buffer=new byte[bufferSize];
            while(true){
                int ins=in.read(buffer);
                if(ins==-1){
                    break;
                } else{
                    out.write(buffer,0,ins);
                    out.flush();
                }
            }
            return true;
        }finally {
            try{
                if(null != in){
                    in.close();
                }
                if(null != out){
                    out.close();
                }
            }catch(IOException ex){
                ex.printStackTrace();
            }

        }
    }

    /**
     * Code points 0 to 255 count 1 and everything else counts 2, so "ab中" gives 4. The loop walks
     * char indices, so a character outside the BMP is read at both of its surrogates and counts 4.
     */
    public static int getWordCount(String content) {
        int length = 0;
        for(int i = 0; i < content.length(); i++) {
            int ascii = Character.codePointAt(content, i);
            if(ascii >= 0 && ascii <= 255)
                length++;
            else
                length += 2;

        }
        return length;
    }
}
