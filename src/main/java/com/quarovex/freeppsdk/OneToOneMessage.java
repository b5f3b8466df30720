package com.quarovex.freeppsdk;

/**
 * A received one-to-one message: text or a file (fetched later with downloadMessageAttachment).
 * The creation time is in seconds.
 */
public class OneToOneMessage extends Message {
	private MimeType m_mimeType;
	private String m_sender;
	private String m_messageId;
	private String m_textContent;
	private String m_filename;

	public OneToOneMessage(MimeType contentType, String sender, String messageId, String messageText, long createTime, String filename) {
		super(createTime);
		m_mimeType = contentType;
		m_sender = sender;
		m_messageId = messageId;
		m_textContent = messageText;
		m_filename = filename;
	}

	public MimeType getMimeType() {
		return m_mimeType;
	}

	public String getSender() {
		return m_sender;
	}

	public String getMessageId() {
		return m_messageId;
	}

	public String getTextContent() {
		return m_textContent;
	}

	public String getFilename() {
		return m_filename;
	}
}
