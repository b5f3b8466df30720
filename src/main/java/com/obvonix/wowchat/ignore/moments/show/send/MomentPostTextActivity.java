/*
 * Lets the user compose a moment from text, up to nine images and one recorded audio clip, then
 * builds an attachment list and passes it to MomentsHelper.sendMoment. onCreate may launch the
 * camera, the gallery or the recorder at once, depending on the "send_way" extra. onActivityResult
 * merges what comes back into m_selectPath or audio_filePath, then refreshes the drag grid and the
 * post button. m_selectPath is also the grid's data and ends with the IMG_ADD_BTN sentinel while 1
 * to 8 images are chosen, so code that counts or posts strips it first. Audio preview uses one
 * MediaPlayer, a static play-status flag and a Handler progress timer, which are stopped together.
 */
package com.obvonix.wowchat.ignore.moments.show.send;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarovex.freeppsdk.util.Md5Util;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.Freepp;
import com.obvonix.wowchat.ignore.moments.entity.Attachment;
import com.obvonix.wowchat.ignore.moments.gallery.GalleryThumbnailsMainTakePgotoMomentActivity;
import com.obvonix.wowchat.ignore.moments.gallery.GalleryThumbnailsWindowsEditActivity;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader.ImageLoadedComplete;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;
import com.obvonix.wowchat.ignore.moments.util.MomentsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MomentPostTextActivity extends Activity implements OnClickListener, ImageLoadedComplete {

	private Context mContext;

	protected static final int MAXMENTIONCOUNT = 10;
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on which one comes back.
	 */
	private static final int CAMERA_REQUEST = 1888;

	static private final int MOMENT_AUDIO_RESULT = 2;
	static private final int MOMENT_IMAGE_RESULT = 3;
	/**
	 * Request code for the image edit screen; onActivityResult treats its list as a full
	 * replacement of m_selectPath.
	 */
	static public int MOMENT_IMAGE_EDIT_RESULT = 6;

	/**
	 * Being static, the value is shared by every instance of this activity. 1 means a clip is
	 * loaded and idle, 2 means it is playing, and the play button's switch reads it.
	 */
	private static int m_momn_audio_play_status = 0;// 0:NO audio record. 1.
													// Stop 2.playing
	private static int PROGESS_FREQUENCY = 50;// ms to update audio file play
												// progress bar
	public static int IMAGE_MAX_SELECT = 9;

	private ScrollView scrollView1;
	String[] momn_at_names_array;
	String[] momn_at_freeppid_array;
	private EditText m_smiliesEditText;
	private ImageView m_momn_back_btn;
	private GalleryThumbnailsDragAdapter m_galleryDragAdapter;
	private GalleryThumbnailsDragGridView m_galleryDragGridView;
	private ImageButton m_momn_audio_play_btn, m_momn_audio_del_btn;
	private RelativeLayout m_momn_audio_input;
	private ImageButton m_momn_pic_input;
	private LinearLayout mlayout;
	private TextView m_momn_do_post_btn, m_momn_image_drag_text;
	private RelativeLayout m_momn_at_contact;
	/**
	 * Running attachment id, reset to 0 on each post press so ids run 1..n with images first and
	 * the audio last.
	 */
	int attachid = 0;
	/**
	 * Set from getDuration()/1000, so it holds whole seconds: a 12,345 ms clip stores 12, and the
	 * progress bar multiplies back to 12000.
	 */
	int audio_length_ms;
	/**
	 * 1 while a picker launched straight from onCreate is pending; if that picker is cancelled
	 * with nothing composed, the activity closes.
	 */
	int attachDirect = 0;
	private int mIconPosition = 0;
	private List<View> listView = new ArrayList<View>();
	private ProgressBar progressbarAudio;

	private ArrayList<String> m_selectPath, m_selectPath_new_add;// Selected
																	// image
																	// paths
	String audio_length;
	private String audio_filePath = null;
	InputMethodManager imm;
	private MediaPlayer mediaPlayer = null;
	private Handler m_AudioProgressBarHandler = new Handler();
	private int image_reset_selected_count = 0;
	/**
	 * Sentinel entry that makes the grid draw an "add image" cell; it is never posted.
	 */
	String IMG_ADD_BTN = "IMG_ADD_BTN";
	private String momn_at_names_show = "";
	private String momn_at_nums = null;
	private String momn_at_names = null;
	private String momn_at_freeppid = null;
	/**
	 * Serialized into mentionIds only when it has entries; otherwise sendMoment receives null.
	 */
	JSONArray mentionid_jsonArray = new JSONArray();
	/**
	 * MediaStore row that the camera writes into; saved and restored through the instance state so
	 * the photo can still be found if the activity is recreated.
	 */
	Uri mCapturedImageURI;

	private String[] mEmojiTexts;

	/**
	 * Each run reposts itself through updateProgressData every PROGESS_FREQUENCY ms until
	 * removeCallbacks stops it.
	 */
	protected Runnable m_updataProgressTimer = new Runnable() {
		@Override
		public void run() {
			updateProgressData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moment_post_text_activity);

		mContext = this;

		m_galleryDragGridView = (GalleryThumbnailsDragGridView) findViewById(R.id.grdview_gallery_drag);
		// May start a picker right away; its result is delivered to onActivityResult after
		// onCreate has finished, so the views set up below exist by then.
		get_post_method();
		// Restores the camera target URI saved by onSaveInstanceState, so a camera result that
		// arrives after recreation still resolves.
		if (savedInstanceState != null && savedInstanceState.getParcelable("mCapturedImageURI") != null) {
			mCapturedImageURI = savedInstanceState.getParcelable("mCapturedImageURI");
		}
		initView();
		// Creates m_selectPath holding only the sentinel; this must run before the closing
		// enablePostButtonCheck, which reads the list.
		momn_image_post();

		m_momn_do_post_btn = (TextView) findViewById(R.id.momn_do_post_btn);
		m_momn_do_post_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String momnet_text = m_smiliesEditText.getText().toString();
				// Text over 1000 characters is rejected with a toast and the screen stays open.
				if (momnet_text.length() > 1000) {
					Toast.makeText(mContext, "文字长度超过1000！", Toast.LENGTH_SHORT).show();
				} else {
					// Restart numbering so a second press does not continue from earlier ids.
					attachid = 0;
					if (m_selectPath != null && m_selectPath.size() >= 1) {
						// Drop the trailing add-button entry so it is not turned into an
						// attachment.
						if (m_selectPath.get(m_selectPath.size() - 1) == IMG_ADD_BTN) {
							m_selectPath.remove(m_selectPath.size() - 1);
						}
					}

					System.out.println("Ready to Post=============");
					System.out.println("Post Data : m_smiliesEditText=[" + m_smiliesEditText.getText() + "]");
					System.out.println("Post Data : m_selectPath=" + m_selectPath);
					System.out.println("Post Data : audio_filePath=" + audio_filePath);
					System.out.println("==========================");

					List<Attachment> m_attachList = new ArrayList<Attachment>();

					// With at least one image or a recording, real attachments are built: 3 images
					// plus audio get ids 1, 2, 3 and 4.
					if (audio_filePath != null || m_selectPath.size() != 0) {
						image_attach(m_selectPath, m_attachList);
						audio_attach(audio_filePath, m_attachList);
					} else {
						// Placeholder with empty and zero fields; the send branch below passes
						// null instead of this list when no media exists.
						Attachment no_attach = new Attachment();
						no_attach.setMine("");
						no_attach.setPath("");
						no_attach.setDuration(0);
						no_attach.setAttachId(0);
						no_attach.setMd5("");
						no_attach.setSize(0);
						no_attach.setCreateTime(0);
						no_attach.setThumbnailImagePath("");
						m_attachList.add(no_attach);
					}

					String mentionIds = null;

					if (mentionid_jsonArray != null && mentionid_jsonArray.length() > 0) {
						mentionIds = mentionid_jsonArray.toString();
					}

					if (audio_filePath != null || m_selectPath.size() != 0) {
						MomentsHelper.sendMoment(momnet_text, m_attachList, mentionIds);
					} else {
						MomentsHelper.sendMoment(momnet_text, null, mentionIds);
					}

					// The local recording is deleted once sendMoment returns, and the path is
					// cleared.
					if (audio_filePath != null) {
						File recorded_file = new File(audio_filePath);
						if (recorded_file.exists()) {
							recorded_file.delete();
							audio_filePath = null;
						}
					}
					// Reports result code 1 to the launching activity and closes the composer.
					setResult(1);
					finish();
				}
			}

			// Each path becomes an image/jpeg attachment with its MD5, byte size and last-modified
			// time; if reading the size fails, the trace is printed, the size is left unset and
			// the loop continues.
			private void image_attach(ArrayList<String> m_selectPath, List<Attachment> m_attachList) {
				if (m_selectPath.size() > 0) {
					for (int i = 0; i < m_selectPath.size(); i++) {
						Attachment image_attach = new Attachment();
						image_attach.setMine("image/jpeg");
						image_attach.setPath(m_selectPath.get(i));
						attachid++;
						image_attach.setAttachId(attachid);
						image_attach.setMd5(Md5Util.getFileMD5(m_selectPath.get(i)));
						try {
							image_attach.setSize(size_count(m_selectPath.get(i)));
						} catch (IOException e) {
							e.printStackTrace();
						}
						image_attach.setCreateTime(get_creat_time(m_selectPath.get(i)));
						image_attach.setDuration(0);
						image_attach.setThumbnailImagePath("");
						m_attachList.add(image_attach);
					}
				} else {
					System.out.println("Dev : There is no image attached.");
				}
			}

			// Adds at most one audio/amr attachment; its duration is the whole-second value kept
			// in audio_length_ms.
			private void audio_attach(String audio_filePath, List<Attachment> m_attachList) {
				if (audio_filePath != null) {
					Attachment audio_attach = new Attachment();
					audio_attach.setMine("audio/amr");
					audio_attach.setPath(audio_filePath);
					audio_attach.setDuration(audio_length_ms);
					attachid++;
					audio_attach.setAttachId(attachid);
					audio_attach.setMd5(Md5Util.getFileMD5(audio_filePath));
					try {
						audio_attach.setSize(size_count(audio_filePath));
					} catch (IOException e) {
						e.printStackTrace();
					}
					audio_attach.setCreateTime(get_creat_time(audio_filePath));
					audio_attach.setThumbnailImagePath("");
					m_attachList.add(audio_attach);
				} else {
					System.out.println("Dev : There is no audio attached.");
				}
			}

			// File.lastModified returns 0 when the file does not exist.
			private long get_creat_time(String audio_filePath) {
				File f = new File(audio_filePath);
				long time = f.lastModified();
				return time;
			}

			// Size comes from FileInputStream.available() on a freshly opened stream, widened to
			// long; an unopenable file throws, and the callers catch it.
			private long size_count(String audio_filePath) throws IOException {
				File file_size_count = new File(audio_filePath);
				FileInputStream fis = new FileInputStream(file_size_count);
				int fileLen = fis.available();
				fis.close();
				return fileLen;
			}
		});

		enablePostButtonCheck();
	}

	/**
	 * Acts only while playing (status 2): releases the player, returns the status to 1, re-enables
	 * delete and stops the progress timer. onPause calls it so playback ends when the screen
	 * leaves the foreground.
	 */
	protected void stopMediaPlayerAndProcessBar() {
		if (m_momn_audio_play_status == 2) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			m_momn_audio_play_status = 1;

			m_momn_audio_play_btn.setImageResource(R.drawable.moment_audio_play);
			m_momn_audio_del_btn.setClickable(true);

			m_AudioProgressBarHandler.removeCallbacks(m_updataProgressTimer);
			progressbarAudio.setVisibility(View.INVISIBLE);
			System.out.println("Audio file playing and progressbar stopped.");
		}
	}

	/**
	 * send_way 0 opens the camera, 1 the gallery and 3 the recorder, and each sets attachDirect;
	 * any other value, or no extras at all, leaves a plain text composer.
	 */
	private void get_post_method() {
		if (getIntent().getExtras() != null) {
			switch (getIntent().getExtras().getInt("send_way")) {
			case 0:// Camera
				attachDirect = 1;
				
				String camera_temp_fileName = "camera_temp.jpg";
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, camera_temp_fileName);
				// Inserts an empty MediaStore image row titled camera_temp.jpg; the camera writes
				// the full photo to it, and its file path is read back in the CAMERA_REQUEST
				// branch.
				mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
				startActivityForResult(cameraIntent, CAMERA_REQUEST);
				break;
			case 1:// image
				attachDirect = 1;
				Intent do_image_intent = new Intent();
				// Nothing is chosen yet, so the gallery gets the full quota of IMAGE_MAX_SELECT.
				Freepp.getConfig().put("key.gallery.select.max", IMAGE_MAX_SELECT);
				do_image_intent.setClass(this, GalleryThumbnailsMainTakePgotoMomentActivity.class);
				startActivityForResult(do_image_intent, MOMENT_IMAGE_RESULT);

				break;
			case 3:// Audio
				attachDirect = 1;
				Intent do_audio_intent = new Intent();
				do_audio_intent.setClass(this, MomentPostAudioMomentActivity.class);
				startActivityForResult(do_audio_intent, MOMENT_AUDIO_RESULT);
				break;

			default:// Text
				break;
			}
		} else {
			System.out.println("Dev get_post_method NONE");
		}
	}

	/**
	 * The list is new and empty, so the sentinel is always added here.
	 */
	private void momn_image_post() {
		m_selectPath = new ArrayList<String>();
		if (m_selectPath.size() == 0) {
			m_selectPath.add(IMG_ADD_BTN);
		}

		m_momn_pic_input = (ImageButton) findViewById(R.id.momn_pic_input);
		m_momn_pic_input.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				add_img();
			}
		});
	}

	/**
	 * Strips the sentinel, then offers the remaining quota: with 4 images chosen, the gallery may
	 * pick 5 more. The current list goes along as the preselection, and new picks are appended in
	 * onActivityResult.
	 */
	protected void add_img() {
		if (m_selectPath.size() > 0) {
			if (m_selectPath.get(m_selectPath.size() - 1) == IMG_ADD_BTN) {
				m_selectPath.remove(m_selectPath.size() - 1);
			}
		}

		image_reset_selected_count = IMAGE_MAX_SELECT - m_selectPath.size();

		Intent do_image_intent = new Intent();
		Freepp.getConfig().put("key.gallery.select.max", image_reset_selected_count);
		do_image_intent.setClass(this, GalleryThumbnailsMainTakePgotoMomentActivity.class);
		do_image_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);

		startActivityForResult(do_image_intent, MOMENT_IMAGE_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		System.out.println("Dev onActivityResult requestCode=" + requestCode);
		System.out.println("Dev onActivityResult resultCode=" + resultCode);

		// resultCode 0 is RESULT_CANCELED; a cancelled picker that was opened straight from
		// onCreate closes the screen when nothing has been composed.
		if (resultCode == 0) {
			if (checkDataExist() == false) {
				if(attachDirect == 1){
					finish();
				}
				
			}
		}

		if (requestCode == MOMENT_IMAGE_RESULT && resultCode == Activity.RESULT_OK) {
			attachDirect = 0;
			if (m_selectPath != null) {
				// A lone sentinel is removed before the new picks are appended behind the existing
				// images.
				if (m_selectPath.size() == 1 && m_selectPath.get(0) == IMG_ADD_BTN) {
					m_selectPath.remove(0);
				}
			}
			m_selectPath_new_add = data.getStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST);
			m_selectPath.addAll(m_selectPath_new_add);
			// Rebuilds the grid and re-adds the sentinel when there is room.
			momn_image_drag();
		}else if (requestCode == MOMENT_IMAGE_RESULT && resultCode == 0){
			attachDirect = 0;
			momn_image_drag();
		} else if (requestCode == MOMENT_IMAGE_EDIT_RESULT && resultCode == Activity.RESULT_OK) {
			attachDirect = 0;
			// The edit screen returns the whole edited list, which replaces ours rather than being
			// appended.
			m_selectPath = data.getStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST);
			System.out.println("Dev big image m_selectPath=" + m_selectPath);
			momn_image_drag();
		} else if (requestCode == MOMENT_AUDIO_RESULT && resultCode == Activity.RESULT_OK) {
			attachDirect = 0;
			audio_filePath = data.getExtras().getString("audio_filePath");
			if (audio_filePath != null) {
				m_momn_audio_play_status = 1;

				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(audio_filePath);
					mediaPlayer.prepare();

					String str_audio_length;

					// Seconds are capped at 300 for display only: 75 s shows as 1' 15", 8 s as 8",
					// and 400 s as 5' 00".
					int audio_length = mediaPlayer.getDuration() / 1000;
					if (audio_length >= 300) {
						audio_length = 300;
					}
					int audio_length_min = audio_length / 60;
					int audio_length_sec = audio_length % 60;

					if (audio_length_min > 0) {
						str_audio_length = audio_length_min + "' " + String.format("%02d", audio_length_sec) + "\"";
					} else {
						str_audio_length = audio_length_sec + "\"";
					}
					// Stores the uncapped whole seconds used for the attachment duration and the
					// progress bar range.
					audio_length_ms = mediaPlayer.getDuration() / 1000;
					// The player here only reads the duration; on success it is released and
					// nulled, so the check below releases it only after an exception.
					mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;

					audio_file_control_skin(true, str_audio_length);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		} else if (requestCode == MOMENT_AUDIO_RESULT && resultCode == 0) {
			attachDirect = 0;
			System.out.println("Dev onActivityResult Audio Cancel.");
		} else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {// Get from Camera
				attachDirect = 0;
				
				String[] projection = { MediaStore.Images.Media.DATA };
				// Reads the DATA column of the camera's MediaStore row to get the file path of the
				// captured photo.
				Cursor cursor = managedQuery(mCapturedImageURI, projection, null, null, null);
				int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String capture_path = cursor.getString(column_index_data);
				
				System.out.println("Dev onActivityResult camera capture_path=" + capture_path);
				
				String path_split_seg[] = capture_path.split("/");
				
				// A camera photo replaces any earlier selection with a single image.
				m_selectPath = new ArrayList<String>();
				m_selectPath.add(capture_path);
				momn_image_drag();
		}else if (requestCode == CAMERA_REQUEST && resultCode == 0){
			attachDirect = 0;
			System.out.println(("Dev onActivityResult Camera Cancel."));
		} else {
			// Any other request and result pair is only logged.
			attachDirect = 0;
			System.out.println("Unexpected onActivityResult.requestCode=" + requestCode + "   resultCode=" + resultCode);
		}

		// Every result can change text, images or audio, so the post button is re-evaluated here.
		enablePostButtonCheck();
	}

	/**
	 * White and clickable when there is content to post; light grey and not clickable otherwise.
	 */
	private void enablePostButtonCheck() {
		if (checkDataExist() == true) {
			m_momn_do_post_btn.setTextColor(Color.WHITE);
			m_momn_do_post_btn.setClickable(true);
		} else {
			m_momn_do_post_btn.setTextColor(Color.LTGRAY);
			m_momn_do_post_btn.setClickable(false);
		}
	}

	/**
	 * True when the text is non-empty, a recording exists, or the image list holds anything other
	 * than a lone sentinel: [IMG_ADD_BTN] gives false, while [a.jpg, IMG_ADD_BTN] gives true.
	 */
	private boolean checkDataExist() {
		boolean dataExist = false;
		int momnetTextLength = m_smiliesEditText.getText().toString().length();
		if (momnetTextLength != 0 || audio_filePath != null
				|| (m_selectPath.size() != 0 && (m_selectPath.size() != 1 || !(m_selectPath.get(0).equals(IMG_ADD_BTN))))) {
			dataExist = true;
		}
		return dataExist;
	}

	/**
	 * Normalises m_selectPath for the grid. A lone sentinel is removed, and the sentinel is
	 * appended again when 1 to 8 images remain, so at 9 images no add cell shows. The adapter is
	 * created on the first call and handed new data after that.
	 */
	private void momn_image_drag() {
		if (m_selectPath.size() == 0) {
			m_momn_pic_input.setVisibility(View.VISIBLE);
			m_momn_image_drag_text.setVisibility(View.GONE);
		} else if (m_selectPath.size() == 1 && m_selectPath.get(0).equals(IMG_ADD_BTN)) {
			m_selectPath.remove(0);
		} else {
			m_momn_pic_input.setVisibility(View.GONE);
			m_momn_image_drag_text.setVisibility(View.VISIBLE);
		}

		// The literal 9 here matches IMAGE_MAX_SELECT; at 9 images the list is left without an add
		// cell.
		if(m_selectPath.size() < 9 && m_selectPath.size() > 0){
			m_selectPath.add(IMG_ADD_BTN);
			m_momn_image_drag_text.setVisibility(View.VISIBLE);
		}
		
		if (m_galleryDragAdapter == null) {
			m_galleryDragAdapter = new GalleryThumbnailsDragAdapter(this, m_galleryDragGridView, m_selectPath, null);
			m_galleryDragGridView.setAdapter(m_galleryDragAdapter);
		} else {
			m_galleryDragAdapter.setData(m_selectPath);
			m_galleryDragAdapter.notifyDataSetChanged();
		}
		
		// Each call registers one more observer; every notifyDataSetChanged then re-evaluates the
		// post button.
		m_galleryDragAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				enablePostButtonCheck();
			}
		});


		int adapter_count = m_selectPath.size();
		if (adapter_count > 0) {
			m_galleryDragGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap on the last cell, when that cell is the sentinel, opens the picker;
					// any other cell opens the edit screen at its position.
					if (m_selectPath.get(m_selectPath.size() - 1) == IMG_ADD_BTN && position == m_selectPath.size() - 1) {
						add_img();
					} else {
						Intent m_intent = new Intent(MomentPostTextActivity.this, GalleryThumbnailsWindowsEditActivity.class);
						if (m_selectPath != null && m_selectPath.size() >= 1) {
							if (m_selectPath.get(m_selectPath.size() - 1) == IMG_ADD_BTN) {
								m_selectPath.remove(m_selectPath.size() - 1);
							}
						}

						// The edit screen gets the remaining quota, computed after the sentinel is
						// removed so it is not counted as an image.
						image_reset_selected_count = IMAGE_MAX_SELECT - m_selectPath.size();
						Freepp.getConfig().put("key.gallery.select.max", image_reset_selected_count);

						m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_NO, position);
						m_intent.putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
						startActivityForResult(m_intent, MOMENT_IMAGE_EDIT_RESULT);
					}
				}
			});
		}

	}

	/**
	 * true shows the clip length with play and delete and makes the record row unclickable, so a
	 * second recording cannot be started; false clears the length and turns the row back into a
	 * record entry.
	 */
	private void audio_file_control_skin(boolean b, String audio_length) {
		TextView m_momn_audio_length = (TextView) findViewById(R.id.momn_audio_length);
		ImageButton momn_audio_arror = (ImageButton) findViewById(R.id.momn_audio_arror);

		if (b) {
			m_momn_audio_length.setText(audio_length);
			m_momn_audio_play_btn.setImageResource(R.drawable.moment_audio_play);
			m_momn_audio_del_btn.setImageResource(R.drawable.moment_audio_del);
			m_momn_audio_play_btn.setVisibility(View.VISIBLE);
			m_momn_audio_del_btn.setVisibility(View.VISIBLE);
			momn_audio_arror.setVisibility(View.INVISIBLE);
			m_momn_audio_input.setVisibility(View.VISIBLE);
			m_momn_audio_input.setClickable(false);
		} else {
			m_momn_audio_length.setText("");
			m_momn_audio_play_btn.setVisibility(View.GONE);
			m_momn_audio_del_btn.setVisibility(View.GONE);
			momn_audio_arror.setVisibility(View.VISIBLE);
			m_momn_audio_input.setVisibility(View.VISIBLE);
			m_momn_audio_input.setClickable(true);
		}
	}

	private void initView() {
		m_momn_back_btn = (ImageView) findViewById(R.id.momn_back_btn);
		mlayout = (LinearLayout) findViewById(R.id.momn_stiker_pkg_layout);
		m_smiliesEditText = (EditText) findViewById(R.id.et_content);
		m_smiliesEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				enablePostButtonCheck();
			}
		});

		audio_init();
		m_momn_image_drag_text = (TextView) findViewById(R.id.momn_image_drag_text);
		m_momn_image_drag_text.setVisibility(View.GONE);

	}

	/**
	 * Wires the record row, the play/stop toggle and the delete confirmation around audio_filePath
	 * and m_momn_audio_play_status.
	 */
	private void audio_init() {
		m_momn_audio_input = (RelativeLayout) findViewById(R.id.momn_audio_record);
		m_momn_audio_input.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent do_audio_intent = new Intent();
				do_audio_intent.setClass(MomentPostTextActivity.this, MomentPostAudioMomentActivity.class);
				startActivityForResult(do_audio_intent, MOMENT_AUDIO_RESULT);
			}
		});

		m_momn_audio_play_btn = (ImageButton) findViewById(R.id.momn_audio_play_btn);
		m_momn_audio_play_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggle driven by the static status: 1 starts playback and the progress bar, 2
				// stops both, 0 does nothing.
				switch (m_momn_audio_play_status) {
				case 0:// None
					System.out.println("No audio file. Do nothing.");
					break;
				case 1:// Audio play is stopped. Start to play.

					System.out.println("Click to Start play audio file. ");
					// Delete is disabled during playback so the file cannot be removed while the
					// player reads it.
					m_momn_audio_del_btn.setClickable(false);
					try {
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(audio_filePath);
						mediaPlayer.prepare();
						mediaPlayer.start();

						startProgressBar();

						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
							public void onCompletion(MediaPlayer mediaPlayer) {
								mediaPlayer.stop();
								mediaPlayer.reset();
								mediaPlayer.release();

								System.out.println("Dev: Player play complete.");
								m_momn_audio_play_btn.setImageResource(R.drawable.moment_audio_play);
								m_momn_audio_del_btn.setClickable(true);

								// On completion the bar is set to its maximum before it is hidden,
								// and the status returns to 1 so the next tap replays.
								progressbarAudio.setProgress(audio_length_ms * 1000);

								m_AudioProgressBarHandler.removeCallbacks(m_updataProgressTimer);
								progressbarAudio.setVisibility(View.INVISIBLE);
								m_momn_audio_play_status = 1;
							}
						});

						m_momn_audio_play_status = 2;
						m_momn_audio_play_btn.setImageResource(R.drawable.moment_audio_stop);
					} catch (IOException e) {
						System.out.println("prepare() failed");
						// If prepare fails, the player is released, delete is re-enabled and the
						// status stays 1.
						mediaPlayer.release();
						mediaPlayer = null;
						m_momn_audio_del_btn.setClickable(true);
					}
					break;

				case 2:// Audio is playing . Stop.
					System.out.println("Audio file is playing....click to stop. ");

					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.reset();
						mediaPlayer.release();
						mediaPlayer = null;
						m_momn_audio_play_status = 1;
						m_momn_audio_play_btn.setImageResource(R.drawable.moment_audio_play);

						m_AudioProgressBarHandler.removeCallbacks(m_updataProgressTimer);
						progressbarAudio.setVisibility(View.INVISIBLE);
						System.out.println("Audio file playing stopped.");
					} else {
						System.out.println("mediaPlayer is null !!!!!!!!!! ");
						;
					}

					m_momn_audio_del_btn.setClickable(true);
					break;
				}

			}
		});

		m_momn_audio_del_btn = (ImageButton) findViewById(R.id.momn_audio_del_btn);
		m_momn_audio_del_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				audio_delete_dialog();
			}

			// On confirm, the recording is deleted, and the UI and audio_filePath are reset only
			// if the file is then confirmed gone; a failed delete keeps the clip attached.
			private void audio_delete_dialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MomentPostTextActivity.this);
				builder.setTitle(R.string.STR_MMS_CLASSIC_DELET);
				builder.setMessage(R.string.STR_RECORD_CONFIRM_DELETE);
				builder.setPositiveButton(R.string.STR_VALIDATE_OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("刪除檔案 - " + audio_filePath);
						File recorded_file = new File(audio_filePath);
						if (recorded_file.exists()) {
							recorded_file.delete();
						}
						if (recorded_file.exists()) {
							System.out.println("刪除檔案!失敗!!!");
						} else {
							System.out.println("刪除檔案!成功!!!!!");
							audio_file_control_skin(false, "");
							audio_filePath = null;
							enablePostButtonCheck();
						}

					}
				});
				builder.setNegativeButton(R.string.STR_VALIDATE_CANCEL, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("取消刪除檔案!");

					}
				});
				builder.show();

			}
		});
	}

	/**
	 * The bar's max is the whole seconds times 1000, so a 12,345 ms clip gets max 12000; positions
	 * past that near the end are clamped by ProgressBar. The first tick is scheduled 50 ms out.
	 */
	protected void startProgressBar() {
		progressbarAudio = (ProgressBar) findViewById(R.id.progressBarAudioPlay);
		progressbarAudio.setVisibility(View.VISIBLE);
		progressbarAudio.setMax(audio_length_ms * 1000);
		progressbarAudio.setProgress(0);
		m_AudioProgressBarHandler.postDelayed(m_updataProgressTimer, PROGESS_FREQUENCY);
	}

	/**
	 * Progress is the player position in ms; when the stored length is 0 (a clip under one second)
	 * the bar stays at 0. The tick reschedules itself until removeCallbacks cancels it.
	 */
	protected void updateProgressData() {
		int currentPlayingPosition = mediaPlayer.getCurrentPosition();
		int thouaudio_length_ms = audio_length_ms * 1000;
		float newProgress = thouaudio_length_ms > 0 ? currentPlayingPosition : 0;
		progressbarAudio.setProgress((int) newProgress);
		m_AudioProgressBarHandler.postDelayed(m_updataProgressTimer, PROGESS_FREQUENCY);

	}

	/**
	 * With content present, the user is asked to confirm discarding; confirming deletes the local
	 * recording (chosen images are left alone) and closes, while cancel keeps editing. With
	 * nothing composed, the screen closes at once.
	 */
	public void back_momn_post(View v) {
		if (checkDataExist()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("放棄發佈");
			builder.setMessage("是否放棄發佈內容?");
			builder.setPositiveButton(R.string.STR_VALIDATE_OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (audio_filePath != null) {
						File recorded_file = new File(audio_filePath);
						if (recorded_file.exists()) {
							recorded_file.delete();
						}
					}

					finish();
				}
			});
			builder.setNegativeButton(R.string.STR_VALIDATE_CANCEL, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		} else {
			finish();
		}
	}

	/**
	 * The activity's own click handler only logs; the real buttons use their own listeners.
	 */
	@Override
	public void onClick(View arg0) {
		System.out.println("Dev test onClick 1 ");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target URI across recreation; onCreate reads it back under the same
		// key.
		outState.putParcelable("mCapturedImageURI", mCapturedImageURI);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for async image loads so that thumbnails that finish loading can refresh the
		// grid.
		ImageAsyncLoader.registerListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopMediaPlayerAndProcessBar();
	}

	@Override
	public void onLoadImageComplete(ImageResult result) {
		// Only results whose type is 510 refresh the grid, and only once the adapter exists, which
		// happens after momn_image_drag first runs.
		if (result.type == 510) {

			if (m_galleryDragGridView != null && m_galleryDragAdapter != null) {
				m_galleryDragAdapter.notifyDataSetChanged();
			}
		}
	}

}
