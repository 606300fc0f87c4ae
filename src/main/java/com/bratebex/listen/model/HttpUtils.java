/*
 * Sends DELETE, PATCH and POST requests through the shared OkHttp client from Feed and reports
 * results to one optional listener. Each public method checks the URL, builds a request with
 * headers and body, and hands it to sendRequest, which enqueues it and returns at once. The
 * listener gets onSuccess with the parsed JSON body, or onFailure with the HTTP status, -1 for a
 * failed call or -2 for an error while handling the response.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import app.advert.Feed;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
	
	// --------------------- Constants ---------------------
	
	private static final String CONTENT_TYPE = "application/json";

	private static final String TAG = HttpUtils.class.getSimpleName();
	
	// --------------------- Instance variables ---------------------

	private ResponseListener responseListener;
	
	// ---------------------- Implementation ---------------------
	
	private static final MediaType FORM = MediaType.parse("application/json");
	
	public HttpUtils() {
		
		responseListener = null;
	}
	
	/**
	 * Make a DELETE call.
	 * 
	 * @param url The URL to call
	 * 
	 */
	public void delete(String url) {
		
		// A null URL is ignored with no callback; unlike the other methods there is no http prefix
		// check here.
		if (url == null)
			return;
		
		Request.Builder request = new Request.Builder();
		request.url(url);
		
		ListenMainApplication app = (ListenMainApplication) MainApplication.instance;

		// The Authorization value is taken from the application at the time each request is built.
		request.addHeader("Authorization", app.getXAuthorization());

		// DELETE is sent with an empty body.
		request.method("DELETE", Util.EMPTY_REQUEST);
		
		sendRequest(request.build());
	}

	/**
	 * Make a PATCH call.
	 *
	 * @param url The URL to call
	 *
	 */
	public void patch(String url) {

		// The prefix check also admits https; any other URL returns silently with no callback.
		if (url == null || !url.startsWith("http"))
			return;

		// PATCH carries no content, only the headers.
		RequestBody body = RequestBody.create(new byte[]{}, null);
		Request.Builder request = new Request.Builder();
		request.url(url);

		request.addHeader("Content-Type", CONTENT_TYPE);

		ListenMainApplication app = (ListenMainApplication) MainApplication.instance;

		request.addHeader("Authorization", app.getXAuthorization());

		request.patch(body);

		sendRequest(request.build());
	}

	/**
	 * Make a POST call.
	 *  
	 * @param url The URL to call
	 * @param postData The data POST parameters
	 * 
	 */
	public void post(String url, String postData) {
		
		if (url == null || !url.startsWith("http"))
			return;
		
		RequestBody body ;
		
		// A null postData becomes an empty body with no media type.
		if (postData != null) {
			
			body = RequestBody.create(postData, FORM);
			
		} else {

			body = RequestBody.create(new byte[]{}, null);
		}
		
		Request.Builder request = new Request.Builder();
		request.url(url);

		request.addHeader("Content-Type", CONTENT_TYPE);

		ListenMainApplication app = (ListenMainApplication) MainApplication.instance;

		request.addHeader("Authorization", app.getXAuthorization());

		request.post(body);

		sendRequest(request.build());
	}

	/**
	 * Make a POST call.
	 *
	 * @param url The URL to call
	 *
	 */
	public void post(String url) {

		// This POST adds neither a Content-Type nor an Authorization header.
		if (url == null || !url.startsWith("http"))
			return;

		RequestBody body = RequestBody.create(new byte[]{}, null);
		Request.Builder request = new Request.Builder();
		request.url(url);
		request.post(body);

		sendRequest(request.build());
	}

	private void sendRequest(Request request) {
		
		// Enqueue the request
		Call call = Feed.getOkHttpClient().newCall(request);
		// Callbacks run on an OkHttp worker thread, not the caller's thread, so listeners must
		// move any UI work back themselves.
		call.enqueue(new Callback() {
            @Override 
            public void onFailure(  Call call, IOException e) {
            	
        		String tag = TAG;
        		String msg = e.getMessage();
        		        		
       			if (responseListener != null)
       				responseListener.onFailure(request.url().toString(), request.method(), -1);
            }
            
            @Override 
            public void onResponse( Call call, Response response) {
            	
        		String tag = TAG;
        		
            	try {
            		
    				if (response.isSuccessful()) {
    					
    					String tag2 = TAG;
    					response.toString();
    					
    					String data = response.body().string();
    					
    					if (responseListener != null) {

    						try {

								// A body that is not a JSON object, such as an empty string, still
								// counts as success and is reported with an empty JSONObject.
								responseListener.onSuccess(request.url().toString(), new JSONObject(data));

							} catch (JSONException e) {

    							responseListener.onSuccess(request.url().toString(), new JSONObject());
							}
    					}
    				
    				} else {
            			
                		String tag2 = TAG;
            			response.toString();
                		
           				// Non-2xx responses pass their status code, for example 404.
           				if (responseListener != null)
           					responseListener.onFailure(request.url().toString(), request.method(), response.code());
    				}
            		
            	} catch (Exception e) {
            		
            		String tag2 = TAG;
            		String msg = e.getMessage();
            		e.printStackTrace();
            		
               		// Any exception here, including one thrown by the listener's onSuccess, is
               		// reported as -2.
               		if (responseListener != null)
               			responseListener.onFailure(request.url().toString(), request.method(), -2);
            	}
            }
		});
	}
	
	/**
	 * Set the callback listener. 
	 * 
	 * @param listener The listener to be called.
	 */
	public void setResponseListener(ResponseListener listener) {
		
		// The field is read when each callback fires, so changing it also redirects requests
		// already in flight.
		this.responseListener = listener;
	}

	// ---------------------------------- Inner classes ---------------------------------- 
	
	public interface ResponseListener {
		/**
		 * Called with the request URL and the parsed response body.
		 */
		public void onSuccess(String url, JSONObject response);
		/**
		 * responseCode is an HTTP status, or -1 or -2 as set in sendRequest.
		 */
		public void onFailure(String url, 	String method, int responseCode);
	}

}
