/*
 * Runs an SDK request through Volley as a string request and reports the outcome through
 * OnVolleyResposneListener, not through Volley's delivery path. Headers and the form body come
 * from the wrapped SDK request. HTTP results reach the listener from parseNetworkResponse: status
 * 200 goes to onSuccess with the SDK request's parsed response, and any other status goes to
 * onFailure with that status and the body text. Volley errors arrive through deliverError with
 * code 0 and a null message.
 */
package com.jalvaren.sdk.logic.protocol;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalvaren.sdk.utils.LogPrinter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class VolleyRequest extends Request<String>
{
	private OnVolleyResposneListener mListener;
	private com.jalvaren.sdk.logic.Request mAdRequest;
	private String mUrl;
	
	public VolleyRequest(int method, String url, com.jalvaren.sdk.logic.Request AdRequest, 
			OnVolleyResposneListener listener, Response.ErrorListener errorListener) 
	{
		super(method, url, errorListener);
		mListener = listener;
		mAdRequest = AdRequest;
		mUrl = url;
	}

	/**
	 * Left empty so the parsed string is not delivered a second time, because the listener was
	 * already called during parsing.
	 */
	@Override
	protected void deliverResponse(String response)
	{
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response)
	{		
		if(response != null) LogPrinter.i("seantest", "response code : " + response.statusCode + "  response data = " + new String(response.data));
		
		if(response == null || response.data == null)
		{
			return null;
		}
		else
		{
			// Any status other than 200, such as 201, is reported as a failure carrying the raw
			// body text.
			if (mListener != null && response.statusCode == 200) 
			{
				mListener.onSuccess(mAdRequest, mAdRequest.parseResponse(new String(response.data)));
			}
			else if (mListener != null) 
			{
				mListener.onFailure(mAdRequest, response.statusCode, new String(response.data));
			}
			return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
		}
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError 
	{
		if(mAdRequest != null && mAdRequest.header != null)
		{
			return mAdRequest.header;
		}
		else return super.getHeaders();
	}

	@Override
	public byte[] getBody() throws AuthFailureError 
	{
		// Only POST and PUT send the joined data. For other methods, or when there is no data,
		// Volley's default body is used.
		if(mAdRequest != null && mAdRequest.data != null && 
			(mAdRequest.method == Method.POST || mAdRequest.method == Method.PUT))
		{
			LogPrinter.i("seantest", "getBody : " + buildRequestDataMap(mAdRequest.data));
			return buildRequestDataMap(mAdRequest.data).getBytes();
		}
		else return super.getBody();
	}

	// Joins the entries with '&', without a trailing separator
	private String buildRequestDataMap(ArrayList<String> data)
	{
		StringBuffer sb = new StringBuffer();
		Iterator<String> iterator = data.iterator();
		while(iterator.hasNext())
		{
			String entry = iterator.next();
			sb.append(entry).append("&");
		}
		String result = sb.toString();
		// For [a=1, b=2] the loop builds "a=1&b=2&", and this line strips the last '&' to give
		// "a=1&b=2". An empty list yields an empty string.
		if(result.endsWith("&")) result = result.substring(0, result.lastIndexOf("&"));
			
		return result;
	}
	
	@Override
	public void deliverError(VolleyError error) 
	{
		super.deliverError(error);
		// Code 0 with a null message separates transport errors from the HTTP statuses that
		// parseNetworkResponse reports.
		if(mListener != null) mListener.onFailure(mAdRequest, 0, null);
	}
	
	public interface OnVolleyResposneListener
	{
		public void onSuccess(com.jalvaren.sdk.logic.Request request, com.jalvaren.sdk.logic.Response response);
		public void onFailure(com.jalvaren.sdk.logic.Request request, int errorCode, String message);
	}
}
