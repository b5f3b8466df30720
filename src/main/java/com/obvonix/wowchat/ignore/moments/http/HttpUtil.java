/*
 * Wraps the SDK's shared HttpClient and turns each HTTP response into a ReqResponse for the
 * moments requests. processHttpResponse rejects any status other than 200, then either streams a
 * binary body into the request's filePath or reads the body as UTF-8 text into jsonValue.
 * closeHttpEntity passes an entity to the SDK helper once the caller has finished with it.
 */
package com.obvonix.wowchat.ignore.moments.http;

import com.quarovex.freeppsdk.exception.ServerException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.util.EntityUtils;
import org.rallera.base.util.FileUtil;

/**
 * 朋友圈HTTP栈的公共部分：SDK共享的HttpClient（多线程连接池，按系统代理设置选路），
 * 以及把HTTP应答转换成ReqResponse（JSON应答放入jsonValue；下载请求把二进制应答写入req.filePath）。
 */
public class HttpUtil {

    public static HttpClient getHttpClient() {
        return com.quarovex.freeppsdk.http.HttpUtil.getHttpClient();
    }

    /**
     * HTTP状态不是200时抛出ServerException。带filePath的请求收到非JSON应答时，把应答体写入该文件，
     * oper_result记为0；其余应答体作为JSON文本放入jsonValue。请求的extraData随结果带回。
     */
    public static ReqResponse processHttpResponse(BaseRequest req, HttpResponse resp) throws Exception {
        int code = resp.getStatusLine().getStatusCode();
        if (code != 200) {
            throw new ServerException("http status " + code);
        }
        Map<String, String> httpValue = new HashMap<String, String>();
        ReqResponse result = new ReqResponse(req.type, req.requestId, req.extraData, httpValue);
        HttpEntity entity = resp.getEntity();
        // With no body the result carries only the request's type, id and extraData; neither
        // jsonValue nor oper_result is set.
        if (entity == null) {
            return result;
        }
        // A JSON content type wins over filePath: a download request that gets a JSON body has it
        // read into jsonValue, and nothing is written to the file.
        if (req.filePath != null && !isJson(entity)) {
            writeToFile(entity, req.filePath);
            httpValue.put("oper_result", String.valueOf(OpCode.OK));
        } else {
            result.setJsonValue(EntityUtils.toString(entity, "UTF-8"));
        }
        return result;
    }

    public static void closeHttpEntity(HttpEntity entity) {
        com.quarovex.freeppsdk.http.HttpUtil.closeHttpEntity(entity);
    }

    private static boolean isJson(HttpEntity entity) {
        Header type = entity.getContentType();
        // Matches any Content-Type containing json in any letter case, so
        // application/json;charset=utf-8 counts; a missing header counts as not JSON.
        return type != null && type.getValue() != null && type.getValue().toLowerCase().contains("json");
    }

    private static void writeToFile(HttpEntity entity, String path) throws IOException {
        FileUtil.streamToFile(entity.getContent(), new File(path), 8192);
    }
}
