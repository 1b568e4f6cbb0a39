package com.talvito.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Each request builds its own DefaultHttpClient, so no connections are shared between calls.
 */
public class HttpUtils {

	private static final String TAG="HttpUtils";

	/*
	 * get HttpGet object based on given Url string
	 */
	public static HttpGet getHttpGet(String url){		
		Log.i(TAG, "HttpUtil-->getHttpGet method starting");
		Log.i(TAG, "HttpUtil-->input url string is " + url);
		HttpGet request = new HttpGet(url);//create a HttpGet object, to be returned
		Log.i(TAG, "HttpUtil-->HttpGet instance:" + request);
		return request;
	}

	/*
	 * get HttpPost object based on given Url string
	 */
	public static HttpPost getHttpPost(String url){		
		Log.i(TAG, "HttpUtil-->getHttpPost method starting");
		Log.i(TAG, "HttpUtil-->input url string is " + url);
		HttpPost request = new HttpPost(url);
		return request;
	}


	/*
	 *	get HttpResponse object via the given HttpGet object
	 */
	public static HttpResponse getHttpResponse(HttpGet request) throws ClientProtocolException, IOException {		
		Log.i(TAG, "HttpUtil-->getHttpResponse method is starting!");
		//create HttpClient object
		HttpClient httpClient = new DefaultHttpClient();
		//execute a request, and return a HttpResponse objec
		HttpResponse response = httpClient.execute(request);
		Log.i(TAG, "HttpUtil-->HttpResponse instance:" + response);
		return response;
	}

	/*
	 *	get HttpResponse object via the given HttpPost object
	 */
	public static HttpResponse getHttpResponse(HttpPost request) throws ClientProtocolException, IOException {		
		Log.i(TAG, "HttpUtil-->getHttpResponse method starting");
		//create HttpClient
		HttpClient httpClient = new DefaultHttpClient();
		//execute a request, and return a HttpResponse object
		HttpResponse response = httpClient.execute(request);
		Log.i(TAG,"HttpUtil-->getHttpResponse instance:" + response);
		return response;
	}

	/*
	 * get result string via a HttpPost request to the url.
	 */
	public static String queryStringForPost(String url){
		Log.i(TAG, "HttpUtil-->queryStringForPost method starting");
		Log.i(TAG, "HttpUtil-->input url string is " + url);
		//get the HttpPost object according to url
		HttpPost request = HttpUtils.getHttpPost(url);
		StringBuilder resultStr = new StringBuilder();
		try
		{
			//send the request and wait to receive the response.
			HttpResponse response = HttpUtils.getHttpResponse(request);
			//check if server responded successfully
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				Log.i(TAG, "HttpUtil-->查询成功");
				//get the returned data from the server through HttpEntity
				resultStr.append(EntityUtils.toString(response.getEntity()));
				Log.i(TAG, "HttpUtil-->返回的结果:" + resultStr.toString());
				return resultStr.toString();
			}
		}
		catch(ClientProtocolException e)
		{
			e.printStackTrace();
			Log.i(TAG, "HttpUtil-->网络异常");
			Log.i(TAG, "HttpUtil-->查询失败");
			Log.i(TAG, e.toString());
			return resultStr.append("网络异常").toString();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.i(TAG, "HttpUtil-->网络异常");
			Log.i(TAG, "HttpUtil-->查询失败");
			Log.i(TAG, e.toString());
			return resultStr.append("网络异常").toString();
		}
		Log.i(TAG, "HttpUtil-->最终返回的结果：" + resultStr.toString());
		return resultStr.toString();
	}

	/**
	 * Same return contract as queryStringForPost(String): the body, "网络异常" or an empty string.
	 */
	public static String queryStringForGet(String url){
		Log.i(TAG,"HttpUtil-->queryStringForGet method starting");
		Log.i(TAG,"HttpUtil-->input url string is " + url);
		HttpGet httpGet = getHttpGet(url);
		StringBuilder resultSb = new StringBuilder();	
		try{
			HttpResponse response = HttpUtils.getHttpResponse(httpGet);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				Log.i(TAG,"HttpUtil-->查询成功");
				resultSb = new StringBuilder(EntityUtils.toString(response.getEntity()));
				Log.i(TAG,"HttpUtil-->返回的结果:" + resultSb.toString());
				return resultSb.toString();
			}
		}
		catch(ClientProtocolException e)
		{
			e.printStackTrace();
			Log.i(TAG,"HttpUtil-->网络异常");
			Log.i(TAG,"HttpUtil-->查询失败");
			Log.i(TAG,e.toString());
			return resultSb.append("网络异常").toString(); 
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.i(TAG,"HttpUtil-->网络异常");
			Log.i(TAG,"HttpUtil-->查询失败");
			Log.i(TAG,e.toString());
			return resultSb.append("网络异常").toString(); 
		}
		Log.i(TAG,"HttpUtil-->最终返回的结果："+resultSb.toString());
		return resultSb.toString();		
	}

	/*
	 * get result string using HttpPost
	 */
	public static String queryStringForPost(HttpPost request){
		String result = null;
		try {
			HttpResponse response = HttpUtils.getHttpResponse(request);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			result = "网络异常";
			e.printStackTrace();
		} catch (IOException e) {
			result = "网络异常";
			e.printStackTrace();
		}
		return result;
	}
}
