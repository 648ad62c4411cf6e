/*
 * Sends blocking HTTP requests and builds the USERNAME/TOKEN headers that go with them. sendPost
 * and sendPostAndFile turn a string map into one JSON object and post it through this instance's
 * HttpClient. sendPost sends the JSON as the raw body. sendPostAndFile sends it as a multipart
 * "json" part next to a file part "name". Both return the UTF-8 body on status 200, or the literal
 * "failed" on any other status or exception. httpDownload is a separate static GET over
 * HttpURLConnection that returns the body as text, or null. The header builders prefer the
 * in-memory Contacts credentials and fall back to the "userInfo" preferences.
 */
package com.allevo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.allevo.songcanapp.RrkdApplication;
import com.allevo.songcanapp.contact.Contacts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {  
   
   /**
    * Each post method replaces this with a fresh request, so it only ever holds the most recent
    * one.
    */
   private HttpPost post;  
   private HttpGet get;  
   /**
    * Static and shared by all instances; it is assigned only when createCommonHeader1 takes its
    * preferences fallback.
    */
   private static SharedPreferences sp;
   /**
    * One client per HttpUtil instance, reused by both post methods.
    */
   private HttpClient client = new DefaultHttpClient();  
   
   /**
    * isUdid only matters when isLogin is true. Then createCommonHeader2 adds UDID, and otherwise
    * createCommonHeader1 sends USERNAME and TOKEN. With isLogin false, no auth headers are set.
    */
   public String sendPost(String uri,Map<String,String> map, boolean isLogin,boolean isUdid){  
       post = new HttpPost(uri);  
       try{  
           // Every value is stored as a JSON string, so a map {page→1} becomes {"page":"1"}. A
           // null map throws here and ends as "failed".
           Set<String> keyset = map.keySet();
           Iterator<String> it = keyset.iterator();
           JSONObject jsonObject = new JSONObject();
           while(it.hasNext()){
        	   String key = it.next();
        	   String value = map.get(key);
        	   jsonObject.put(key, value);
           }
           StringEntity se = new StringEntity(jsonObject.toString());  
           post.setEntity(se);
           if(isLogin){
        	   Header[] headers;	   
        	   if(isUdid){
        		   headers = HttpUtil.createCommonHeader2();
        	   } else {
        		   headers = HttpUtil.createCommonHeader1();
        	   }
        	   post.setHeaders(headers);
           }
           HttpResponse response = client.execute(post); 
           
           if(response != null){
        	   // Only 200 counts as success. Callers must tell the literal "failed" apart from a
        	   // real response body.
        	   if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){        	   
        		   String result = EntityUtils.toString( response.getEntity(), HTTP.UTF_8);
        		   return result;
        	   } else {  
        		   return "failed";
               }
           } else {  
        	   return "failed";
        	   
           }
       }catch(Exception e){  
           // Any exception (bad URI, JSON error, I/O) is logged and turned into "failed", so
           // callers never see an exception.
           e.printStackTrace();  
           try {  
               return "failed";  
           } catch (Exception ee) {  
       
           }  
       }  
       return "failed";   
   }  
   
   /**
    * Static and independent of the instance client. Returns null when the status is not 200 or on
    * any exception, including a connect timeout.
    */
   public static String httpDownload(String path){
		String json = null;
		try {
			URL url = new URL(path);
			HttpURLConnection httpConn = (HttpURLConnection) url
					.openConnection();
			// The 3000 ms limit covers only connecting; no read timeout is set here.
			httpConn.setConnectTimeout(3000);
			httpConn.setDoInput(true);
			httpConn.setRequestMethod("GET");
			int code = httpConn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpConn.getInputStream();
				json = ConvertStream2Json(inputStream);
				inputStream.close();
				httpConn.disconnect();
				return json; 
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Reads to end of stream in 1024-byte chunks, whatever the name says; no JSON parsing happens.
	 * new String(byte[]) decodes with the platform default charset.
	 */
	private static String ConvertStream2Json(InputStream inputStream)
			throws IOException {
		String jsonStr = "";
		// ByteArrayOutputStream相当于内存输出流
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// 将输入流转移到内存输出流中
		while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
			out.write(buffer, 0, len);
		}
		// 将内存流转换为字符串
		jsonStr = new String(out.toByteArray());
		return jsonStr;
	}
	
	
   /**
    * Always uses createCommonHeader1, so no UDID header is sent. The JSON goes in the "json" text
    * part and the file in the "name" part.
    */
   public String sendPostAndFile(String uri,Map<String,String> map,String filePath){  
       
       post = new HttpPost(uri);  
       try{  
           Set<String> keyset = map.keySet();
           Iterator<String> it = keyset.iterator();
           JSONObject jsonObject = new JSONObject();
           while(it.hasNext()){
        	   String key = it.next();
        	   String value = map.get(key);
        	   jsonObject.put(key, value);
           }
		   MultipartEntity mpEntity = new MultipartEntity();
		   System.out.println("json :"+jsonObject.toString());
		   StringBody par = new StringBody(jsonObject.toString());
		   mpEntity.addPart("json", par); //普通参数 
		   // The file is not checked here; if it cannot be read, the exception raised during
		   // execute yields "failed".
		   File file = new File(filePath); 
		   ContentBody cbFile = new FileBody(file);
		   mpEntity.addPart("name", cbFile); //文件参数
		   post.setEntity(mpEntity); 
		   Header[] headers = HttpUtil.createCommonHeader1();
		   post.setHeaders(headers);
		   HttpResponse response = client.execute(post); //执行POST请求
		   System.out.println("响应码："+response.getStatusLine().getStatusCode());
           if(response != null){
        	   if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){        	   
        		   String result = EntityUtils.toString( response.getEntity(), HTTP.UTF_8);
        		   return result;
        	   } else {  
        		   return "failed";
               }
           } else {  
        	   return "failed";
        	   
           }
       }catch(Exception e){  
           e.printStackTrace();  
           try {  
               return "failed";  
           } catch (Exception ee) {  
       
           }  
       }  
       return "failed";   
   }  
    
   /**
    * Contacts values are used only when USERNAME and TOKEN are both non-null and not "-1".
    * Otherwise both headers come from the private "userInfo" preferences, each defaulting to an
    * empty string. For example, a set USERNAME with TOKEN "-1" takes both values from preferences.
    */
   public static Header[] createCommonHeader1(){
	   Header[] headers = new Header[2];	   
	   if(Contacts.USERNAME!=null && !Contacts.USERNAME.equals("-1")
			   && Contacts.TOKEN != null && !Contacts.TOKEN.equals("-1")){
		   headers[0] = new BasicHeader("USERNAME", 
				   Contacts.USERNAME);
		   headers[1] = new BasicHeader("TOKEN", 
				   Contacts.TOKEN);  
		   
	   } else {

			sp = RrkdApplication.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);			
			headers[0] = new BasicHeader("USERNAME", 
					   sp.getString("USER_NAME", ""));
			headers[1] = new BasicHeader("TOKEN", 
					   sp.getString("TOKEN", ""));

	   }
	   
	   return headers;
   }
   
   /**
    * Has no preferences fallback: it sends the Contacts values exactly as they are, plus UDID.
    */
   public static Header[] createCommonHeader2(){
	   Header[] headers = new Header[]{
			   new BasicHeader("USERNAME", 
					   Contacts.USERNAME),
			   new BasicHeader("TOKEN", 
					   Contacts.TOKEN),
			   new BasicHeader("UDID", Contacts.UDID),	   
	   };
	   return headers;
   }
    
}
