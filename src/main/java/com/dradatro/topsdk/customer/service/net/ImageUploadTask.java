/*
 * Uploads one image file as a multipart POST to the channel base URL plus /help/faq/upload on a
 * background thread. doInBackground returns the image URL from the JSON reply, or null on any
 * failure. onPostExecute turns that result into onSuccess or onFailure on the UI thread.
 * StatReporter also receives failures and the upload time. The listener must be set before execute
 * for the outcome to reach anyone.
 */
package com.dradatro.topsdk.customer.service.net;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.customer.service.listener.UploadListener;
import com.dradatro.topsdk.customer.service.util.StatReporter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public final class ImageUploadTask extends AsyncTask<File, Void, String> {

  private long startTime;
  private long endTime = 0;
  private UploadListener listener;

  public void setListener(UploadListener listener) {
    this.listener = listener;
  }

  @Override
  protected String doInBackground(File... params) {
    // Only the first file passed to execute is uploaded.
    File file = params[0];
    InputStream is = null;
    // A missing file is reported and yields null, which later becomes onFailure.
    if (file == null || !file.exists()) {
      StatReporter.report("uploadImage", "uploadImage", false, -1, "file not found", "");
      return null;
    }

    startTime = System.currentTimeMillis();

    String filename = file.getName();
    // A random UUID boundary is unlikely to appear inside the file bytes.
    String boundary = UUID.randomUUID().toString();
    String queryUrl = TOPStaticChannelConfig.getBaseUrl() + "/help/faq/upload";
    StringBuilder resultData;
    HttpURLConnection mUrlConn = null;
    Log.d("UploadImageTask2", "开始上传图片\r\n上传地址为：" + queryUrl);
    try {
      URL url = new URL(queryUrl);
      mUrlConn = (HttpURLConnection) url.openConnection();
      mUrlConn.setDoInput(true);
      mUrlConn.setDoOutput(true);
      mUrlConn.setUseCaches(false);
      mUrlConn.setRequestMethod("POST");
      mUrlConn.setRequestProperty("Connection", "keep-alive");
      mUrlConn.setRequestProperty("Charset", "UTF-8");
      mUrlConn.setRequestProperty("Content-Type",
          "multipart/form-data;boundary=" + boundary);
      DataOutputStream ds = new DataOutputStream(mUrlConn.getOutputStream());
      StringBuilder sb = new StringBuilder();
      // Part header: the boundary line, a form field named file carrying the file name, and a
      // blank line before the raw bytes.
      sb.append("--").append(boundary).append("\r\n");
      sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"")
          .append("\r\n");
      sb.append(
          "Content-Type: application/octet-stream; charset=UTF-8" + "\r\n" + "Content-Transfer-Encoding: binary"
              + "\r\n\r\n");
      ds.write(sb.toString().getBytes());
      Log.d("UploadImageTask2", "图片信息拼接结果：" + sb.toString());
      int length;
      byte[] bytes = new byte[1024];
      is = new FileInputStream(file);
      while ((length = is.read(bytes)) != -1) {
        ds.write(bytes, 0, length);
      }
      is.close();
      // CRLF ends the part, and the boundary followed by -- closes the multipart body.
      ds.write("\r\n".getBytes());
      byte[] data = ("--" + boundary + "--" + "\r\n").getBytes();
      ds.write(data);
      ds.flush();
      ds.close();
      int responseCode = mUrlConn.getResponseCode();
      // Any other HTTP status is only logged, and the method falls through to return null with no
      // stat report.
      if (responseCode == 200) {
        resultData = new StringBuilder();
        is = mUrlConn.getInputStream();
        int pos;
        while ((pos = is.read()) != -1) {
          resultData.append((char) pos);
        }
        JSONObject jsonObject = new JSONObject(resultData.toString());
        int code = jsonObject.optInt("code");
        String imgUrl = null;
        // A URL is returned only when the body's code is 200 and data has a url key; otherwise
        // imgUrl stays null.
        if (code == 200) {
          JSONObject dataObject = jsonObject.optJSONObject("data");
          if (dataObject != null) {
            if (dataObject.has("url")) {
              imgUrl = dataObject.optString("url");
            }
          }
        }
        Log.d("UploadImageTask2", "状态码：" + responseCode + "\r\n" + "resultData=" + resultData);
        return imgUrl;
      } else {
        Log.d("UploadImageTask2", "状态码：" + responseCode);
      }
    } catch (Exception e) {
      e.printStackTrace();
      StatReporter.report("uploadImage", "uploadImage", false, -1, e.getMessage() + "", "");
    } finally {
      // Runs on every path. Here is may hold either the file stream or the response stream.
      if (mUrlConn != null) {
        mUrlConn.disconnect();
      }
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  @Override
  protected void onPostExecute(String result) {
    endTime = System.currentTimeMillis();
    if (listener != null) {
      // An empty result also counts as failure. Success reports code 200 with the elapsed
      // milliseconds; for example, a start of 1200 and an end of 1530 give "330".
      if (!TextUtils.isEmpty(result)) {
        listener.onSuccess(result);
        StatReporter.report("uploadImage", "uploadImage", true, 200, "",
            (endTime - startTime) + "");
      } else {
        listener.onFailure();
      }
    }
  }
}
