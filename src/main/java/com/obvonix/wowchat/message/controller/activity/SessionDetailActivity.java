/*
 * Shows one chat conversation, either one-to-one or group, as a scrolling list of messages, and
 * lets the user compose and send text, emoji, gallery images, camera photos, voice recordings and
 * files. initData builds a SessionEntity from the launching intent's mode and data, restores any
 * saved draft, and starts MyAsyncTask to load stored messages into the inherited dateList, which
 * setAdapterView renders with one chat view class per message type. Outgoing messages are created
 * through MessageBiz and appended by changeMessageList. Incoming ones arrive by broadcast at
 * messageReceiver, which inserts them by send time when they belong to the static sessionId. A
 * group whose contact id contains "temp" is created through checkGroup before anything is sent,
 * and onDestroy saves or clears the draft and unregisters both receivers.
 */
package com.obvonix.wowchat.message.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.controller.BaseListActivity;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.ActionTipsManager;
import com.obvonix.wowchat.base.util.EmojiUtil;
import com.obvonix.wowchat.file.activity.FileSelectActivity;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.biz.MessageBiz;
import com.obvonix.wowchat.message.data.entity.MessageEntity;
import com.obvonix.wowchat.message.data.entity.SessionEntity;
import com.obvonix.wowchat.message.data.entity.SessionGroupContactEntity;
import com.obvonix.wowchat.message.view.EmojiGridView;
import com.obvonix.wowchat.message.view.VoiceProgressView;
import com.obvonix.wowchat.message.view.chat.ChatBaseMessageView;
import com.obvonix.wowchat.message.view.chat.ChatFileMessageView;
import com.obvonix.wowchat.message.view.chat.ChatImageMessageView;
import com.obvonix.wowchat.message.view.chat.ChatSystemMessageView;
import com.obvonix.wowchat.message.view.chat.ChatTextMessageView;
import com.obvonix.wowchat.message.view.chat.ChatVoiceMessageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;
import org.rallera.base.util.PhotoIntentUtil;
import org.rallera.base.util.SystemUtil;

/**
 * Chat screen built on BaseListActivity, whose dateList, adapter, listView, pullToRefreshView and
 * navigationLine it uses directly. The static sessionId and isOnshown are shared by every
 * instance, so the chat currently in front decides which incoming messages are shown and what
 * other classes read through getSessionId and isOnshown.
 */
public class SessionDetailActivity extends BaseListActivity
{
    /**
     * data
     */
    public static final String DATA = "data";
    /**
     * session
     */
    public static final String SESSION_MODE = "session";
    /**
     * mode
     */
    public static final String MODE = "mode";
    /**
     * group
     */
    public static final String GROUP_MODE = "group";
    /**
     * freePP mode
     */
    public static final String FREE_PP_MODE = "freePp";
    /**
     * 临时聊天群组
     */
    public static final String TEMP = "temp";
    /**
     * 清空未读action
     */
    public static final String UNREAD_CLEAN_ACTION = "unreadCleanAction";
    /**
     * 系统消息
     */
    private final int SYSTEM = 0;
    /**
     * 文字消息
     */
    private final int TEXT = 1;
    /**
     * 图片消息
     */
    private final int IMAGE = 2;
    /**
     * 语音消息
     */
    private final int SOUND = 3;
    /** 普通文件 */
    private final int FILE = 4;
    
    /**
     * 输入框最大文字长度
     */
    private static final int TEXT_COUNT = 1000;
    
    /**
     * 文件选择activity请求码
     */
    private static final int selectFileResult = 238;
    /** 最大传输字节 */
    private static final long maxFileSizeByte = 4194304L;
    
    /** 最大传输字节文字描述 */
    private static final int maxFileSize = 4;
    
    /**
     * Watched only through its layout-change listener, which infers from the bottom edge whether
     * the soft keyboard is open.
     */
    private LinearLayout messageListLayout = null;
    /**
     * The extra-actions panel holding the call, video, image, camera and file buttons; it is shown
     * only while addButton is checked, and every action button hides it again.
     */
    private TableLayout addLayout = null;
    private Button sendButton = null;
    private Button voiceButton = null;
    private Button imageButton = null;
    private Button cameraButton = null;
    private Button onlineCallButton = null;
    private Button onlineVideoButton = null;
    /**
     * Visible only for one-to-one sessions; initData hides it, together with both call buttons,
     * for group sessions.
     */
    private Button sessionSendFileButton = null;
    /**
     * Shown while the voice button is held; it reports a finished recording's path to
     * finishSoundRecord through the listener set in initWidgetEvent.
     */
    private VoiceProgressView voiceProgress = null;
    
    /**
     * When checked the screen is in voice mode: voiceButton replaces messageEdit and both panels
     * are closed.
     */
    private CheckBox editOrSoundChange = null;
    private CheckBox faceButton = null;
    /**
     * 切换到addbutton
     */
    private CheckBox addButton = null;
    /**
     * Its text is the outgoing message and the draft; every change runs checkMessageEdit through
     * the TextWatcher.
     */
    private EditText messageEdit = null;
    /**
     * Shows how many of the TEXT_COUNT characters remain; checkMessageEdit displays it only once
     * the text wraps past one line.
     */
    private TextView sendMessageTextCount = null;
    /**
     * 表情集合gridView.
     */
    private EmojiGridView emojiView = null;
    /**
     * Inferred from layout heights, not asked of the input method; showKeyboard and hideKeyboard
     * only toggle the keyboard, so this flag alone decides which way a toggle goes.
     */
    private boolean isKeyboardShown = false;
    /**
     * Bottom edge of the message layout with the keyboard closed; 0 means it has not been recorded
     * yet, and the first layout change sets it.
     */
    private int maxBottom = 0;
    
    /**
     * Set in initData; it stays null when the intent carried no data object, and onDestroy checks
     * for that case.
     */
    private SessionEntity sessionEntity = null;
    
    /**
     * Refreshed on every onResume; screenHeight sets the swipe distance that cancels a voice
     * recording.
     */
    private int screenWidth, screenHeight;
    private PhotoIntentUtil photoIntentUtil = null;
    /**
     * True from the press on the voice button until release or finishSoundRecord; backEvent
     * returns it, and onResume resets it.
     */
    private boolean inRecord = false;
    /**
     * Set by an upward swipe during recording; a cancelled recording's file is deleted instead of
     * sent.
     */
    private boolean cancel = false;
    /**
     * Uptime in milliseconds at the press that began recording; finishSoundRecord measures the
     * recording's length from it.
     */
    private long time;
    /**
     * Set by the send button before checkAndSendText; sendText clears it after a non-empty send,
     * and the text path clears it when group creation fails.
     */
    private boolean isSending = false;
    
    /**
     * Draft text loaded when the chat opened, empty if there was none; onDestroy compares the
     * final input with it to decide whether the stored draft must change.
     */
    String draft = "";
    
    /**
     * Session id of the chat in front, read by messageReceiver to filter incoming messages and by
     * other classes via getSessionId; being static, onResume and every send rewrite it from this
     * instance's entity.
     */
    private static String sessionId = null;
    /**
     * True between onResume and onPause of whichever instance ran last.
     */
    private static boolean isOnshown = false;
    
    /**
     * Created and registered in initComponent, unregistered in both branches of onDestroy.
     */
    private RefreshReceiver refreshReceiver;
    
    /**
     * Registered before the views exist, so incoming messages are caught from the start;
     * messageReceiver is removed from inside its own onReceive when a broadcastRembo broadcast
     * names this instance, not by a direct unregister call.
     */
    @Override
    protected void beforeCreateActivity()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mrcReceiveTextMessage");
        intentFilter.addAction("mrcReceiveSystemMessage");
        intentFilter.addAction("mrcReceiveImageMessage");
        intentFilter.addAction("mrcReceiveVoiceMessage");
        intentFilter.addAction("mrcReceiveFileMessage");
        intentFilter.addAction("quitGroupAction");
        intentFilter.addAction("broadcastRembo");
        registerReceiver(messageReceiver, intentFilter);
    }
    
    @Override
    public void createView(final Bundle savedInstanceState)
    {
        setContentView(R.layout.imsdk_layout_message_list);
    }
    
    @Override
    protected void initComponent()
    {
        // super.initComponent runs first; pullToRefreshView and listView come from
        // BaseListActivity and are used after it returns.
        super.initComponent();
        voiceProgress = (VoiceProgressView) findViewById(R.id.imsdk_voiceProgress);
        messageListLayout = (LinearLayout) findViewById(R.id.messageListLayout);
        addLayout = (TableLayout) findViewById(R.id.addLayout);
        editOrSoundChange = (CheckBox) findViewById(R.id.editOrSoundChange);
        faceButton = (CheckBox) findViewById(R.id.faceButton);
        addButton = (CheckBox) findViewById(R.id.addButton);
        sessionSendFileButton = (Button) findViewById(R.id.sessionSendFile);
        onlineCallButton = (Button) findViewById(R.id.onlineCallButton);
        onlineVideoButton = (Button) findViewById(R.id.onlineVideoButton);
        imageButton = (Button) findViewById(R.id.imageButton);
        cameraButton = (Button) findViewById(R.id.cameraButton);
        voiceButton = (Button) findViewById(R.id.voiceButton);
        sendButton = (Button) findViewById(R.id.sendButton);
        messageEdit = (EditText) findViewById(R.id.messageEdit);
        sendMessageTextCount = (TextView) findViewById(R.id.sendMessageTextCount);
        emojiView = (EmojiGridView) findViewById(R.id.emojiView);
        // Only the refresh direction is kept, which loads earlier history through refreshData;
        // addMore is empty.
        pullToRefreshView.setEnablePullUp(false);
        // Starts with the full limit, for example 1000, before any text is typed.
        sendMessageTextCount.setText(getString(R.string.uiMessageTextCount, TEXT_COUNT));
        refreshReceiver = new RefreshReceiver();
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("imSdkrefresh_message_ui");
        registerReceiver(refreshReceiver, refreshFilter);
    }
    
    @Override
    protected void initData()
    {
        LogUtil.d("adapter session initData");
        // The MODE extra decides how the DATA object is read: FREE_PP_MODE expects a
        // FreePpContactInfo, GROUP_MODE a SessionGroupContactEntity plus a session id under TEMP,
        // and SESSION_MODE a ready SessionEntity.
        Intent it = getIntent();
        String mode = IntentObjectPool.getStringExtra(it, MODE);
        FreePpContactInfo info = null;
        SessionGroupContactEntity groupInfo = null;
        Object object = IntentObjectPool.getObjectExtra(it, DATA, null);
        // Without a data object the screen closes at once and none of the setup below runs,
        // leaving sessionEntity null for onDestroy.
        if (object == null)
        {
            showToast(R.string.system_error);
            finish();
        }
        else
        {
            // A one-to-one chat opened from a contact reuses that contact's stored session when
            // there is one and otherwise builds a new "one_type" session keyed by the contact's
            // id.
            if (FREE_PP_MODE.equals(mode))
            {
                info = (FreePpContactInfo) object;
                sessionEntity =
                    MessageModule.getInstance().getDataProvider().getSessionInfoByFreePpId(info.getPhoneNumberInfo().getFreePpId());
                if (sessionEntity == null)
                {
                    sessionEntity = new SessionEntity();
                    sessionEntity.setFreePpContactInfo(info);
                    sessionEntity.setSessionType("one_type");
                    sessionEntity.setSessionContactId(info.getPhoneNumberInfo().getFreePpId());
                    // The session row is made now, so messages received while this chat is open match it.
                    sessionEntity.setSessionId(MessageModule.getInstance().getDataProvider()
                        .checkAndInsertOneMessage(sessionEntity.getSessionContactId(), "2"));
                }
                // Set on both branches, so a session found in storage also carries the contact
                // info just passed in.
                sessionEntity.setFreePpContactInfo(info);
            }
            else if (GROUP_MODE.equals(mode))
            {
                // The group's id becomes sessionContactId; when it contains "temp",
                // checkNeedCreateGroup later makes the first send create the group.
                groupInfo = (SessionGroupContactEntity) object;
                String sessionId = IntentObjectPool.getStringExtra(it, TEMP);
                sessionEntity = new SessionEntity();
                sessionEntity.setSessionId(sessionId);
                sessionEntity.setSessionType("group_type");
                sessionEntity.setSessionContactId(groupInfo.getGroupId());
                sessionEntity.setGroupContactInfo(groupInfo);
            }
            else if (SESSION_MODE.equals(mode))
            {
                // Used as passed; its type and ids come from the caller.
                sessionEntity = (SessionEntity) object;
            }
            // Group sessions take their title from the group info and show the action button that
            // opens SessionGroupDetailActivity; INVISIBLE hides the call and file buttons while
            // keeping their space in the panel.
            if (sessionEntity.getSessionType().equals("group_type"))
            {
                navigationLine.setTitle(sessionEntity.getGroupContactInfo().getGroupName());
                navigationLine.setActionButtonVisibility(View.VISIBLE);
                onlineCallButton.setVisibility(View.INVISIBLE);
                onlineVideoButton.setVisibility(View.INVISIBLE);
                sessionSendFileButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                navigationLine.setTitle(sessionEntity.getSessionName());
                navigationLine.setActionButtonVisibility(View.GONE);
                sessionSendFileButton.setVisibility(View.VISIBLE);
                onlineCallButton.setVisibility(View.VISIBLE);
                onlineVideoButton.setVisibility(View.VISIBLE);
            }
            // The static id now points at this chat, so messageReceiver accepts messages for it.
            sessionId = sessionEntity.getSessionId();
            draft = MessageModule.getInstance().getDataProvider().getDraftMessageBySessionId(sessionId);
            // A restored draft puts the cursor at its end and shows the send button in place of
            // the add button.
            if (!TextUtils.isEmpty(draft))
            {
                messageEdit.setText(draft);
                messageEdit.setSelection(draft.length());
                sendButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
            // Time 0 with "init" makes MyAsyncTask replace the list and then scroll to the newest
            // message.
            getMessageList(0, "init");
            // Voice files are cached per contact, as <cache>/chat/<contactId>; the path is set
            // statically, so it applies to every VoiceProgressView.
            String cachePath = SystemUtil.getCachePath(context) + "/chat/" + sessionEntity.getSessionContactId();
            VoiceProgressView.setCachePath(cachePath);
            photoIntentUtil = new PhotoIntentUtil(context);
            // Stored statically on the chat views, so every message view drawn afterwards uses
            // this session's type.
            ChatBaseMessageView.setSessionType(sessionEntity);
        }
    }
    
    @Override
    protected void initWidgetEvent()
    {
        super.initWidgetEvent();
        // Only a finished recording is acted on; stop, prepare, fault and cancel are ignored here.
        voiceProgress.setVoiceRecordListener(new VoiceProgressView.VoiceRecordListener()
        {
            
            @Override
            public void recordStop()
            {
                
            }
            
            @Override
            public void recordPrepare()
            {
                
            }
            
            @Override
            public void recordFinished(String voicePath)
            {
                finishSoundRecord(voicePath);
            }
            
            @Override
            public void recordFault()
            {
                
            }
            
            @Override
            public void recordCancel()
            {
                
            }
        });
        navigationLine.setActionButtonClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(context, SessionGroupDetailActivity.class);
                // The whole sessionEntity is passed under the key "groupInfo".
                IntentObjectPool.putObjectExtra(it, "groupInfo", sessionEntity);
                startActivity(it);
            }
        });
        messageListLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom)
            {
                // 布局底部高于记录的最大值时说明软键盘已弹出
                if (maxBottom == 0)
                {
                    // Example: the first layout with bottom 1800 and old bottom 0 sets maxBottom
                    // to 1800; a later layout with bottom 1100 marks the keyboard as shown, and
                    // returning to 1800 marks it hidden.
                    maxBottom = bottom > oldBottom ? bottom : oldBottom;
                }
                if (bottom < maxBottom)
                {
                    isKeyboardShown = true;
                }
                else if (bottom >= maxBottom)
                {
                    isKeyboardShown = false;
                }
            }
        });
        editOrSoundChange.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Entering voice mode closes the keyboard and both panels and swaps the input for
                // the voice button; leaving it reopens the keyboard and lets checkMessageEdit pick
                // the send or add button from the current text.
                if (editOrSoundChange.isChecked())
                {
                    hideKeyboard();
                    addLayout.setVisibility(View.GONE);
                    addButton.setChecked(false);
                    faceButton.setChecked(false);
                    emojiView.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                    messageEdit.setVisibility(View.GONE);
                    sendMessageTextCount.setVisibility(View.GONE);
                    sendButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    showKeyboard();
                    voiceButton.setVisibility(View.GONE);
                    messageEdit.setVisibility(View.VISIBLE);
                    checkMessageEdit();
                }
                // Either way the list is pinned to the bottom so the latest messages stay in view
                // after the input area changes size.
                scrollListBottom();
            }
        });
        
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Ignores repeated taps until the current send finishes or fails.
                if (!isSending)
                {
                    isSending = true;
                    checkAndSendText();
                }
            }
        });
        messageEdit.setOnTouchListener(new View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                
                // Returning false leaves the touch to the EditText, so focus, the cursor and the
                // click listener below keep working.
                return false;
            }
        });
        messageEdit.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Tapping the input closes both panels so the keyboard alone sits under it.
                addButton.setChecked(false);
                faceButton.setChecked(false);
                addLayout.setVisibility(View.GONE);
                emojiView.setVisibility(View.GONE);
                checkMessageEdit();
            }
        });
        messageEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // The keyboard's send action calls checkAndSendText directly, without setting
                // isSending.
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    checkAndSendText();
                    handled = true;
                }
                return handled;
            }
        });
        
        faceButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The emoji panel takes the place of the keyboard and the add panel.
                if (faceButton.isChecked())
                {
                    // Opening the emoji panel also leaves voice mode, so the text field is visible
                    // to receive the emoji.
                    hideKeyboard();
                    emojiView.setVisibility(View.VISIBLE);
                    addLayout.setVisibility(View.GONE);
                    addButton.setChecked(false);
                    editOrSoundChange.setChecked(false);
                    voiceButton.setVisibility(View.GONE);
                    messageEdit.setVisibility(View.VISIBLE);
                    checkMessageEdit();
                }
                else
                {
                    // Closing the panel hands the space back to the keyboard.
                    emojiView.setVisibility(View.GONE);
                    showKeyboard();
                }
                scrollListBottom();
            }
        });
        emojiView.setEmojiSelectListener(new EmojiGridView.EmojiSelectListener()
        {
            
            @Override
            public void addFace(String replace)
            {
                // getSelectionStart returns -1 when the field has no cursor; clamping to 0 then
                // inserts at the start.
                messageEdit.getText().insert(Math.max(0, messageEdit.getSelectionStart()),
                    EmojiUtil.changeTextToEmoji(context, replace));
            }
            
            @Override
            public void removeFace()
            {
                // An emoji is deleted whole (its image span), any other text one character at a time.
                int end = messageEdit.getSelectionStart();
                if (end > 0)
                {
                    Editable text = messageEdit.getText();
                    // Example: "hi" followed by an emoji whose span covers 2 to 8, with the cursor
                    // at 8; the span found at 7..8 starts at 2, so 2..8 is deleted in one step.
                    ImageSpan[] spans = text.getSpans(end - 1, end, ImageSpan.class);
                    text.delete(spans.length > 0 ? text.getSpanStart(spans[0]) : end - 1, end);
                }
            }
        });
        
        addButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The panel takes the keyboard's place: an open keyboard is toggled shut before
                // the panel shows; unchecking toggles the keyboard back only if it is closed.
                if (addButton.isChecked())
                {
                    if (isKeyboardShown)
                    {
                        changeKeyBoard();
                    }
                    addLayout.setVisibility(View.VISIBLE);
                    faceButton.setChecked(false);
                    emojiView.setVisibility(View.GONE);
                    editOrSoundChange.setChecked(false);
                    voiceButton.setVisibility(View.GONE);
                    messageEdit.setVisibility(View.VISIBLE);
                }
                else
                {
                    if (!isKeyboardShown)
                    {
                        changeKeyBoard();
                    }
                    addLayout.setVisibility(View.GONE);
                }
                scrollListBottom();
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A touch on the list turns off forced scrolling, so new items no longer pull the
                // user away from history until scrollListBottom runs again.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // On release the keyboard and any open panel close; returning false lets the
                    // list still scroll and handle taps.
                    hideKeyboard();
                    if (emojiView.getVisibility() == View.VISIBLE)
                    {
                        emojiView.setVisibility(View.GONE);
                        faceButton.setChecked(false);
                    }
                    if (addLayout.getVisibility() == View.VISIBLE)
                    {
                        addLayout.setVisibility(View.GONE);
                        addButton.setChecked(false);
                    }
                }
                return false;
            }
        });
        
        onlineVideoButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                addLayout.setVisibility(View.GONE);
                // The call goes to the contact id, which for a one-to-one session is the contact's
                // own id; these buttons are hidden for groups.
                MessageModule
                    .getInstance()
                    .getMessageModuleNeed()
                    .makeVideoCallByFreePpId((BaseActivity) context,
                        sessionEntity.getSessionContactId());
                addButton.setChecked(false);
            }
        });
        onlineCallButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                addLayout.setVisibility(View.GONE);
                MessageModule
                    .getInstance()
                    .getMessageModuleNeed()
                    .makeAudioCallByFreePpId((BaseActivity) context,
                        sessionEntity.getSessionContactId());
                addButton.setChecked(false);
            }
        });
        
        imageButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The picked image comes back through onActivityResult, which routes it to
                // getImageResult.
                photoIntentUtil.photoAction();
                addLayout.setVisibility(View.GONE);
                addButton.setChecked(false);
            }
        });
        
        sessionSendFileButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(context, FileSelectActivity.class);
                // The selection returns under request code 238, which onActivityResult routes to
                // getFileResult.
                startActivityForResult(it, selectFileResult);
                addLayout.setVisibility(View.GONE);
                addButton.setChecked(false);
            }
        });
        
        cameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addLayout.setVisibility(View.GONE);
                // The photo is written to the system picture folder under a name such as
                // IMG1712345678901.jpg, built from the current millisecond time.
                photoIntentUtil.cameraActionFileMode(SystemUtil.getSystemPictureStorePath(),
                    "IMG" + System.currentTimeMillis() + ".jpg");
                addButton.setChecked(false);
            }
        });
        
        messageEdit.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every edit, including sendText clearing the field and initData
                // restoring a draft, so the buttons and counter always follow the text.
                checkMessageEdit();
            }
        });
        
        voiceButton.setOnTouchListener(new View.OnTouchListener()
        {
            
            private float yPosition;
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean handled = false;
                // A new recording starts only when none is in progress; any playing voice message
                // is stopped first, and the start time and finger height are kept for the length
                // check and the cancel swipe.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !inRecord)
                {
                    ChatVoiceMessageView.stop();
                    inRecord = true;
                    cancel = false;
                    time = SystemClock.uptimeMillis();
                    yPosition = event.getRawY();
                    voiceProgress.show();
                }
                else if (MotionEvent.ACTION_UP == event.getAction() && inRecord)
                {
                    // The button is disabled for 1000 ms after release, so a fast second press
                    // cannot start another recording right away.
                    voiceButton.setEnabled(false);
                    inRecord = false;
                    voiceProgress.dismiss();
                    setUIHandler(1000, new BaseActivity.UIHandlerInterface()
                    {
                        
                        @Override
                        public void UIRunnable()
                        {
                            voiceButton.setEnabled(true);
                        }
                    });
                    
                }
                else if (MotionEvent.ACTION_MOVE == event.getAction() && inRecord)
                {
                    // Cancelling needs an upward move of more than 15% of the screen height: with
                    // a height of 1920 the threshold is 288 px, so moving from y 1500 to 1200 (300
                    // px) cancels, and moving back down clears it again.
                    cancel = yPosition - event.getRawY() > (double) screenHeight * 0.15;
                    voiceProgress.setOnCancel(cancel);
                }
                else
                {
                    // Other events, such as a move when no recording is running, go to the
                    // activity's own onTouchEvent.
                    handled = onTouchEvent(event);
                }
                return handled;
            }
        });
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-read on each resume, so the cancel threshold follows the current screen size.
        int[] screenSize = SystemUtil.getScreenWidthAndHeight(context);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        // A recording gesture cannot survive a pause, so the flag is reset and the next press can
        // start again.
        inRecord = false;
        isOnshown = true;
        // Another chat screen closed over this one may have left its own id in the static field.
        if (sessionEntity != null)
        {
            sessionId = sessionEntity.getSessionId();
        }
    }
    
    /**
     * Reflects the instance that last resumed or paused; other code can read it without a
     * reference to the activity.
     */
    public static boolean isOnshown()
    {
        return isOnshown;
    }
    
    /**
     * The id of the chat last opened or resumed, possibly null before any chat has loaded.
     */
    public static String getSessionId()
    {
        return sessionId;
    }
    
    /**
     * Reacts to "imSdkrefresh_message_ui" by removing the message whose id is in the "messageid"
     * extra and then reloading.
     */
    private class RefreshReceiver extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("imSdkrefresh_message_ui"))
            {
                String messageid = intent.getStringExtra("messageid");
                // Only the first entry with a matching id is removed; if none matches the list is
                // left as is before the reload.
                for (Iterator iterator = dateList.iterator(); iterator.hasNext();)
                {
                    MessageEntity messageEntity = (MessageEntity) iterator.next();
                    if (messageEntity.getMessageId().equals(messageid))
                    {
                        iterator.remove();
                        break;
                    }
                }
                refreshData();
            }
        }
    }
    
    /**
     * Empty because pulling up is disabled in initComponent.
     */
    @Override
    protected void addMore()
    {
        
    }
    
    @Override
    protected void refreshData()
    {
        // With nothing loaded there is no send time to start from, so the refresh simply ends.
        if (dateList.isEmpty())
        {
            refreshFinished();
        }
        else
        {
            // The list is kept sorted by send time, so index 0 is the earliest message; its time
            // is handed to the loader as the starting point.
            getMessageList(((MessageEntity) dateList.get(0)).getMessageSendTime(), "refresh");
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // The static sessionId is left as it is, so messageReceiver still filters on it while the
        // screen is paused.
        isOnshown = false;
    }
    
    @Override
    protected int getAdapterItemViewType(int position)
    {
        MessageEntity entity = (MessageEntity) dateList.get(position);
        // Any message type other than "system", "text", "image" or "sound" is drawn as a file
        // message.
        return "system".equals(entity.getMessageType()) ? SYSTEM
            : "text".equals(entity.getMessageType()) ? TEXT
                : "image".equals(entity.getMessageType()) ? IMAGE
                    : "sound".equals(entity.getMessageType()) ? SOUND : FILE;
    }
    
    @Override
    protected int getAdapterViewTypeCount()
    {
        // Must cover every value getAdapterItemViewType returns, 0 to 4, since a list adapter
        // needs each type below the count.
        return 5;
    }
    
    @Override
    protected View setAdapterView(int position, View view, ViewGroup viewGroup)
    {
        // A recycled view is cast straight to the class for this row's type, so the adapter must
        // reuse only views made for the same view type.
        MessageEntity messageEntity = (MessageEntity) dateList.get(position);
        boolean needShowTime = checkNeedShowTime(position);
        int type = adapter.getItemViewType(position);
        switch (type)
        {
            case SYSTEM:
            {
                if (view == null)
                {
                    view = new ChatSystemMessageView(context);
                }
                ((ChatSystemMessageView) view).systemMessage(messageEntity, needShowTime);
            }
                break;
            case TEXT:
            {
                if (view == null)
                {
                    view = new ChatTextMessageView(context);
                }
                ((ChatTextMessageView) view).setMessageInfo(messageEntity, needShowTime);
            }
                break;
            case IMAGE:
            {
                if (view == null)
                {
                    view = new ChatImageMessageView(context);
                }
                ((ChatImageMessageView) view).setMessageInfo(messageEntity, needShowTime);
            }
                break;
            case SOUND:
            {
                if (view == null)
                {
                    view = new ChatVoiceMessageView(context);
                }
                ((ChatVoiceMessageView) view).setMessageInfo(messageEntity, needShowTime);
            }
                break;
            case FILE:
            {
                if (view == null)
                {
                    view = new ChatFileMessageView(context);
                }
                ((ChatFileMessageView) view).setMessageInfo(messageEntity, needShowTime);
            }
                break;
            default:
                break;
        }
        return view;
    }
    
    /**
     * 是否需要显示时间
     * 
     * @param pos 消息位置
     * @return 与上一条消息间隔超过60秒时返回true
     */
    private boolean checkNeedShowTime(int pos)
    {
        // Example: the previous message at 100 and this one at 160 gives 60, so no time is shown;
        // at 161 it is shown. The first row always shows its time.
        boolean needShow = true;
        if (pos != 0)
        {
            MessageEntity messageEntity = (MessageEntity) dateList.get(pos);
            MessageEntity preMessageEntity = (MessageEntity) dateList.get(pos - 1);
            if (messageEntity.getMessageSendTime() - preMessageEntity.getMessageSendTime() <= 60)
            {
                needShow = false;
            }
        }
        return needShow;
    }
    
    private void getMessageList(long timeLong, String flag)
    {
        // Runs on the shared thread pool rather than the serial default, so a refresh need not
        // wait behind other AsyncTasks; the time is passed both to the constructor and as the
        // execute argument.
        new MyAsyncTask(timeLong, flag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeLong);
    }
    
    private void updateUnread()
    {
        // Marks the session's messages as read in storage, then broadcasts UNREAD_CLEAN_ACTION
        // with the session id so unread badges elsewhere can clear.
        MessageModule.getInstance().getDataProvider().updateMessageReadStatueToShow(sessionEntity.getSessionId());
        Intent it = new Intent(UNREAD_CLEAN_ACTION);
        it.putExtra("sessionId", sessionEntity.getSessionId());
        ActionTipsManager.getInstance().sendBroadCast(it);
    }
    
    private void checkMessageEdit()
    {
        // Counts the trimmed text, so whitespace alone counts 0 and keeps the add button showing.
        // Example: 12 visible characters show 988 remaining out of 1000.
        int textCount = messageEdit.getText().toString().trim().length();
        if (textCount > 0)
        {
            sendButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }
        else
        {
            sendButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        }
        // The counter appears only when non-empty text wraps to more than one line.
        if (messageEdit.getLineCount() > 1 && textCount > 0)
        {
            sendMessageTextCount.setVisibility(View.VISIBLE);
        }
        else
        {
            sendMessageTextCount.setVisibility(View.GONE);
        }
        sendMessageTextCount.setText(getString(R.string.uiMessageTextCount, TEXT_COUNT - textCount));
    }
    
    private void scrollListBottom()
    {
        // ALWAYS_SCROLL keeps the list following new items until the user touches the list;
        // Math.max keeps the selection at 0 when the list is empty.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setSelection(Math.max(0, listView.getCount() - 1));
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code other than file selection goes to the photo helper whatever the result
        // code; a file selection is handled only on RESULT_OK.
        if (requestCode != selectFileResult)
        {
            getImageResult(requestCode, resultCode, data);
        }
        else if (resultCode == RESULT_OK)
        {
            getFileResult(resultCode, data);
        }
    }
    
    private void checkAndSendText()
    {
        if (checkNeedCreateGroup())
        {
            // A group not yet created is created first; on success its new ids are copied into the
            // entity before the text is sent, and on failure the user is told and sending is
            // unblocked.
            checkGroup(new MessageBiz.CreateGroupListener()
            {
                @Override
                public void finishCreateGroup(String groupId, String seId)
                {
                    if (TextUtils.isEmpty(groupId))
                    {
                        showToast(R.string.sessionCreateError);
                        isSending = false;
                    }
                    else
                    {
                        SessionDetailActivity.this.groupCheckResult(groupId, seId);
                        sendText();
                    }
                }
            });
        }
        else
        {
            sendText();
        }
    }
    
    private void sendText()
    {
        // Only the trimmed text is sent, and nothing happens when it is empty.
        String content = messageEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(content))
        {
            // Clearing the field first triggers checkMessageEdit, which swaps the send button back
            // to the add button.
            messageEdit.setText("");
            // The entity returned by MessageBiz is appended at the bottom of the list at once,
            // without waiting for the database reload.
            changeMessageList(MessageModule.getInstance().getMessageBiz().sendTextMessage(sessionEntity, content));
            // Re-read after sending so the static id used by messageReceiver follows the entity.
            sessionId = sessionEntity.getSessionId();
            isSending = false;
        }
    }
    
    private void getImageResult(int requestCode, int resultCode, Intent data)
    {
        // Gallery picks and camera shots both end in checkAndImage; the crop callback is left
        // empty.
        photoIntentUtil.photoForResult(requestCode, resultCode, data, false, new PhotoIntentUtil.PhotoForResultListener()
        {
            @Override
            public void photoActionFinish(final File file)
            {
                checkAndImage(file);
            }
            
            @Override
            public void pictureCutActionFinish(Bitmap b)
            {
                
            }
            
            @Override
            public void cameraActionFinish(final File file)
            {
                checkAndImage(file);
            }
        });
    }
    
    private void checkAndImage(final File file)
    {
        // isGroupType is true only for groups not yet created, so ordinary groups and one-to-one
        // chats take the direct branch below.
        if (isGroupType())
        {
            checkGroup(new MessageBiz.CreateGroupListener()
            {
                @Override
                public void finishCreateGroup(String groupId, String sessionId)
                {
                    if (TextUtils.isEmpty(groupId))
                    {
                        showToast(R.string.sessionCreateError);
                    }
                    else
                    {
                        groupCheckResult(groupId, sessionId);
                        changeMessageList(MessageModule.getInstance().getMessageBiz()
                            .sendImageMessage(sessionEntity, file));
                    }
                }
            });
        }
        else
        {
            changeMessageList(MessageModule.getInstance().getMessageBiz().sendImageMessage(sessionEntity, file));
            sessionId = sessionEntity.getSessionId();
        }
    }
    
    private synchronized void finishSoundRecord(String voicePath)
    {
        // Three outcomes: nothing is sent for an empty path; a cancelled recording's file is
        // deleted; otherwise it is sent unless shorter than 1300 ms.
        if (!TextUtils.isEmpty(voicePath))
        {
            if (!cancel)
            {
                // Example: pressed at uptime 5000 and finished at 6200 gives 1200 ms, under 1300,
                // so only the "too short" toast is shown.
                if (SystemClock.uptimeMillis() - time < 1300L)
                {
                    showToast(R.string.soundTooShort);
                }
                else
                {
                    checkAndSendSound(voicePath);
                }
            }
            else
            {
                File audioFile = new File(voicePath);
                if (audioFile.exists())
                {
                    audioFile.delete();
                }
            }
        }
        // Reset on every path, including an empty path, so a new recording can start.
        inRecord = false;
    }
    
    private void checkAndSendSound(final String voicePath)
    {
        // Same flow as images: a group not yet created is created before the voice message is
        // sent.
        if (isGroupType())
        {
            checkGroup(new MessageBiz.CreateGroupListener()
            {
                @Override
                public void finishCreateGroup(String groupId, String seId)
                {
                    if (TextUtils.isEmpty(groupId))
                    {
                        showToast(R.string.sessionCreateError);
                    }
                    else
                    {
                        SessionDetailActivity.this.groupCheckResult(groupId, seId);
                        changeMessageList(MessageModule.getInstance().getMessageBiz()
                            .sendVoiceMessage(sessionEntity, voicePath));
                    }
                }
            });
        }
        else
        {
            changeMessageList(MessageModule.getInstance().getMessageBiz().sendVoiceMessage(sessionEntity, voicePath));
            sessionId = sessionEntity.getSessionId();
        }
    }
    
    private void getFileResult(int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            // The selection screen returns its paths as a list under "FILE_PATH"; each path is
            // checked and sent as its own message, so one bad file does not stop the rest.
            ArrayList<String> filePaths = (ArrayList<String>) IntentObjectPool.getObjectExtra(data, "FILE_PATH", null);
            if (filePaths != null && !filePaths.isEmpty())
            {
                for (String filePath : filePaths)
                {
                    sendFile(filePath);
                }
            }
        }
    }
    
    private void sendFile(String filePath)
    {
        File file = new File(filePath);
        // Checks run in this order: missing file, over 4194304 bytes (4 × 1024 × 1024, shown to
        // the user as 4), then empty. Example: a 5,000,000-byte file gets the size toast; a 0-byte
        // file gets the empty-file toast.
        if (!file.exists())
        {
            showToast(getString(R.string.tipsSendFileNotExists, file.getName()));
        }
        else if (file.length() > maxFileSizeByte)
        {
            showToast(getString(R.string.tipsSendFileSizeTooLarge, file.getName(), maxFileSize));
        }
        else if (file.length() < 1)
        {
            showToast(getString(R.string.tipsEmptyFileNotice, file.getName()));
        }
        else
        {
            changeMessageList(MessageModule.getInstance().getMessageBiz().sendFileMessage(sessionEntity, filePath));
            sessionId = sessionEntity.getSessionId();
        }
    }
    
    private synchronized void changeMessageList(MessageEntity messageEntity)
    {
        // Appended at the end without re-sorting, as the newest message; synchronized on the
        // activity.
        dateList.add(messageEntity);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Registered in beforeCreateActivity for message, quit-group and broadcastRembo actions; it
     * unregisters itself when broadcastRembo carries this activity's identity hash.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Locks on the receiver object; the nested block below takes the same lock again,
            // which Java allows because locks are reentrant.
            synchronized (this)
            {
                String action = intent.getAction();
                // Any quitGroupAction broadcast closes this screen; its extras are not read.
                if ("quitGroupAction".equals(action))
                {
                    finish();
                }
                else if ("broadcastRembo".equals(action))
                {
                    // Each chat screen receives every broadcastRembo, but only the one whose
                    // identity hash matches the "target" extra unregisters.
                    if (intent.getIntExtra("target", 0) == System.identityHashCode(SessionDetailActivity.this))
                    {
                        context.unregisterReceiver(this);
                    }
                }
                else
                {
                    synchronized (this)
                    {
                        if (action.equals("mrcReceiveTextMessage")
                            || action.equals("mrcReceiveSystemMessage")
                            || action.equals("mrcReceiveImageMessage")
                            || action.equals("mrcReceiveFileMessage")
                            || action.equals("mrcReceiveVoiceMessage"))
                        {
                            MessageEntity info =
                                (MessageEntity) IntentObjectPool.getObjectExtra(intent, "message", null);
                            // Messages for any other session, or arriving before a session id is
                            // set, are ignored here.
                            if (info != null && sessionId != null && sessionId.equals(info.getMessageSessionId()))
                            {
                                // 按发送时间插入到合适的位置
                                boolean inserted = false;
                                // Scans from the newest entry back to the first one sent earlier
                                // and inserts after it. Example: times [10, 20, 30] with 25
                                // arriving gives [10, 20, 25, 30]; 20 arriving stops at 10 and
                                // lands before the existing 20; 5 finds none and goes to index 0.
                                for (int i = dateList.size() - 1; i >= 0; i--)
                                {
                                    MessageEntity messageEntity = (MessageEntity) dateList.get(i);
                                    if (info.getMessageSendTime() > messageEntity.getMessageSendTime())
                                    {
                                        dateList.add(i + 1, info);
                                        inserted = true;
                                        break;
                                    }
                                }
                                if (!inserted)
                                {
                                    dateList.add(0, info);
                                }
                                adapter.notifyDataSetChanged();
                                // Called only for a message that was added to the list.
                                IntentObjectPool.remove(intent);
                            }
                        }
                    }
                }
            }
        }
    };
    
    @Override
    protected boolean backEvent()
    {
        // Returns true while a recording is in progress.
        return inRecord;
    }
    
    private boolean isGroupType()
    {
        // Same test as checkNeedCreateGroup: true only for a group session whose contact id still
        // contains "temp".
        return checkNeedCreateGroup();
    }
    
    /**
     * 检查是否需要先去创建群组...
     */
    private boolean checkNeedCreateGroup()
    {
        // Example: a group session with contact id "temp123" returns true; a group whose id lacks
        // "temp", or any one-to-one session, returns false.
        return "group_type".equals(sessionEntity.getSessionType())
            && sessionEntity.getSessionContactId().contains(TEMP);
    }
    
    private void checkGroup(MessageBiz.CreateGroupListener listener)
    {
        // Without a pending group the listener is called at once on this thread with the current
        // ids, so callers can treat both cases alike.
        if (checkNeedCreateGroup())
        {
            MessageModule.getInstance().getMessageBiz()
                .createGroup(sessionEntity.getGroupContactInfo(), sessionId, listener);
        }
        else
        {
            listener.finishCreateGroup(sessionEntity.getSessionContactId(), sessionEntity.getSessionId());
        }
    }
    
    private void groupCheckResult(String groupId, String seId)
    {
        // The new session and group ids are written to the static id, the entity and its group
        // info, so messageReceiver, later sends and onDestroy all use the created group.
        sessionId = seId;
        sessionEntity.setSessionId(seId);
        sessionEntity.setSessionContactId(groupId);
        sessionEntity.getGroupContactInfo().setGroupId(groupId);
    }
    
    private void showKeyboard()
    {
        // Toggles only when the inferred flag says the keyboard is closed; hideKeyboard below is
        // the mirror case.
        if (!isKeyboardShown)
        {
            changeKeyBoard();
        }
    }
    
    private void hideKeyboard()
    {
        if (isKeyboardShown)
        {
            changeKeyBoard();
        }
    }
    
    private void changeKeyBoard()
    {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
            InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LogUtil.d("onDestroy messageEdittext " + messageEdit.getText());
        // When initData found no data object, only the cleanup runs: receivers are released and
        // voice playback stopped, with no draft handling.
        if (sessionEntity == null)
        {
            sendBroadcast(new Intent("broadcastRembo").putExtra("target", System.identityHashCode(this)));
            ChatVoiceMessageView.stop();
            unregisterReceiver(refreshReceiver);
            return;
        }
        String sessionId;
        // Makes sure a stored session row exists for this chat; the id it returns is where the
        // draft is stored.
        if (sessionEntity.getSessionType().equals("one_type"))
        {
            sessionId =
                MessageModule
                    .getInstance()
                    .getDataProvider()
                    .checkAndInsertOneMessage(sessionEntity.getSessionContactId(),
                        "2");
        }
        else
        {
            sessionId =
                MessageModule
                    .getInstance()
                    .getDataProvider()
                    .checkAndInsertGroupMessage(sessionEntity.getGroupContactInfo().getGroupId(),
                        "2", sessionEntity.getGroupContactInfo());
        }
        LogUtil.d("sessionId is " + sessionId);
        LogUtil.d("session detail contactId = " + sessionEntity.getSessionContactId());
        // The stored draft changes only when the input differs from the draft loaded at open.
        // Example: loaded "hi", typed "hi there": the old draft is deleted and the new text
        // stored; cleared to empty: it is deleted and nothing is stored.
        if (!draft.equals(messageEdit.getText().toString()))
        {
            MessageModule.getInstance().getDataProvider().deleteDraftMessage(sessionId);
            if (!TextUtils.isEmpty(messageEdit.getText().toString()))
            {
                MessageEntity messageEntity = new MessageEntity();
                messageEntity.setMessageCreatorId(sessionEntity.getSessionContactId());
                messageEntity.setMessageSessionId(sessionId);
                // Send times are in seconds, matching the 60-second test in checkNeedShowTime; the
                // id is the same seconds value plus "-2".
                messageEntity.setMessageSendTime(System.currentTimeMillis() / 1000);
                messageEntity.setMessageContent(messageEdit.getText().toString());
                messageEntity.setMessageType("draft");
                messageEntity.setMessageId((System.currentTimeMillis() / 1000) + "-2");
                messageEntity.setMessageReadStatue("read");
                messageEntity.setMessageStatue("success");
                messageEntity.setMessageSessionType("one_type");
                try
                {
                    MessageModule.getInstance().getDataProvider().insertMessageInfo(messageEntity);
                }
                catch (Exception e)
                {
                    LogUtil.e("insert message error", e);
                    e.printStackTrace();
                }
            }
            // Broadcast whenever the draft was deleted or replaced, so screens listing sessions
            // can refresh their draft display.
            Intent it = new Intent("mscDraftMessageChange");
            ActionTipsManager.getInstance().sendBroadCast(it);
        }
        // This makes messageReceiver unregister itself through the receiving context. It is an
        // ordinary broadcast, so every receiver registered for this action gets it, but only this
        // instance's acts on it.
        sendBroadcast(new Intent("broadcastRembo").putExtra("target", System.identityHashCode(this)));
        ChatVoiceMessageView.stop();
        unregisterReceiver(refreshReceiver);
    }
    
    /**
     * Loads stored messages for sessionEntity's id in the background, drops drafts, merges them
     * into dateList in send-time order, and marks them read. timeLong 0 means the initial load,
     * which also scrolls to the bottom.
     */
    public class MyAsyncTask extends AsyncTask<Long, Void, ArrayList<MessageEntity>>
    {
        
        private Long timeLong;
        private String flag;
        
        public MyAsyncTask(Long longTime, String flag)
        {
            this.timeLong = longTime;
            this.flag = flag;
        }
        
        @Override
        protected ArrayList<MessageEntity> doInBackground(Long... arg0)
        {
            ArrayList<MessageEntity> groupMessageList = null;
            try
            {
                // getGroupMessageList is used for group and one-to-one sessions alike; if it
                // throws, the result stays null.
                groupMessageList =
                    MessageModule.getInstance().getDataProvider()
                        .getGroupMessageList(sessionEntity.getSessionId(), arg0[0]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return groupMessageList;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(ArrayList<MessageEntity> result)
        {
            // A null result leaves the list untouched, but the refresh is still finished and an
            // initial load still scrolls.
            if (result != null)
            {
                // The initial load replaces the list; a refresh adds the returned messages to
                // those already shown and relies on the sort below for order.
                if ("init".equals(flag))
                {
                    dateList.clear();
                }
                for (Iterator<MessageEntity> iterator = result.iterator(); iterator.hasNext();)
                {
                    MessageEntity message = iterator.next();
                    // Draft entries are stored alongside messages by onDestroy but are never shown
                    // in the conversation.
                    if (message.getMessageType().equals("draft"))
                    {
                        iterator.remove();
                    }
                }
                dateList.addAll(result);
                Collections.sort(dateList, new Comparator()
                {
                    
                    @Override
                    public int compare(Object p1, Object p2)
                    {
                        // Compares the difference of the two send times as an int, so earlier
                        // messages come first and new ones end at the bottom.
                        return new Long(((MessageEntity) p1).getMessageSendTime()
                            - ((MessageEntity) p2).getMessageSendTime()).intValue();
                    }
                });
                // Clears unread state after every load that returned a result, including
                // refreshes.
                updateUnread();
            }
            // Only the initial load, made with time 0, jumps to the newest message; a refresh
            // leaves the position alone.
            if (timeLong == 0)
            {
                scrollListBottom();
            }
            refreshFinished();
            
        }
    }
}
