/*
 * Screen for editing a nickname, with its own layout, where the OK button reflects whether the
 * typed text differs from the starting nickname. bindViews loads the field with that nickname,
 * then adds a 20-character cap and this class as text watcher. A click on OK checks the trimmed
 * text and either shows an error message or calls showProgressDialog. Cancel finishes the
 * activity.
 */
package com.obvonix.wowchat.ignore.moments.vcard;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.base.BaseMomentActivity;

public class NicknameMomentActivity extends BaseMomentActivity implements View.OnClickListener, TextWatcher  {
	
	public static final String TAG = NicknameMomentActivity.class.getSimpleName();
	
	/**
	 * Baseline nickname shown at start; the watcher disables OK while the field still equals it.
	 */
	private String mNickname = "";
	
	private TextView m_textviewMsgShow;
	private EditText mEditorNickname;
	private Button mBtnOK;
	
	private AlertDialog m_progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vcard_nickname_edit);
		
		bindViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * Accepts only empty replacements (null result keeps the edit) and returns "" for any
	 * non-empty input, so text can be deleted but not typed.
	 */
	private class Filter2 implements InputFilter {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, 
				int dstart, int dend) {
			return TextUtils.isEmpty(source.toString()) ? null : "";
		}
		
	}
	
	public void bindViews() {
		m_textviewMsgShow = (TextView) findViewById(R.id.tv_msg_show);
		
				
		// 确定按钮
		mBtnOK = (Button) findViewById(R.id.btn_ok);
		mBtnOK.setOnClickListener(this);
		
		// 取消按钮
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		
		
		mEditorNickname = (EditText) findViewById(R.id.editor_nickname);
		// Filling the field comes first. The selection index is checked against its text, and the
		// listener is attached afterwards so this setText does not toggle OK.
		bindNicknameData();
		
		mEditorNickname.setLongClickable(false);
		mEditorNickname.requestFocus();
		
		// Cursor goes to the end of the starting nickname, e.g. index 5 for a five-letter name, or
		// 0 when it is empty.
		mEditorNickname.setSelection(TextUtils.isEmpty(mNickname)?0:mNickname.length());
        
        // Replaces layout filters. Input beyond 20 characters is dropped, but the text already set
        // above is not re-filtered.
        InputFilter filter1 = new InputFilter.LengthFilter(20);
        mEditorNickname.setFilters(new InputFilter[]{filter1});
        mEditorNickname.addTextChangedListener(this);
        
	}
	
	public void bindNicknameData() {
		mEditorNickname.setText(mNickname);
	}

	@Override
	public void onClick(View v) {
		
		final int id = v.getId();
		
		switch(id) {
		case R.id.btn_ok:
		{
			
			// Whitespace-only text passes the watcher's emptiness test, so the trim is what
			// rejects it before any further step.
			String nickname = mEditorNickname.getText().toString().trim();
			
			if (TextUtils.isEmpty(nickname)) {
				m_textviewMsgShow.setText("昵称不能为空") ;
				// A null ColorStateList leaves the message in its current color instead of the red
				// resource.
				ColorStateList csl=getBaseContext().getResources().getColorStateList(R.color.argb_ffff3b30);
				if(csl!=null) {
					m_textviewMsgShow.setTextColor(csl) ;
				}
				return ;
			}
			
			showProgressDialog();
		}
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	/**
	 * Enables OK only for non-empty text that is not equal to mNickname. A null Editable disables
	 * it as well.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		if(s == null) {
			mBtnOK.setEnabled(false);
			return;
		}

		if(TextUtils.isEmpty(s.toString()) || mNickname.equals(s.toString())) {
			mBtnOK.setEnabled(false);
		} else {
			mBtnOK.setEnabled(true);
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void showProgressDialog() {
    }
	
	public void hideProgressDialog() {
        if (m_progressDialog != null) {
        	m_progressDialog.dismiss();
        }
    }
	
}
