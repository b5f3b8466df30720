package com.quarovex.freeppsdk.http;

import com.quarovex.freeppsdk.util.Print;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that reports upload progress: while it is written, the listener gets the
 * bytes written so far and the total length.
 */
public class CustomMultipartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num, long total);

		void infor(String name, long num, long total);
	}

	private final ProgressListener m_listener;
	private String m_description;

	public CustomMultipartEntity(ProgressListener listener) {
		super(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		m_listener = listener;
	}

	/** Free text for the log (names and sizes of the files). */
	public void setDescription(String description) {
		m_description = description;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		Print.d("CustomMultipartEntity", "upload " + m_description);
		final long total = getContentLength();
		super.writeTo(new FilterOutputStream(out) {
			private long m_count = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				count(len);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				count(1);
			}

			private void count(long n) {
				m_count += n;
				if (m_listener != null && total > 0) {
					m_listener.transferred(m_count, total);
				}
			}
		});
	}
}
