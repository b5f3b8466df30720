/*
 * Shows an image message as a thumbnail clipped to the left or right bubble background. The
 * sender's image comes from the message's file path, and a received one comes from
 * messageImagePath(entity, true). A missing file falls back to a cached default bitmap. The bitmap
 * is scaled by matrixImage to the configured maximum size, then cut to the nine-patch shape by
 * BitmapUtil.cutImage. Tapping opens ImageShowActivity, with the message passed through
 * IntentObjectPool under "message_info".
 */
package com.obvonix.wowchat.message.view.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.ImageView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.util.BitmapUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.config.ImageMessageConfig;
import com.obvonix.wowchat.message.controller.activity.ImageShowActivity;

import java.io.File;

import org.rallera.android.common.intent.IntentObjectPool;

public class ChatImageMessageView extends ChatBaseMessageView {
	protected static ImageMessageConfig config ;
	protected static int MaxImageWidth;
	protected static int MaxImageHeight;
	
	static{
		config = MessageModule.getInstance().getConfigProvider().getImageMessageConfig();
		MaxImageWidth  = config.MaxImageWidth;
		MaxImageHeight = config.MaxImageHeight;
	}
	
	public ChatImageMessageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreateView() {
		setContentLayout(R.layout.list_item_message_image);
	}

	@Override
	protected void initSendMessage() {
		initImage((ImageView)findViewById(R.id.rightMessageImage),(NinePatchDrawable) getResources()
				.getDrawable(R.drawable.message_bg_right));
	}

	@Override
	protected void initReceiveMessage() {
		initImage((ImageView)findViewById(R.id.leftMessageImage),(NinePatchDrawable)getResources()
				.getDrawable(R.drawable.message_bg_left));
		
	}

	protected void initImage(ImageView iamge,NinePatchDrawable res){
		iamge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!inClickAction){
					inClickAction = true;
					showOrigImage();
					inClickAction = false;
				}
			}
		});
		File file = null;
		if(isSender)
			file = new File(messageEntity.getMessageFileName());
		else{
			file = new File(MessageModule.getInstance().getMessageBiz().messageImagePath(messageEntity,true));
		}
		Bitmap bitmap = null;
		if(file.exists()){
			bitmap = BitmapUtil.getBitmapCache(file.getAbsolutePath());
		}else{
			bitmap = getDeafaultBitmap();
		}
		bitmap = matrixImage(bitmap);
		bitmap = BitmapUtil.cutImage(res, bitmap);
		iamge.setImageBitmap(bitmap);
	}
	
	protected void showOrigImage(){
		Intent it = new Intent(getContext(),ImageShowActivity.class);
		IntentObjectPool.putObjectExtra(it, "message_info", messageEntity);
		getContext().startActivity(it);
	}
	
	/**
	 * Landscape or square images get the full max width and a proportional height. Portrait images
	 * more than half a max-height taller than the limit are forced to max width by max height,
	 * without keeping the ratio; otherwise they get max height and a proportional width. With both
	 * limits at 200: 400x300 gives 200x150, 100x400 gives 200x200, and 100x250 gives 80x200.
	 */
	protected Bitmap matrixImage(Bitmap bm){
		final int bmw = bm.getWidth();
		final int bmh = bm.getHeight();
		final boolean mode = bmw >= bmh;
		final int w ,h;
		if(mode){
			w = MaxImageWidth;
			h = (int) ((w*1.0f/bmw) *bmh);
		}else{
			if((bmh-MaxImageHeight) > MaxImageHeight/2){
				w = MaxImageWidth;
				h = MaxImageHeight;
			}else{
				h = MaxImageHeight;
				w = (int) ((h*1.0f/bmh)*bmw);
			}
		}
		int width = w;
		int height= h;
		// Keeps each scale factor above zero so createBitmap never gets a zero-sized result.
		if(width == 0) width = 1;
		if(height== 0) height = 1;
		// A pure scale matrix with no translation; the final true turns on filtering while
		// scaling.
		float[] value = new float[]{
				width*1.0f/bmw, 0.0f, 0.0f,
				0.0f, height*1.0f/bmh, 0.0f,
				0.0f, 0.0f, 1.0f
			};
		Matrix matrix = new Matrix();
		matrix.setValues(value);
		return Bitmap.createBitmap(bm, 0, 0,bmw,bmh, matrix,true);
	}
	
	/**
	 * The default image is decoded only on a cache miss and then stored under "default_message"
	 * for later views.
	 */
	protected Bitmap getDeafaultBitmap(){
		Bitmap bitmap = BitmapUtil.getBitmap("default_message");
		if(bitmap==null){
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.message_image_default);
			BitmapUtil.putBitmap("default_message", bitmap);
		}
		return bitmap;
	}
}
