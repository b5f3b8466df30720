package com.quarovex.freeppsdk.http.entity.mime.content;

import java.io.File;

/**
 * A file part of a multipart upload (httpmime's FileBody, octet-stream).
 */
public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
