/*
 * Bitmap conversion and file helpers built on BitmapFactory and Bitmap.compress. compressImage
 * rewrites an image file in place: it picks a quality from the file length or from a
 * CompressImageListener, decodes with a chosen pixel config, then re-encodes over the same path.
 * The listener can replace the quality rule, the pixel config and the output format; a null config
 * or format from it falls back to RGB_565 and JPEG. The other methods convert between Bitmap, byte
 * arrays, Drawables and resource ids and share no state.
 */
package org.rallera.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BitmapUtil {
	
	/**
	 * compressCondition receives the file length in bytes and returns the quality that
	 * compressImage passes to Bitmap.compress.
	 */
	public static interface CompressImageListener{
		
		/**
		 * 压缩图片的条件(0~100),若有特殊要求,请自行进行实现
		 * @return
		 */
		public int compressCondition(long fileLen);
		
		/**
		 * 图片的BitmapFactory.Option配置
		 * @return
		 */
		public Config bitmapConfig();
		
		/**
		 * 图片的压缩格式
		 * @return
		 */
		public CompressFormat bitmapFormat();
	}
	
    /**
     * 将Bitmap文件 保存 
     * @param bitmap
     * @param fileParentPath
     * @param fileName
     * @return
     * @throws Exception
     */
    public static boolean writeBitmapToFile(Bitmap bitmap,String fileParentPath,String fileName,
    		CompressFormat format,int compressCondition) throws Exception{
    	// Joins parent and name with '/' and delegates to the path overload.
    	return writeBitmapToFile(bitmap, fileParentPath+"/"+fileName, format, compressCondition);
    }
    
    
    /**
     * 将Bitmap文件 保存 
     * @param bitmap
     * @param filePath
     * @param compressCondition 压缩率,超出0~100时使用100
     * @return
     * @throws Exception
     */
    public static boolean writeBitmapToFile(Bitmap bitmap,String filePath,
    		CompressFormat format,int compressCondition) throws Exception{
    	
    	// A null format falls back to JPEG, and a quality outside 0..100, such as 150 or -1,
    	// becomes 100.
    	if(format==null){
    		format=CompressFormat.JPEG;
    	}
    	
    	if(compressCondition<0 || compressCondition>100){
    		compressCondition=100;
    	}
    	
    	File out = new File(filePath);
    	if(out.exists()){
    		out.createNewFile();
    	}
    	
    	// The stream is closed in finally even if compress throws; the method returns true
    	// whenever no exception escapes, whatever compress itself returned.
    	FileOutputStream fos = new FileOutputStream(out);
    	try {
    		bitmap.compress(format, compressCondition, fos);
    		fos.flush();
    	} finally {
    		fos.close();
    	}
    	
    	return true;
    }
    
    
    /**
     * 用于压缩图片,使其可以直接使用缓存的图片
     * @param file
     * @param listener CompressImageListener接口的调用,解决特定的需求
     * @throws Exception
     */
    public static void compressImage(File file,CompressImageListener listener)
    		throws Exception{
    	
    	int compress_condition=100;
    	
        long img_len=file.length();
        if(listener!=null){
        	compress_condition=listener.compressCondition(img_len);
        }else{
        	 // Default quality by size: up to 50 KB keeps 100, up to 100 KB gets 90, up to 200 KB
        	 // 80, up to 1 MB 70 and up to 2 MB 50. A 150 KB file gets 80, and anything above 2 MB
        	 // matches no branch and keeps 100.
        	 if(img_len<=50*1024){
                  compress_condition=100;
             }else if(img_len<=100*1024 && img_len>50*1024){
                  compress_condition=90;
             }else if(img_len>100*1024 && img_len<=200*1024){
                  compress_condition=80;
             }else if(img_len>200*1024 && img_len<=1024*1024){
                  compress_condition=70;
             }else if(img_len>1024*1024 && img_len<=2*1024*1024){
            	  compress_condition=50;
             }
        }
        
        Bitmap img_bitmap=null;
        Options opts=new Options();
        if(listener!=null && listener.bitmapConfig()!=null){
        	opts.inPreferredConfig=listener.bitmapConfig();
        }else{
        	// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha, which
        	// halves decode memory.
        	opts.inPreferredConfig=Config.RGB_565;
        }
        
        FileInputStream fis=new FileInputStream(file);

	    try {
            img_bitmap=BitmapFactory.decodeStream(fis, null, opts);        
        }catch(OutOfMemoryError err) {
        	return;
        }finally{
        	if(fis!=null){
        		fis.close();
        	}
        }
	    
	    CompressFormat format=CompressFormat.JPEG;
	    if(listener!=null && listener.bitmapFormat()!=null){
	    	format=listener.bitmapFormat();
	    }
	    
	    // A null decode result, meaning the data was not a readable image, also leaves the
	    // original file as it is.
	    if(img_bitmap==null){
	    	return;
	    }
	    
	    // Opening this stream truncates the same file that was just read, so the decode must
	    // finish and its input close first.
	    FileOutputStream fos=new FileOutputStream(file);
	    img_bitmap.compress(format, compress_condition, fos);
		
	    fos.flush();
	    fos.close();

	    // recycle frees the pixel memory at once instead of waiting for the bitmap to be
	    // collected.
	    img_bitmap.recycle();
	    img_bitmap=null;
	    System.gc();
    }

    
    /**
     * 将Bitmap 转换成 byte[]
     * @param bm
     * @return
     */
    public static byte[] changeBitmapToBytes(Bitmap bm){
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        // PNG is lossless, so the encoder ignores the quality value of 100.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
    
	
	/**
	 * 将Drawable转成Bitmap
	 * @param drawable
	 * @return
	 */
	public static Bitmap changeDrawableToBitmap(Drawable drawable){
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Opaque drawables get RGB_565 to save memory; anything with transparency needs ARGB_8888
		// to keep its alpha.
		Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? 
				Config.ARGB_8888: 
				Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		// The bounds match the bitmap size so draw fills the whole canvas.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * 将byte数组转成Bitmap
	 * @param b
	 * @return
	 */
	public static Bitmap changeBytesToBitmap(byte[] b) {
		// An empty array returns null without decoding; decodeByteArray itself returns null for
		// data it cannot decode.
		return (b.length != 0) ? BitmapFactory.decodeByteArray(b, 0, b.length) : null;
	}
	
	
	/**
	 * 将图片的资源id转化成Bitmap 
	 * @param context
	 * @param imgId
	 * @param params
	 * @return
	 */
	public static Bitmap changeImageResToBitmap(Context context,int imgId,Options params){
		// With null options the default decode is used; otherwise settings such as inSampleSize
		// apply.
		if(params==null){
			return BitmapFactory.decodeResource(context.getResources(), imgId);
		}else{
			return BitmapFactory.decodeResource(context.getResources(), imgId, params);
		}
		
	}
}
