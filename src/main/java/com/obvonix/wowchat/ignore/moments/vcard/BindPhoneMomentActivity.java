/*
 * Screen with one text field whose OK button is enabled only after the user types text that is
 * non-empty and differs from the starting value. onCreate inflates the layout, and bindViews wires
 * the buttons and field. On OK, text that is blank after trimming shows an error message in red;
 * otherwise showProgressDialog is called. Cancel closes the screen.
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

public class BindPhoneMomentActivity extends BaseMomentActivity implements
		View.OnClickListener, TextWatcher {

	public static final String TAG = BindPhoneMomentActivity.class
			.getSimpleName();

	/**
	 * Starting value put into the field; afterTextChanged compares against it to decide whether
	 * anything changed.
	 */
	private String mNickname = "";

	private TextView m_textviewMsgShow;
	private EditText mEditorNickname;
	private Button mBtnOK;

	private AlertDialog m_progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		bindViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns null for an empty source, which keeps the edit, and "" for anything else, which
	 * rejects every insertion while still allowing deletions.
	 */
	private class Filter2 implements InputFilter {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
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
		// The text is set before the selection, filters and listener. The cursor index must fit
		// the current text, and the initial setText must not fire afterTextChanged.
		bindNicknameData();

		mEditorNickname.setLongClickable(false);
		mEditorNickname.requestFocus();

		// Puts the cursor after the last character, e.g. index 3 for a three-character value, or
		// index 0 when the value is empty.
		mEditorNickname
				.setSelection(TextUtils.isEmpty(mNickname) ? 0 : mNickname
						.length());

		// setFilters replaces any filters from the layout. Later edits are capped at 20
		// characters, and a longer paste is cut to fit.
		InputFilter filter1 = new InputFilter.LengthFilter(20);
		mEditorNickname.setFilters(new InputFilter[] { filter1 });
		mEditorNickname.addTextChangedListener(this);

	}

	public void bindNicknameData() {
		mEditorNickname.setText(mNickname);
	}

	@Override
	public void onClick(View v) {

		final int id = v.getId();

		switch (id) {
		case R.id.btn_ok: {

			// Trimming catches input the watcher lets through: "   " enables OK, but trims to ""
			// and is rejected here.
			String nickname = mEditorNickname.getText().toString().trim();

			if (TextUtils.isEmpty(nickname)) {
				m_textviewMsgShow.setText("昵称不能为空");
				// The color is applied only when a ColorStateList comes back, so the text can show
				// without the red tint.
				ColorStateList csl = getBaseContext().getResources()
						.getColorStateList(R.color.argb_ffff3b30);
				if (csl != null) {
					m_textviewMsgShow.setTextColor(csl);
				}
				return;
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
	 * Runs after every edit. For example, with a starting value of "" any typed character enables
	 * OK, and deleting back to "" disables it again.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s == null) {
			mBtnOK.setEnabled(false);
			return;
		}
		if (TextUtils.isEmpty(s.toString())
				|| mNickname.equals(s.toString())) {
			mBtnOK.setEnabled(false);
		} else {
			mBtnOK.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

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
