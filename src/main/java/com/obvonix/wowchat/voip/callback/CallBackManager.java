/*
 * Talks to a callback service over HTTP. makeCall posts the given numbers to the
 * OpenMeetingRequest endpoint, and queryFreeTime asks the QueryFreeTime endpoint for the user's
 * remaining free time. Both build signed form parameters in setParam, parse the JSON reply's
 * result code in receiveClientResult, and report to the caller's listener from uploadUI or
 * clientError, relying on CallBackHttpClientManager's asynchronous POST. Each signature is the MD5
 * of the request time followed by a fixed key, and the same time is also sent as a field.
 */
package com.obvonix.wowchat.voip.callback;

import android.content.Context;

import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.util.GenerateUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;


public class CallBackManager
{
    /**
     * Appended to the timestamp before hashing; the key itself is never put into the request
     * parameters.
     */
    private static final String CALL_BACK_KEY = "CALL_BACK_KEY_PLACEHOLDER";
    private static final String CALL_BACK_SYSTEM_HOST = "http://203.0.113.26:8080/qhql/";


    private static CallBackManager manager = new CallBackManager();
    private CallBackManager()
    {

    }
    private Context context = null;

    public void setContext(Context context)
    {
        this.context = context;
    }

    public  static CallBackManager getManager()
    {
        return manager;
    }

    public void makeCallToOne(String number,CallbackResultListener listener)
    {
        makeCall(listener,number);
    }

    /**
     * Copies the list into an array and uses the array overload, so an empty list ends in the same
     * error as an empty array.
     */
    public void makeCallToMore(List<String> numberList, CallbackResultListener listener)
    {
        String[] strNumbers= new String[numberList.size()];
        numberList.toArray(strNumbers);
        makeCallToMore(strNumbers,listener);
    }

    public void makeCallToMore(String[] numbers,CallbackResultListener listener)
    {
        makeCall(listener,numbers );
    }

    /**
     * Every overload ends here; the numbers arrive as varargs, so a single number becomes a
     * one-element array.
     */
    private void makeCall(final CallBackManager.CallbackResultListener listener, final String... callNumber)
    {
        final String openMeetingRequest = CALL_BACK_SYSTEM_HOST + "OpenMeetingRequest";
        CallBackHttpClientManager.connectNetworkByPost(openMeetingRequest, new CallBackHttpClientManager.HttpConnectionListener()
        {
            @Override
            public void setParam(Map<String, String> params) throws Exception
            {
                // An empty number list fails inside setParam, so no request is sent and the
                // listener's getResultFault receives this exception.
                if (callNumber.length == 0)
                    throw new Exception("call number is null");

                String userSid = AppCommonUtil.SecretInformation.getUUID();
                // group_id and meeting_type are always sent as the fixed values 0 and 2.
                int groupId = 0;
                String members ="";
                int meetingType = 2;
                StringBuilder builder = new StringBuilder();
                // Each number is followed by '*', including the last one, and every '+' becomes
                // 00. For +8613800000000 and 13900000000, members is 008613800000000*13900000000*.
                for (String number : callNumber)
                {
                    builder.append(number).append("*");
                }
                String callingId =  AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber();
                // Keeps the last 11 characters of the user's phone number, so +8613812345678 gives
                // 13812345678. A shorter number throws here and ends in getResultFault.
                callingId = callingId.substring(callingId.length() - 11);
                members = builder.toString().replaceAll("[+]" , "00");

                params.put("sid" , userSid);
                params.put("group_id" , String.valueOf(groupId));
                params.put("calling_id" , callingId);
                params.put("members" , members);
                params.put("meeting_type" , String.valueOf(meetingType));


                long times = GenerateUtil.getCurrentTimeLong();
                params.put("time" , String.valueOf(times));

                // The time sent in the time field and the time hashed are the same value, so the
                // server can recompute the signature.
                String md5Datas =  times + CALL_BACK_KEY;
                String sign = GenerateUtil.MD5Encode(md5Datas);
                LogUtil.d("md5 sign is " + sign);
                params.put("sign" , sign);
            }

            @Override
            public Object receiveClientResult(String data) throws Exception
            {
                JSONObject jsonObject = new JSONObject(data);
                int statue =  jsonObject.getInt("result");
                // Result 0 yields the task id. Code 1001 and every other code become exceptions
                // whose message is a fixed key, which clientError passes to getResultFault.
                switch (statue)
                {
                    case 0:
                        String taskId = jsonObject.getString("task_id");
                        return taskId;
                    case 1001:
                        throw new Exception("imsdk_callbackError1001");
                    default:
                        throw new Exception("imsdk_callbackError");
                }
            }

            @Override
            public void uploadUI(Object object)
            {
                // The task id is only logged; getResultSuccess carries no value.
                LogUtil.d("call back result is " + object.toString());
                if (listener != null)
                    listener.getResultSuccess();
            }

            @Override
            public void clientError(Exception pException)
            {
                LogUtil.e("call back error is ",pException);
                if (listener != null)
                    listener.getResultFault(pException);
            }
        });
    }

    public interface CallbackResultListener
    {
        public void getResultSuccess();

        public void getResultFault(Exception e);
    }


    public  void queryFreeTime(final RemainingAmountListener remainingAmountListener)
    {
        String queryTimeRequest = CALL_BACK_SYSTEM_HOST + "QueryFreeTime";

        CallBackHttpClientManager.connectNetworkByPost(queryTimeRequest, new CallBackHttpClientManager.HttpConnectionListener()
        {
            @Override
            public void setParam(Map<String, String> params) throws Exception
            {
                String phoneNumber = AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber();
                // Drops the first three characters of the user's phone number, so +8613812345678
                // becomes 13812345678. Unlike makeCall, it does not cut the number to 11
                // characters.
                phoneNumber = phoneNumber.substring(3);
                params.put("phone_number" , phoneNumber);

                long times = GenerateUtil.getCurrentTimeLong();

                params.put("time" , String.valueOf(times));

                String md5Datas =  times + CALL_BACK_KEY;
                String sign = GenerateUtil.MD5Encode(md5Datas);
                LogUtil.d("md5 sign is " + sign);
                params.put("sign" , sign);
            }

            @Override
            public Object receiveClientResult(String data) throws Exception
            {
                JSONObject jsonObject = new JSONObject(data);
                int statue =  jsonObject.getInt("result");
                // Result 0 returns free_time as a string. Any other code raises an exception
                // carrying the server's desc text, which reaches getResultFault.
                switch (statue)
                {
                    case 0:
                        String freeTime = jsonObject.getString("free_time");
                        return freeTime;
                    default:
                        String desc = jsonObject.getString("desc");
                        throw new Exception(desc);
                }
            }

            @Override
            public void uploadUI(Object object)
            {
                LogUtil.d("query free time result is " + object.toString());
                // Passes the free_time string on unchanged.
                if (remainingAmountListener != null)
                    remainingAmountListener.getResultSuccess(object.toString());
            }

            @Override
            public void clientError(Exception pException)
            {
                LogUtil.e("call back error is ",pException);
                if (remainingAmountListener != null)
                    remainingAmountListener.getResultFault(pException);
            }
        });
    }

    public interface RemainingAmountListener
    {
        public void getResultSuccess(String remainingAmount);
        public void getResultFault(Exception e);
    }

}
