package com.quarovex.freeppsdk.http.entity.mime.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A text part of a multipart upload (httpmime's StringBody, text/plain in the given charset).
 */
public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
		super(text, charset);
	}
}
