/*
 * Submits a shop review by turning mParam into JSON, gzipping it, posting it as a raw byte body on
 * a background thread, and gunzipping the reply. addParams must run before request. request builds
 * the endpoint, wraps the handler into an INetCallback and starts run on a new thread. run reports
 * 0 with the decoded reply, or -100 when an IOException occurs anywhere in the exchange.
 */
package waco.citylife.android.fetch;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.INetCallback;

public class MyFeelingFetch  extends BaseFetch implements Runnable{
   private String tag="MyFeelingFetch";
    UrlParse parse;
    INetCallback callback;
    Handler mHandle;

    /**
     * Reads the whole file into memory and returns it Base64-encoded; Base64.DEFAULT inserts line
     * breaks into long output. On a missing or unreadable file the error is only logged and an
     * empty string is returned, because the append happens only after a complete read.
     */
    String fileToStream(String rourceFilePath) {
        StringBuffer sb = new StringBuffer();
        final File rourcefFile = new File(rourceFilePath);
        FileInputStream in;
        try {
            in = new FileInputStream(rourcefFile);
            final byte[] temp = new byte[1024];
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int len;
            while ((len = in.read(temp)) != -1) {
                bytes.write(temp, 0, len);
            }
            sb.append(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();

    }
    private  byte[] Bitmap2Bytes(Bitmap bm){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 100 is the highest, largest setting.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
    @Override
    protected void parse(JSONObject object) throws Exception {

    }

    @Override
    public void request(Handler handle) {
        parse = new UrlParse("http://apiand.nightcity.example/API/");
        parse.appendRegion("User").appendRegion("ReviewShop");
        callback = getDefaultCallback(handle);
        mHandle = handle;
        new Thread(this).start();
    }

    public void addParams(int shopId, Bitmap bm, int EnvironmentNum, int ServiceNum, int MoodNum) {
        // Clearing first drops earlier parameters. Pic and Review are sent as empty strings, and
        // StarNum is always 1.
        mParam.clear();
        mParam.put("Pic", "");
        mParam.put("ShopID", String.valueOf(shopId));
        mParam.put("StarNum", String.valueOf(1));
        mParam.put("EnvironmentNum", String.valueOf(EnvironmentNum));
        mParam.put("ServiceNum", String.valueOf(ServiceNum));
        mParam.put("MoodNum", String.valueOf(MoodNum));
        mParam.put("Review", "");
        mParam.put("SessionID", UserSessionManager.getSessionID());
    }

    /**
     * Every value is put as a string, so a number such as ShopID 12 travels as the JSON string
     * "12".
     */
    public String getJsonString(final Map<String, String> params) {
        final JSONObject result = new JSONObject();
        for (final Iterator<String> i = params.keySet().iterator(); i.hasNext(); ) {
            final String key = i.next();
            final String value = params.get(key);
            try {
                result.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * 压缩为gzip
     */
    public byte[] gzipData(String primStr) throws IOException {
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        final GZIPOutputStream gzip = new GZIPOutputStream(bout);
        gzip.write(primStr.getBytes("utf-8"));
        gzip.flush();
        // close must come before toByteArray because GZIPOutputStream writes its trailer on close;
        // reading earlier would give a truncated stream.
        gzip.close();
        bout.close();
        return bout.toByteArray();
    }

    /**
     * ISO-8859-1 turns each char of str back into exactly one byte, matching how postData built
     * the string, so the binary gzip reply survives the round trip. Input that is not gzip makes
     * GZIPInputStream throw an IOException.
     */
    public String uncompress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        while ((n = gunzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        // toString()使用平台默认编码，也可以显式的指定如toString("GBK")
        return out.toString();
    }

    public String postData(String url, byte[] data)
            throws IOException {
        LogUtil.d(tag, "url:" + url);
        LogUtil.d(tag, "data:" + data.toString());
        URL murl = null;
        murl = new URL(url);


        HttpURLConnection con = (HttpURLConnection) murl.openConnection();

        // Both timeouts are 5 seconds; a slow server surfaces as an IOException that run reports
        // as -100.
        con.setConnectTimeout(5000);
        con.setReadTimeout(5000);
        con.setRequestMethod("POST");
        // The body is raw gzip bytes, hence octet-stream rather than a JSON content type.
        con.setRequestProperty("Content-type", "application/octet-stream");
        con.setRequestProperty("Accept-Encoding", " gzip, deflate");
        con.setRequestProperty("Connection", "keep-alive");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.connect();

        OutputStream os = con.getOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        dos.write(data);
        dos.flush();
        dos.close();


        final int responseCode = con.getResponseCode();

        StringBuffer sb = new StringBuffer();
        // Any status other than 200 disconnects and throws, so run reports -100 with a null
        // result.
        if (HttpURLConnection.HTTP_OK == responseCode) {
            final InputStream is = con.getInputStream();
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            is.close();
            // ISO-8859-1 maps every byte to one char, keeping the compressed bytes intact for
            // uncompress.
            sb.append(bos.toString("ISO-8859-1"));

        } else {
            con.disconnect();
            throw new IOException("HTTP " + responseCode);
        }
        con.disconnect();
        LogUtil.v("", " " + sb.toString());

        String result = uncompress(sb.toString());
        LogUtil.v("", " " + result);

        return result;
    }

    @Override
    public void run() {

        String re = null;
        try {
            String param = getJsonString(mParam);
            // The JSON parameters are gzipped and posted, and the decoded reply is passed to the
            // callback with code 0.
            re = postData(parse.toString(), gzipData(param));
            LogUtil.d(tag, "result:" + re);
            callback.callback(0, re);
        } catch (IOException e) {
            // re is still null whenever postData failed, since it is assigned only after postData
            // returns.
            callback.callback(-100,re);
            e.printStackTrace();
        }
    }
}
