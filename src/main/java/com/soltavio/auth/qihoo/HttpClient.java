/*
 * Sends signed JSON POST requests. Gson serializes the parameter map and spaces are stripped. The
 * body plus the current millisecond timestamp is hashed with MD5 into the sign header, and the
 * timestamp goes in the time header. postAsync runs postSync on a new thread, so every
 * ResultCallback method runs off the main thread. On an IOException, a dialog that cannot be
 * cancelled offers to resend the same request.
 */
package com.soltavio.auth.qihoo;

import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HttpClient {
    /**
     * Hex MD5 of the UTF-8 bytes. BigInteger with signum 1 treats the digest as unsigned, and
     * %032x pads with leading zeros, so a digest that starts with 0x00 still gives 32 characters.
     */
    public static String md5(String res){
        MessageDigest messageDigest;
        byte[] standardBytes=null;
        try {
            messageDigest = MessageDigest.getInstance("md5");
            standardBytes = messageDigest.digest(res.getBytes(StandardCharsets.UTF_8));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        BigInteger bigInteger = new BigInteger(1,standardBytes);
        return String.format("%032x", bigInteger);
    }
    /**
     * Returns a new mutable map on each call, holding three fixed integer fields, so callers can
     * add keys without affecting other requests.
     */
    public static HashMap<String, Object> commonParams() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("game_id", 1);
            params.put("sdk", 4);
            params.put("platform", 2);
            return params;
    }


    private static void postSync(String url, Map map, ResultCallback resultCallback,boolean hasToken) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // 设置请求方式,请求超时信息
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Connecting gives up after 3 s and each read after 10 s; either timeout arrives as an
            // IOException and leads to the retry dialog.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(10000);
            if (map == null||map.isEmpty()) {
                resultCallback.onError("Map is null!");
            }

            //当前时间戳
            long time = new Date().getTime();
            // Spaces are removed everywhere, values included: a name "Li Si" is sent as "LiSi".
            // The same stripped string is both hashed and written, so the sign covers the text
            // that is sent.
            String body = new com.google.gson.Gson().toJson(map).replaceAll(" ", "").replace("\n", "");
            LogUtil.log("HttpRequest","body length==="+body.length());
            // The string being signed is the body followed by the decimal timestamp; for example,
            // body {"k":1} with time 12345 gives {"k":1}12345.
            String data = body + time;
            // 设置通用的请求属性
            conn.setRequestProperty("sign", md5(data));
            conn.setRequestProperty("time", Long.toString(time));

            // With hasToken the map must hold a String under "token", which is also sent in the
            // body; a value of another type would throw ClassCastException.
            if (hasToken) {
                conn.setRequestProperty("token", (String) map.get("token"));
            }
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(body.getBytes());
            outputStream.flush();
            outputStream.close();
            // Only HTTP 200 counts as success; the response lines are joined without their line
            // breaks before onSuccess receives them.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inStrm = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStrm, StandardCharsets.UTF_8));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                inStrm.close();
                LogUtil.log("Http POST request success","url"+url);
                resultCallback.onSuccess(builder.toString());
            } else {
                // Responses other than 200 report only the status code, not the response body.
                LogUtil.log("Http POST request Fail",conn.getResponseCode()+"url"+url);
                resultCallback.onError("http fail,errCode=" + conn.getResponseCode());
            }
        } catch (IOException e) {
            // The button calls retry, which starts a new asynchronous request with the same
            // arguments and callback. onError below still fires for this failure, so a callback
            // can see an error followed later by a success.
            com.kongzue.dialogx.dialogs.MessageDialog.build().setTheme(com.kongzue.dialogx.DialogX.THEME.LIGHT).setTitle("提示").setMessage("网络连接失败！").setOkButton("重新连接").setOkButtonClickListener((dialog, v) -> retry(hasToken,url,map,resultCallback,dialog, v)
            ).setCancelable(false).show();
            resultCallback.onError("网络异常,msg:-1");
        }
        }
    public static void postAsync( boolean hasToken,String url, Map<String, Object> map, ResultCallback resultCallback) {
        // Each call starts its own thread with no pooling or cancellation, so any UI work inside
        // the callbacks must be posted to the main thread.
        new Thread(() -> {
            postSync(url, map, resultCallback,hasToken);
        }).start();
    }

    /**
     * Its signature matches the dialog button listener so it can be used as the lambda target; the
     * dialog and view arguments are ignored.
     */
    private static boolean retry(boolean hasToken,String url,Map map, ResultCallback resultCallback, com.kongzue.dialogx.dialogs.MessageDialog dialog, View v) {
        postAsync(hasToken, url, map, resultCallback);
        return false;
    }

}
