/*
 * Relays Volley outcomes to the listener of the request given at construction, always passing that
 * stored request instead of the one the callback received.
 */
package com.jalvaren.sdk.logic.protocol;

import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.logic.Response;

public class MyVolleyResponseListener implements VolleyRequest.OnVolleyResposneListener 
{
	private Request mRequest;
	
	public MyVolleyResponseListener(Request mRequest)
	{
		this.mRequest = mRequest;
	}
	
	@Override
	public void onSuccess(Request request, Response response)
	{
		// Nothing is reported when the stored request or its listener is null; the same check
		// guards onFailure.
		if(mRequest != null && mRequest.listener != null) mRequest.listener.onSuccess(mRequest, response);
	}

	@Override
	public void onFailure(Request request, int errorCode, String message) 
	{
		if(mRequest != null && mRequest.listener != null) mRequest.listener.onFailure(mRequest, errorCode, message);
	}
}
