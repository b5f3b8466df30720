/*
 * Formats an MQTT trace point as one space-separated line and prints it through Print.i under the
 * tag Mqttv3, while isEnabled reports every severity as disabled.
 */
package org.eclipse.paho.client.mqttv3.internal.trace;

import com.quarovex.freeppsdk.util.Print;

/**
 * 用于把日志信息直接打印至Logcat
 */
public class TraceLogcatDestination implements TraceDestination 
{
	/* (non-Javadoc)
	 * @see org.eclipse.paho.client.mqttv3.internal.trace.TraceDestination#isEnabled(java.lang.String)
	 */
	public boolean isEnabled(String severity) {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.paho.client.mqttv3.internal.trace.TraceDestination#write(org.eclipse.paho.client.mqttv3.internal.trace.TracePoint)
	 */
	public void write(TracePoint tp) {
		StringBuffer buf = new StringBuffer();
		buf.append(tp.source).append(" ");
		buf.append(tp.timestamp).append(" ");
		
		// Implicitly there are no inserts if there are no parameter values
		byte type = tp.type;
		if (tp.inserts!=null && tp.inserts.length > 0) {
			// Flag bits are ORed onto the type: 0x20 for inserts and 0x40 for a throwable, so a
			// type of 1 with both becomes 0x61 and is appended as 97.
			type = (byte)(type | 0x20); // Inserts flag
		}
		if (tp.throwable != null)
			type = (byte)(type | 0x40);	// Throwable flag
		buf.append(type).append(" ");
		
		buf.append(tp.id).append(" ");
		buf.append(tp.threadName).append(" ");

		if (tp.inserts!=null && tp.inserts.length > 0) {
			// The count comes before the values, and a null insert is written as the word null.
			buf.append(tp.inserts.length).append(" ");
			for (int i=0; i<tp.inserts.length; i++) {
				if (tp.inserts[i] != null)
					buf.append(tp.inserts[i].toString()).append(" ");
				else
					buf.append("null").append(" ");
			}
		}
		
		if (tp.throwable != null)
		{
			final StackTraceElement[] stea = tp.throwable.getStackTrace();
			// Adds one for the throwable's own toString, so three frames write 4.
			buf.append((stea.length+1)).append(" "); // Top level exception is extra
			buf.append(tp.throwable.toString()).append(" ");
			for (int i=0; i<stea.length; i++) {
				buf.append(stea[i].toString()).append(" ");
			}
		}

		Print.i("Mqttv3", buf.toString());
	}
}
