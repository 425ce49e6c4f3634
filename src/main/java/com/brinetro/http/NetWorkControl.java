/*
 * Helpers that turn maps and parallel lists into request bodies and build HttpURLConnection and
 * HttpPost objects with a session cookie and 5-second timeouts. They also pull the session cookie
 * out of responses. setSessionId and getClientCookie both write the shared static
 * Contacts.HTTP_SESSION_COOKIES, which callers can pass back in as strSessionId. A reply carrying
 * the cookie must therefore be processed before any request that needs that session.
 * getRequestUrlForMap builds the GET query strings that NetWork uses.
 */
package com.brinetro.http;

import android.annotation.SuppressLint;

import com.brinetro.util.Contacts;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络访问控制
 */
@SuppressLint("NewApi")
public class NetWorkControl {
    /**
     * 连接数据解析
     */
    public static List<NameValuePair> getEntityDataForMap(Map<String, String> map) {

        // A null or empty map gives an empty list, never null; pairs follow the map's key
        // iteration order.
        List<NameValuePair> listNameValue = new ArrayList<NameValuePair>();
        if (map == null || map.isEmpty()) {
            return listNameValue;
        }

        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String strKey = iterator.next();
            String strValues = map.get(strKey);

            listNameValue.add(new BasicNameValuePair(strKey, strValues));
        }
        return listNameValue;
    }

    /**
     * 连接数据解析
     */
    public static List<NameValuePair> getEntityDataForIntegerMap(
            Map<String, Integer> map) {

        List<NameValuePair> listNameValue = new ArrayList<>();
        if (map == null || map.isEmpty()) {
            return listNameValue;
        }

        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String strKey = iterator.next();
            // Calling toString on a null value throws NullPointerException, whereas the String-map
            // version above keeps a null value as it is.
            String strValues = map.get(strKey).toString();

            listNameValue.add(new BasicNameValuePair(strKey, strValues));
        }
        return listNameValue;
    }

    /**
     * 连接数据解析
     */
    public static MultipartEntity getEntityDataForList(List<String> listKey,
                                                       List<String> listValues) throws Exception {

        MultipartEntity entity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);

        // Keys and values are paired by index. listValues must be at least as long as listKey, or
        // get(i) throws IndexOutOfBoundsException; any extra values are ignored.
        for (int i = 0; i < listKey.size(); i++) {
            ContentBody body = new StringBody(listValues.get(i));
            entity.addPart(listKey.get(i), body);
        }
        return entity;
    }

    /**
     * 连接数据解析
     */
    public static MultipartEntity getEntityDataForListInteger(
            List<String> listKey, List<Integer> listValues)
            throws UnsupportedEncodingException {
        MultipartEntity entity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        for (int i = 0; i < listKey.size(); i++) {
            // Uses the same index pairing as above, and a null Integer throws
            // NullPointerException.
            ContentBody body = new StringBody(listValues.get(i).toString());
            entity.addPart(listKey.get(i), body);
        }
        return entity;
    }

    /**
     * 数据解析
     */
    public static MultipartEntity getMultipartEntityForUpload(File filePath,
                                                              String strID) throws UnsupportedEncodingException {
        MultipartEntity entity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);

        ContentBody bodyID = new StringBody(strID);
        ContentBody bodyFile = new FileBody(filePath);
        entity.addPart("", bodyID);
        entity.addPart("file", bodyFile);

        return entity;
    }

    /**
     * HttpURLConnection
     *
     * @param url
     * @param strSessionId
     * @return
     * @throws java.io.IOException
     */
    public static HttpURLConnection getHttpURLConnection(URL url,
                                                         String strSessionId) throws IOException {
        // Opening the connection does not contact the server yet; the properties set below take
        // effect when the response code or stream is first requested.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // The cookie is sent only for a non-null, non-empty id, and it is passed as the whole
        // Cookie value, in the name=value form that setSessionId stores.
        if (strSessionId != null && !strSessionId.isEmpty()) {
            // 设置session_id
            conn.setRequestProperty("Cookie", strSessionId);
            System.out.println("SessionId--->" + strSessionId);
        }

        // 设置超时间为5秒
        conn.setConnectTimeout(5 * 1000);
        // The connect and read timeouts are each 5000 ms; when one expires, NetWork's callers see
        // an IOException.
        conn.setReadTimeout(5 * 1000);
        // 设置请求方式
        conn.setRequestMethod("GET");
        return conn;
    }

    /**
     * 设置sessionId
     *
     * @param conn
     */
    public static void setSessionId(HttpURLConnection conn) {
        // 连接服务器成功,服务器返回cookie
        String strCookie = conn.getHeaderField("set-cookie");

        System.out.println("cookie--->" + strCookie);
        // 响应头获取到Cookie
        if (strCookie != null) {
            // 取第一个分号之前的部分
            int end = strCookie.indexOf(";");
            // Keeps only the text before the first semicolon, so "SID=42; Path=/" becomes
            // "SID=42"; a header with no semicolon is kept whole.
            String strSession = end < 0 ? strCookie : strCookie.substring(0, end);
            // 设置sessionId的值
            Contacts.HTTP_SESSION_COOKIES = strSession;
            System.out.println("Session--->" + strSession);
        }
    }

    /**
     * 获取响应头中的sessionID
     *
     * @param response
     */
    public static void getClientCookie(HttpResponse response) {
        // Every header is checked, and each matching Set-Cookie overwrites the shared value, so
        // with several cookies the last one wins. The name must equal "Set-Cookie" exactly after
        // trimming, so a lowercase "set-cookie" is skipped.
        Header[] allHeaders = response.getAllHeaders();
        if (allHeaders != null && allHeaders.length > 0) {
            for (Header header : allHeaders) {
                if (header.getName().trim().equals("Set-Cookie")) {
                    String strCookie = header.getValue();
                    // 取第一个分号之前的部分
                    int end = strCookie.indexOf(";");
                    String strSession = end < 0 ? strCookie : strCookie.substring(0,
                            end);
                    // 设置sessionId的值
                    Contacts.HTTP_SESSION_COOKIES = strSession;

                    System.out.println("Session--->" + strSession);
                }
            }
        }
    }

    /**
     * HttpPost
     *
     * @param strRequestUrl 请求的url
     * @param strSessionId  sessionId
     * @return
     */
    public static HttpPost getHttpPost(String strRequestUrl, String strSessionId) {
        // No entity is attached here, so a body from the entity builders above must be set on the
        // returned request.
        HttpPost httpPost = new HttpPost(strRequestUrl);

        if (strSessionId != null && !strSessionId.isEmpty()) {
            httpPost.setHeader("Cookie", "JSPSESSID=" + strSessionId);
            httpPost.setHeader("Cookie", strSessionId);
        }

        // 创建一个http参数实例
        HttpParams httpParams = httpPost.getParams();
        // 设置连接超时时间
        int REQUEST_TIMEOUT = 5 * 1000;
        // 设置请求超时5秒
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);

        int SO_TIMEOUT = 5 * 1000;
        // 设置等待数据超时时间5秒
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        // getParams returns the same object that was just edited, so writing it back changes
        // nothing further.
        httpPost.setParams(httpParams);

        return httpPost;
    }

    /**
     * 网络访问控制提供解析方法
     *
     * @param map
     * @return
     */
    public static String getRequestUrlForMap(String strRequestUrl,
                                             Map<String, String> map) {
        StringBuffer sb = new StringBuffer();
        // A "?" is always appended and one trailing character is cut at the end. For example,
        // {a=1, b=2} gives url?a=1&b=2, in map iteration order. A null or empty map returns the
        // bare URL, and a null value appears as "null".
        sb.append(strRequestUrl + "?");

        if (map != null && !map.isEmpty()) {
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String strKey = it.next();
                String strValues = map.get(strKey);

                sb.append(strKey + "=" + strValues + "&");
            }
        }
        // 去掉末尾多余的"&"或"?"
        return sb.substring(0, sb.length() - 1);
    }
}
