/*
 * Wraps HttpURLConnection for the app's HTTP calls: query-string GET and POST, JSON-body POST read
 * back as text or bytes, multipart file upload with progress, file download and bitmap download.
 * The overloads that take a param map URL-encode it into the query string and delegate to the
 * overload without it. Each request opens its own connection through getHttpURLConnection and sets
 * default headers before caller headers, so a caller key replaces a default, then packs the status
 * code and result into an HttpResult. toUpLoadAttach builds on upload, turning the server's JSON
 * reply into fields of an XAttach before notifying its listener.
 */
package com.cyroza.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyroza.im.manager.ImBusiness;
import com.cyroza.im.model.XAttach;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {

	public static HttpResult post(String url,Map<String,String> header,Map<String,String> param,Map<String,Object> context,Context mContex) throws IOException {
		if(param!=null&&param.size()>0){
			StringBuilder  paramBuffer = new StringBuilder();
			for(String key:param.keySet()){
				paramBuffer.append(key).append("=").append(urlEncode(param.get(key))).append("&");
			}
			// Drops the '&' appended after the last pair; it is the final character, so
			// lastIndexOf finds it.
			paramBuffer.deleteCharAt(paramBuffer.lastIndexOf("&"));
			// A URL ending in '?' already has its separator, so the pairs go straight after it.
			if(url.endsWith("?")){
				url=url+paramBuffer.toString();
			}else{
				url=url+"?"+paramBuffer.toString();
			}

		}
		return post(url, header, context,mContex);
	}

	/**
	 * Builds the query string exactly as the string post does, but delegates to the byte-reading
	 * bytePost.
	 */
	public static HttpResult bytePost(String url,Map<String,String> header,Map<String,String> param,Map<String,Object> context,Context mContex) throws IOException {
		if(param!=null&&param.size()>0){
			StringBuilder  paramBuffer = new StringBuilder();
			for(String key:param.keySet()){
				paramBuffer.append(key).append("=").append(urlEncode(param.get(key))).append("&");
			}
			paramBuffer.deleteCharAt(paramBuffer.lastIndexOf("&"));
			if(url.endsWith("?")){
				url=url+paramBuffer.toString();
			}else{
				url=url+"?"+paramBuffer.toString();
			}

		}
		return bytePost(url, header, context,mContex);
	}

	/**
	 * Static synchronized, so across threads only one call of this method or the four-argument
	 * bytePost runs at a time; the GET, upload and download methods are not synchronized.
	 */
	public synchronized static HttpResult post(String url,Map<String,String> header,Map<String,Object> context,Context mContex) throws IOException {

		URL urls = new URL(url);
		HttpURLConnection httpConnection = getHttpURLConnection(urls,mContex);
		// Only the connect timeout is set here, 5 seconds; reads use the connection's default.
		httpConnection.setConnectTimeout(5000);
		httpConnection.setRequestMethod("POST");
		httpConnection.setRequestProperty("Connection", "Keep-Alive");
		httpConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
		httpConnection.setRequestProperty("Accept-Charset", "UTF-8");
		if(header!=null&&header.keySet().size()>0){
			for(String key:header.keySet()){
				httpConnection.setRequestProperty(key, header.get(key));
			}
		}
		httpConnection.setDoInput(true);
		httpConnection.setDoOutput(true);
		//正文
		StringBuilder  postBuffer = new StringBuilder();
		// An absent or empty context sends an empty body, not "{}".
		if(context!=null&&context.size()>0){
			postBuffer.append(JSON.toJSONString(context));
		}
		String post = postBuffer.toString();
        OutputStream os = httpConnection.getOutputStream();
        os.write(post.getBytes());
        os.flush();
        os.close();

		postBuffer.delete(0,postBuffer.length());
		// getResponseCode sends the request and waits for the status line, so the body has to be
		// fully written and its stream closed before this call.
		int responseCode = httpConnection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
	        String line ;
	        while ((line = reader.readLine()) != null) {
	        	postBuffer.append(line);
	        }
	        reader.close();
		}else{
			// A null buffer gives null string data, so null marks a non-200 reply while an empty
			// 200 body gives an empty string; the lines of a 200 body are joined without line
			// breaks.
			postBuffer=null;
		}
		httpConnection.disconnect();
		String resultString = null;
		if(postBuffer!=null){
			resultString = postBuffer.toString();
		}
		HttpResult result = new HttpResult();
		result.setResultType(HttpResult.ResultType.RESULT_TYPE_STRING);
		result.setResponseCode(responseCode);
		result.setStringData(resultString);
		return result;

	}


	/**
	 * Sends the same JSON body as post, but with 30-second connect and read timeouts, and returns
	 * the raw response bytes, or null byte data on a non-200 status.
	 */
	public synchronized static HttpResult bytePost(String url,Map<String,String> header,Map<String,Object> context,Context mContex) throws IOException {

		URL urls = new URL(url);
		HttpURLConnection httpConnection = getHttpURLConnection(urls,mContex);
		httpConnection.setConnectTimeout(30000);
		httpConnection.setRequestMethod("POST");
		httpConnection.setReadTimeout(30000);
		httpConnection.setRequestProperty("Connection", "Keep-Alive");
		httpConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
		httpConnection.setRequestProperty("Accept-Charset", "UTF-8");
		if(header!=null&&header.keySet().size()>0){
			for(String key:header.keySet()){
				httpConnection.setRequestProperty(key, header.get(key));
			}
		}
		httpConnection.setDoInput(true);
		httpConnection.setDoOutput(true);
		//正文
		StringBuilder  postBuffer = new StringBuilder();
		if(context!=null&&context.size()>0){
			postBuffer.append(JSON.toJSONString(context));
		}
		String post = postBuffer.toString();
		OutputStream os = httpConnection.getOutputStream();
		os.write(post.getBytes());
		os.flush();
		os.close();

		postBuffer.delete(0,postBuffer.length());
		int responseCode = httpConnection.getResponseCode();

		byte[] resultByte = null;
		if (responseCode == HttpURLConnection.HTTP_OK) {
			// getContentLength is -1 when the server sends no length. With 2048 the buffer is 2048
			// bytes, with -1 or 0 it is 1024. Either way the loop copies until end of stream, so
			// the size only changes how many reads it takes.
			final int length = httpConnection.getContentLength();
			InputStream is = httpConnection.getInputStream();
			// 长度未知或为0时使用固定缓冲区
			byte[] tmp = new byte[length > 0 ? length : 1024];
			int len = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while((len=is.read(tmp))!= -1){
				baos.write(tmp,0,len);
			}
			resultByte = baos.toByteArray();
			baos.flush();
			baos.close();
			is.close();
		}
		httpConnection.disconnect();

		HttpResult result = new HttpResult();
		result.setResultType(HttpResult.ResultType.RESULT_TYPE_BYTE);
		result.setResponseCode(responseCode);
		result.setByteData(resultByte);
		return result;

	}



	/**
	 * Builds the query string the same way as post and sends it as a GET.
	 */
	public static HttpResult get(String url,Map<String,String> header,Map<String,String> param,Context mContex) throws IOException{
		if(param!=null&&param.size()>0){
			StringBuilder  paramBuffer = new StringBuilder();
			for(String key:param.keySet()){
				paramBuffer.append(key).append("=").append(urlEncode(param.get(key))).append("&");
			}
			paramBuffer.deleteCharAt(paramBuffer.lastIndexOf("&"));
			if(url.endsWith("?")){
				url=url+paramBuffer.toString();
			}else{
				url=url+"?"+paramBuffer.toString();
			}
			
		}
		return get(url, header,mContex);
	}
	
	/**
	 * Sends a bodiless GET with a 5-second connect timeout. A 200 reply is read as text with line
	 * breaks removed; any other status gives null string data.
	 */
	public static HttpResult get(String url,Map<String,String> header,Context mContex) throws IOException {
		URL urls = new URL(url);
		HttpURLConnection httpConnection = getHttpURLConnection(urls,mContex);
		httpConnection.setConnectTimeout(5000);
		httpConnection.setRequestMethod("GET");
		httpConnection.setRequestProperty("Connection", "Keep-Alive");
		httpConnection.setRequestProperty("Accept-Charset", "UTF-8");
        if(header!=null&&header.keySet().size()>0){
        	for(String key:header.keySet()){
        		httpConnection.setRequestProperty(key, header.get(key));
        	}
        }
		int responseCode = httpConnection.getResponseCode();
		StringBuffer urlBuffer=null;
		if (responseCode == HttpURLConnection.HTTP_OK) {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));     
	        urlBuffer = new StringBuffer();    
	        String line ;
	        while ((line = reader.readLine()) != null) {
	        	urlBuffer.append(line);
	        }
	        reader.close();
		}
		httpConnection.disconnect();
		String resultString = null;
		if(urlBuffer!=null){
			resultString = urlBuffer.toString();
		}
		HttpResult result = new HttpResult();
		result.setResultType(HttpResult.ResultType.RESULT_TYPE_STRING);
		result.setResponseCode(responseCode);
		result.setStringData(resultString);
		return result;
	}


	/**
	 * Uploads a local file as an attachment of the given type and reports through httpListener,
	 * passing the updated attach serialized as JSON in place of the server reply. upload runs
	 * synchronously on the calling thread, so every callback arrives on that thread before this
	 * method returns.
	 */
	public static void toUpLoadAttach(final Context context, final long uid, final XAttach attach, final String filePath, final HttpListener httpListener) {
		String uploadUrl = null;
		// Types 2, 3, 4, 5 and 70 map to a servlet path, with gif sharing the image path; any
		// other type leaves uploadUrl null, which the check below turns into a failure callback.
		switch (attach.getAttachType()) {
			case 2://语音
				uploadUrl = "/VoiceUploadServlet.do";
				break;
			case 3://图片
				uploadUrl = "/ImageUploadServlet.do";
				break;
			case 4://ShortVedio
				uploadUrl = "/VedioUploadServlet.do";
				break;
			case 5://gif
				uploadUrl = "/ImageUploadServlet.do";
				break;
			case 70://error log
				uploadUrl = "/ErrorMsgUploadServlet.do";
				break;
			default:
				Logger.d("toUpLoadFile type not support");
				uploadUrl = null;
				break;
		}

		// A missing context, negative uid, unsupported type, empty path or absent file is reported
		// as transferFailed(-1, filePath) without contacting the server.
		if (context == null || uid < 0 || TextUtils.isEmpty(uploadUrl) || TextUtils.isEmpty(filePath) || !(new File(filePath).exists())) {
			Logger.d("toUpLoadFile type not support or  file not exists");
			if (httpListener != null) {
				httpListener.transferFailed(-1, filePath);
			}
			return;
		}

		//参数
		Map<String, Object> param = new HashMap<String, Object>();
		// The same timestamp goes into currentTime and into the hashed key, so both fields come
		// from this one value.
		final long now = System.currentTimeMillis();
		param.put("uid", uid);
		param.put("currentTime", now);
		param.put("appId", PreferenceCache.getAPPID());
		// key is the MD5 of appId, uid and the timestamp concatenated as text; with an appId of
		// "A", uid 7 and time 1000, the hashed string is "A71000".
		param.put("key", Utils.md5(new StringBuffer().append(PreferenceCache.getAPPID()).append(uid).append(now).toString()));
		param.put("traceId", Utils.getPBTraceId());
		// An empty host returns here without any listener callback.
		final String uploadHostUrl = ImBusiness.getInstence().getImFilePath();
		if (TextUtils.isEmpty(uploadHostUrl)) {
			Logger.e("readyToUpLoad failed uploadHostUrl is null....");
			return;
		}
		try {
			// The wrapper listener forwards progress and failures unchanged and rewrites only the
			// finish event.
			upload(uploadHostUrl + uploadUrl, null, param, "file", new HttpListener() {
				@Override
				public void transferred(long total, long current) {
					if (httpListener != null) {
						httpListener.transferred(total, current);
					}
				}

				@Override
				public void transferFinished(int statusCode, String responseStr, String absoluteFilePath) {
					// Success needs a non-empty reply whose "code" is 0. Any other reply, and any
					// parse exception, falls through to transferFailed(-1, filePath) below.
					try {
						if (!TextUtils.isEmpty(responseStr)) {
							Logger.d("toUpLoadFile upload after get result:" + responseStr);
							JSONObject backResult = JSON.parseObject(responseStr);
							if (backResult.getIntValue("code") == 0) {
								JSONObject data = backResult.getJSONObject("data");
								switch (attach.getAttachType()) {
									case 2://语音
										attach.setAttachUrl(data.getString("voiceName"));
										break;
									case 3://图片
										attach.setAttachUrl(data.getString("imgSmallName"));
										attach.setAttachWidth(data.getInteger("width"));
										attach.setAttachHeight(data.getInteger("height"));
										break;
									case 4://ShortVedio
										String url = data.getString("vedioName");
										// Any "_img.jpg" in the returned name is replaced with
										// "_vedio.mp4" before it is stored as the attach URL.
										attach.setAttachUrl(url.replace("_img.jpg", "_vedio.mp4"));
										break;
									case 70:
										break;
									case 5://gif
										attach.setAttachUrl(data.getString("imgSmallName"));
										attach.setAttachWidth(data.getInteger("width"));
										attach.setAttachHeight(data.getInteger("height"));
										break;
									// With no listener, this case only logs and goes on to record
									// the upload time like a supported type.
									default:
										Logger.d("toUpLoadFile type not support");
										if (httpListener != null) {
											httpListener.transferFailed(-1, filePath);
											return;
										}
										break;
								}
								// uploadTime is read for every type, including 70, which sets no
								// URL; getLongValue gives 0 when the field is absent.
								long uploadTime = data.getLongValue("uploadTime");
								attach.setAttachUploadTime(uploadTime);
								Logger.d("toUpLoadFile attach " + attach);
								if (httpListener != null) {
									httpListener.transferFinished(statusCode, JSON.toJSONString(attach), filePath);
								}
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.e("toUpLoadFile ", e);
					}
					if (httpListener != null) {
						httpListener.transferFailed(-1, filePath);
					}
				}

				@Override
				public void transferFailed(int statusCode, String absoluteFilePath) {
					if (httpListener != null) {
						httpListener.transferFailed(statusCode, absoluteFilePath);
					}
				}
			}, new File(filePath), context);
		} catch (Exception e) {
			// Exceptions thrown by upload, such as connection or file I/O errors, become
			// transferFailed(-1) with the file's absolute path.
			e.printStackTrace();
			File file = new File(filePath);
			Logger.e("toUpLoadFile", e);
			if (httpListener != null) {
				httpListener.transferFailed(-1, file.getAbsolutePath());
			}
		}
	}

	/**
	 * Sends a multipart/form-data POST: one text part per param entry, then the file under
	 * fieldName, then the closing delimiter, with Content-Length computed from the sizes of these
	 * pieces before writing. The listener gets progress after each chunk, then transferFinished
	 * with the reply text on status 200 or transferFailed(-1) otherwise. The returned HttpResult
	 * holds the same reply, or null when it is empty or the request fails.
	 */
	public static HttpResult upload(String url,Map<String,String> header,Map<String,Object> param,String fieldName,HttpListener listener,File file,Context mContex) throws IOException {
		final String BOUNDARY = "---------------------------";
		// The closing delimiter starts with CRLF, which also ends the file's bytes, and adds "--"
		// after the boundary to mark the last part.
		final String END_MP_BOUNDARY = "\r\n--" + BOUNDARY + "--\r\n";
		//必须带上\r\n
		final String NEW_LINE = "\r\n";
		//连接
		URL urls=new URL(url);
		HttpURLConnection conn = getHttpURLConnection(urls,mContex);

		//头部
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		if(header!=null&&header.size()>0){
			for(String key:header.keySet()){
				conn.setRequestProperty(key, header.get(key));
			}
		}
		//拼接参数
		StringBuilder paramContentBuffer = new StringBuilder();
		// Each value is written in its toString form, so the numbers in toUpLoadAttach's map
		// appear as decimal text.
		if(param!=null&&param.size()>0){
			for(Map.Entry<String, Object> entry:param.entrySet()){
				paramContentBuffer.append("--").append(BOUNDARY).append(NEW_LINE);
				paramContentBuffer.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(NEW_LINE);
				paramContentBuffer.append(NEW_LINE);
				paramContentBuffer.append(entry.getValue()).append(NEW_LINE);
			}
		}
		StringBuilder fileContentBuffer = new StringBuilder();
		fileContentBuffer.append("--").append(BOUNDARY).append(NEW_LINE);
		fileContentBuffer.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"").append(file.getName()).append("\"").append(NEW_LINE);
		fileContentBuffer.append("Content-Type: application/octet-stream").append(NEW_LINE);
		fileContentBuffer.append(NEW_LINE);
		long length=0;
		length+=file.length();
		// Content-Length counts bytes of the headers, encoded as they are written below, and bytes
		// of the file.
		long ContentLength = fileContentBuffer.toString().getBytes().length+paramContentBuffer.toString().getBytes().length+length+END_MP_BOUNDARY.getBytes().length;
		// With 300 bytes of parameter parts, a 150-byte file header and a 25000-byte file, this
		// header is 25450 plus the closing delimiter's length.
		conn.setRequestProperty("Content-Length", String.valueOf(ContentLength));

		//写入数据
		OutputStream outputStream = conn.getOutputStream();
		// Parameter parts go first, so the file is the last part before the closing delimiter.
		byte[] outputData = paramContentBuffer.toString().getBytes();
		outputStream.write(outputData);

		//分段写入文件
		long totalLength = 0;
		totalLength+=file.length();
		long uploadLength = 0;
		int fileLen =0;
		// The file is streamed in 10 KB chunks rather than loaded whole.
		byte[] fileBuffer = new byte[1024*10];
		// The buffer is cleared and the same file header rebuilt, so the bytes written match those
		// counted in Content-Length.
		fileContentBuffer.delete(0,fileContentBuffer.length());
		fileContentBuffer.append("--").append(BOUNDARY).append(NEW_LINE);
		fileContentBuffer.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"").append(file.getName()).append("\"").append(NEW_LINE);
		fileContentBuffer.append("Content-Type: application/octet-stream").append(NEW_LINE);
		fileContentBuffer.append(NEW_LINE);
		outputStream.write(fileContentBuffer.toString().getBytes());
		FileInputStream fis = new FileInputStream(file);
		// Progress reports the file size and the bytes sent so far; a 25000-byte file read in full
		// chunks gives calls at 10240, 20480 and 25000.
		while((fileLen=fis.read(fileBuffer)) != -1){
			outputStream.write(fileBuffer,0,fileLen);
			uploadLength+=fileLen;
			if(listener!=null){
				listener.transferred(totalLength, uploadLength);
			}
		}
		fis.close();


		outputStream.write(END_MP_BOUNDARY.getBytes());
		outputStream.flush();

		// Reading the status completes the request; the reply body is then collected into
		// fileContentBuffer, which is reused after clearing.
		int responseCode=conn.getResponseCode();
		Logger.d("uploading..... responseCode:"+responseCode);
		fileContentBuffer.delete(0, fileContentBuffer.length());
		// Any status other than 200, including other 2xx codes, counts as failure.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			fileContentBuffer.delete(0, fileContentBuffer.length());
			String line ;
			while ((line = reader.readLine()) != null) {
				fileContentBuffer.append(line);
			}
			reader.close();
			if(listener!=null){
				listener.transferFinished(0, fileContentBuffer.toString(), file.getAbsolutePath());
			}
		}else{
			if(listener!=null){
				listener.transferFailed(-1, file.getAbsolutePath());
			}
		}
		outputStream.close();
		conn.disconnect();
		String resultString=null;
		// An empty 200 body and a failed request both yield null string data.
		if(fileContentBuffer.length()>0){
			resultString = fileContentBuffer.toString();
		}
		HttpResult result = new HttpResult();
		result.setResultType(HttpResult.ResultType.RESULT_TYPE_STRING);
		result.setResponseCode(responseCode);
		result.setStringData(resultString);
		return result;
	}

	/**
	 * Downloads url into file, creating missing parent directories and replacing any existing
	 * file, and reports progress against getContentLength, which is -1 when the server sends no
	 * length. Status 200 or 206 counts as success and sets boolean data true; transferFinished and
	 * transferFailed both receive the URL, not the file path.
	 */
	public static HttpResult download(String url,Map<String,String> header,File file,HttpListener listener,Context mContex)throws IOException {
		//连接
		URL urls=new URL(url);
		HttpURLConnection conn = getHttpURLConnection(urls, mContex);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		if(header!=null&&header.size()>0){
			for(String key:header.keySet()){
				conn.setRequestProperty(key, header.get(key));
			}
		}
		int responseCode=conn.getResponseCode();
		HttpResult result = new HttpResult();
		result.setResultType(HttpResult.ResultType.RESULT_TYPE_BOOLEAN);
		result.setResponseCode(responseCode);
		if (responseCode ==HttpURLConnection.HTTP_OK||responseCode ==206) {
			// 获取输入流
			InputStream inputStream = conn.getInputStream();
			long rangeSize=0;
			long totalSize=conn.getContentLength();
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			if(file.exists()){
				file.delete();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			byte[] getData = new byte[1024*12];
			int len = 0;
			// read returns -1 at end of stream, so stopping on any value not above 0 also ends the
			// loop there.
			while ((len = inputStream.read(getData))> 0) {
				// 将数据写入输出流
				fileOutputStream.write(getData, 0, len);
				rangeSize +=len;
				if(listener!=null){
					listener.transferred(totalSize, rangeSize);
				}
			}
			fileOutputStream.close();
			inputStream.close();
			if(listener!=null){
				listener.transferFinished(0, "", url);
			}
			result.setBooleanData(true);
        }else{
			if(listener!=null){
				listener.transferFailed(-1, url);
			}
		}
		conn.disconnect();
		return result;
	}
	
	/**
	 * Decodes the response straight into a Bitmap on 200 or 206. BitmapFactory.decodeStream
	 * returns null for data it cannot decode, so the bitmap can be null even with a success code.
	 * The listener hears only about failed statuses, never progress or completion.
	 */
	public static HttpResult downloadImage(String url,Map<String,String> header,HttpListener listener,Context mContex)throws IOException{
		//连接
		URL urls=new URL(url);
		HttpURLConnection httpConnection = getHttpURLConnection(urls, mContex);
		httpConnection.setRequestMethod("GET");
		httpConnection.setRequestProperty("Connection", "Keep-Alive");
		httpConnection.setRequestProperty("Accept-Charset", "UTF-8");
        if(header!=null&&header.keySet().size()>0){
        	for(String key:header.keySet()){
        		httpConnection.setRequestProperty(key, header.get(key));
        	}
        }
        	
		int responseCode = httpConnection.getResponseCode();
		Bitmap bitmap = null;
		if (responseCode ==HttpURLConnection.HTTP_OK||responseCode ==206) {
			InputStream inputStream = httpConnection.getInputStream();
		    bitmap = BitmapFactory.decodeStream(inputStream);
		    inputStream.close();
		}else{
			if(listener!=null){
				listener.transferFailed(-1, url);
			}
		}
		httpConnection.disconnect();
		HttpResult result = new HttpResult();
		result.setResultType(HttpResult.ResultType.RESULT_TYPE_BITMAP);
		result.setResponseCode(responseCode);
		result.setBitmapData(bitmap);
		return result;
	}

	/**
	 * 获取httpConnection
	 * @param url
	 * @return
	 * @throws IOException
	 */
	private static HttpURLConnection getHttpURLConnection(URL url,Context context) throws IOException{
		// Opens a fresh connection per request after logging the URL; each caller sets the method,
		// timeouts and headers before sending.
		Logger.d("getHttpURLConnection:"+url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		return httpURLConnection;
	}
	
	/**
	 * Returns the UTF-8 form-encoding of a String, where a space becomes '+' and '&' becomes
	 * "%26"; null and any non-String give an empty string, so the pair is sent as "key=".
	 */
	private static String urlEncode(Object str){
		if(str==null){
			return "";
		}
		try {
			if(str instanceof String){
				return URLEncoder.encode((String)str,"UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
