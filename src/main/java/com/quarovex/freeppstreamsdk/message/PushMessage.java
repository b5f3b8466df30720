/*
 * Turns a pushed JSON string into the matching call message by its type field. build reads the
 * type, creates the NCL, RCL, RCK or MLG subclass with the time field (0 if missing) as creation
 * time, and copies the remaining fields, with absent strings becoming null.
 */
package com.quarovex.freeppstreamsdk.message;

import android.text.TextUtils;

import com.quarovex.freeppsdk.util.FileLog;
import com.quarovex.freeppsdk.util.Print;

import org.json.JSONObject;

public abstract class PushMessage extends BaseCallMessage {

	private static final String TAG = PushMessage.class.getSimpleName();

	public PushMessage(long createTime) {

		super(createTime);
	}

	/**
	 * Create push message by JSonString
	 * 
	 * @param jsonstring
	 * @return message object is created by json string.
	 */

	public static PushMessage build(String jsonstring) {

		PushMessage msg = null;
		// Null or empty input returns null before any parsing.
		if (TextUtils.isEmpty(jsonstring)) {
			return null;
		}

		try {
			JSONObject jo = new JSONObject(jsonstring);
			// getString throws when type is missing, so bad JSON or a missing type is caught below
			// and yields null.
			String type = jo.getString("type");
			if (type.equals(NCLMessage.TYPE)) {
				NCLMessage nclMsg = new NCLMessage(jo.optLong("time", 0));
				msg = nclMsg;
				nclMsg.setCallName(jo.optString("srcm", null));
				nclMsg.setSrc(jo.optString("src", null));
				nclMsg.setRs(jo.optString("rs", null));
				nclMsg.setCallId(jo.optString("callid", null));
				// NCL defaults an absent call type to -1, while the other three types default to
				// 1.
				nclMsg.setCallType(jo.optInt("calltype", -1));
			} else if (type.equals(RCLMessage.TYPE)) {
				RCLMessage rclMsg = new RCLMessage(jo.optLong("time", 0));
				msg = rclMsg;
				rclMsg.setSrcm(jo.optString("srcm", null));
				rclMsg.setSrc(jo.optString("src", null));
				rclMsg.setCallId(jo.optString("callid", null));
				rclMsg.setCallType(jo.optInt("calltype", 1));
			} else if (type.equals(RCKMessage.TYPE)) {
				RCKMessage rckMsg = new RCKMessage(jo.optLong("time", 0));
				msg = rckMsg;
				rckMsg.setCause(jo.optInt("cause", -1));
				rckMsg.setCallId(jo.optString("callid", null));
				rckMsg.setCallType(jo.optInt("calltype", 1));
			} else if (type.equals(MLGMessage.TYPE)) {
				MLGMessage mlgMessage = new MLGMessage(jo.optLong("time", 0));
				msg = mlgMessage;
				mlgMessage.setCallName(jo.optString("srcm", null));
				mlgMessage.setFreeppId(jo.optString("src", null));
				mlgMessage.setCallId(jo.optString("callid", null));
				mlgMessage.setCallType(jo.optInt("calltype", 1));
			} else {
				// An unknown type is logged and null is returned.
				FileLog.log_w(TAG, "unkonw message type = " + type);
			}
		} catch (Exception e) {
			Print.e(TAG, e.toString(), e);
		}

		return msg;
	}
}
