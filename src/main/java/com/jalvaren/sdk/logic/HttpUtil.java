/*
 * Sends HTTP requests described by Request objects and reports results to each request's Callback.
 * The public request() checks the URL, then senRequestToVolley appends GET data as a query string
 * and queues a VolleyRequest on a lazily built RequestQueue. RequestTask is a second path that
 * runs one request on a new thread over HttpURLConnection, using getUrlConnecttion,
 * setRequestProperty and setPostRequestData. It maps the outcome to onSuccess or to an error code
 * passed to onFailure. HTTPS connections get a socket factory whose trust manager, MytmArray,
 * passes client and server checks to the platform's default trust manager.
 */
package com.jalvaren.sdk.logic;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.Volley;
import com.jalvaren.sdk.HttpConstants;
import com.jalvaren.sdk.logic.protocol.MyVolleyResponseListener;
import com.jalvaren.sdk.logic.protocol.VolleyRequest;
import com.jalvaren.sdk.utils.LogPrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpUtil {
	public static final String TAG = "Appcoach";
	private RequestQueue requestQueue;

	/**
	 * Codes compared against Request.method; the Volley path passes the same int straight to
	 * VolleyRequest.
	 */
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
	public static final int METHOD_PUT = 2;

	/**
	 * implements callback to get http respnose
	 */
	public static interface Callback {
		/**
		 * http request success
		 * @param r
		 */
		public void onSuccess(Request r, Response p);
		
		/**
		 * http request failure
		 * @param r
		 */
		public void onFailure(Request r, int error, String msg);
	}
	
	private static HttpUtil mEngine;
	private HttpUtil(){};
	
	/**
	 * Lazy singleton; synchronized so two threads calling at once on first use still end up
	 * sharing one instance.
	 */
	public synchronized static HttpUtil getInstance() {
		if (mEngine == null) {
			mEngine = new HttpUtil();
		}
		return mEngine;
	}
	

	/**
	 * Shared by every SSLContext that trustAllHosts builds for this instance.
	 */
	TrustManager[] trustManagers = new TrustManager[] {new MytmArray()};

	/** checks the host name with the platform's default verifier */
	HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Builds a fresh TLS context on each call; if setup throws, it prints the trace and returns
	 * null, and getUrlConnecttion then leaves the connection's default socket factory in place.
	 */
	private SSLContext trustAllHosts(){
		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance( "TLS" );
			sc.init( null, trustManagers, new SecureRandom() );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sc;
	}
	/** Simple class to keep track of the NetworkThread */
	private class RequestTask {
		private Request mRequest;
		private Context context;

		protected RequestTask(Context context, Request r) {
			this.context = context;
			mRequest = r;
		}


		private void doInBackground() {
			HttpURLConnection connection = null;
			BufferedReader bufferedReader = null;
			// Outcome code: Integer.MIN_VALUE means success, 1 is the starting value (a socket
			// timeout leaves it there), 2 unknown host, 3 other I/O error, else the HTTP status.
			int errorState = 1;

			String responseBuf = null;
			try {
				String spec = mRequest.url;
				// Returning here still runs the finally block but skips the listener, so a
				// cancelled or empty request gets no callback.
				if (mRequest.cancel) {
					return;
				}

				if (TextUtils.isEmpty(spec)) {
					return;
				}
				
				
				if (mRequest.method == HttpUtil.METHOD_GET && mRequest.data != null) {
					spec += "?" + buildRequestDataMap(mRequest.data);
				} 

				if (mRequest.cancel) {
					return;
				}

				
				connection = getUrlConnecttion(context, spec);

			

				if (connection != null) {
					if (mRequest.method == HttpUtil.METHOD_POST) {
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
					} else if (mRequest.method == HttpUtil.METHOD_PUT) {
						connection.setRequestMethod("PUT");
						connection.setDoOutput(true);
					} else {
						connection.setRequestMethod("GET");
					}
					setRequestProperty(connection, mRequest.header);
					connection.connect();

					// The body is written after connect(); getResponseCode below then completes
					// the exchange.
					if (mRequest.method == HttpUtil.METHOD_POST || mRequest.method == HttpUtil.METHOD_PUT) {
						setPostRequestData(connection, mRequest.data);
					}

					int code;
					try {
						// If the second call also throws, the outer IOException handler sets
						// errorState to 3.
						code = connection.getResponseCode();
					} catch (IOException e) {
						// the first attempt may fail, ask once more
						code = connection.getResponseCode();
					}
					LogPrinter.i(HttpUtil.TAG, "response code " + code);
					
					// Only 200 and 401 have their bodies read; any other status reports just the
					// code with a null message.
					if (code == 200) {
						bufferedReader = new BufferedReader( 
								new InputStreamReader(connection.getInputStream()));
					} else if (code == 401) {
						bufferedReader = new BufferedReader( 
								new InputStreamReader(connection.getErrorStream()));
					}

					if (code == 200 || code==401) {
						String line;
						StringBuffer bufferResponse = new StringBuffer();
						// Lines are joined with no separators, and a cancel during reading stops
						// early and keeps the partial text.
						while ((line = bufferedReader.readLine()) != null && !mRequest.cancel) {
							bufferResponse.append(line);
						}
						responseBuf = bufferResponse.toString();
						
						if (code == 200) {
							LogPrinter.i(HttpUtil.TAG, "success buffer = " + responseBuf);
							// Integer.MIN_VALUE marks success
							errorState = Integer.MIN_VALUE;
						} else {
							errorState = code;
							LogPrinter.i(HttpUtil.TAG, "failure buffer = " + responseBuf);
						}
					} else {
						errorState = code;
					}
				} else {
					// A null connection counts as success, so onSuccess receives
					// parseResponse(null).
					errorState = Integer.MIN_VALUE;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
				errorState = 2;
			} catch (IOException e) {
				e.printStackTrace();
				errorState = 3;
			} finally {
					try {
						if (bufferedReader != null) {
							bufferedReader.close();
						}

						if (connection != null) {
							connection.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				
			}
			
			// Runs after finally has closed the reader and disconnected, so the callback fires on
			// the worker thread.
			if (mRequest.listener != null) {
				if (errorState != Integer.MIN_VALUE)
					mRequest.listener.onFailure(mRequest, errorState, responseBuf);
				else
					mRequest.listener.onSuccess(mRequest, mRequest.parseResponse(responseBuf));
			}
		}
		

		/**
		 * Each call starts a new thread; there is no pooling and no limit on concurrent tasks.
		 */
		protected void execute() {
			new Thread(new Runnable() {
				public void run() {
					doInBackground();
				}
			}).start();
		}
	}
	
	/**
	 * Returns null for an empty spec; a malformed URL throws MalformedURLException, an IOException
	 * subclass.
	 */
	public HttpURLConnection getUrlConnecttion(Context cxt,String spec) throws IOException {
		if (TextUtils.isEmpty(spec)) {
			return null;
		}
		
		URL url = new URL(spec);
		HttpURLConnection connection;
			
		if(url.getProtocol().toLowerCase().equals("https")){   
			connection = (HttpsURLConnection) url.openConnection();
			SSLContext sc = trustAllHosts();
			if (sc != null) {
				SSLSocketFactory ssf = sc.getSocketFactory();

				((HttpsURLConnection)connection).setSSLSocketFactory(ssf);
				((HttpsURLConnection)connection).setHostnameVerifier(DO_NOT_VERIFY);
			}
		}else{   
			connection = (HttpURLConnection) url.openConnection();  
		}   
		// 30 000 ms apply separately to connecting and to each read.
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);

		connection.setDoInput(true);

		return connection;
	}
	
	/**
	 * A null request gets no callback, since there is no listener to call; an empty URL reports
	 * ERROR_ILLEGAL_URL.
	 */
	public void request(Context context, Request r) {
		if (r == null || TextUtils.isEmpty(r.url)) {
			LogPrinter.e(TAG, "request url is empty");
			if (r != null && r.listener != null) {
				r.listener.onFailure(r, HttpConstants.ERROR_ILLEGAL_URL, null);
			}
			return;
		}
		
		senRequestToVolley(context,r);

	}
	
	/**
	 * send request by volley
	 * @param context
	 * @param r
	 */
	private void senRequestToVolley(Context context, Request r) {
		String url = r.url;
		if (r.cancel || TextUtils.isEmpty(url)) {
			return;
		}
		
		if (r.method == HttpUtil.METHOD_GET && r.data != null) {
			url += "?" + buildRequestDataMap(r.data);
		} 
		
		if (r.cancel) {
			return;
		}
		
		
		// The method string is used only for logging; an unknown code leaves it empty.
		String method = "";
		switch (r.method) {
		case HttpUtil.METHOD_GET:
			method = "GET";
			break;
		case HttpUtil.METHOD_POST:
			method = "POST";
			break;
		case HttpUtil.METHOD_PUT:
			method = "PUT";
			break;
		}
		LogPrinter.i("seantest", "method = " + method + "\nvolley request url = " + url);
		// MyVolleyResponseListener wraps r, so Volley's result comes back to r's listener.
		VolleyRequest volleyRequest = new VolleyRequest(r.method,url,r,new MyVolleyResponseListener(r),null);
		volleyRequest.setRetryPolicy(new DefaultRetryPolicy());
		getRequestQueue(context).add(volleyRequest);
	}
	
	/**
	 * The queue is created once from the application context, yet every call also starts it and
	 * enqueues a ClearCacheRequest for the "volley" cache directory.
	 */
	private RequestQueue getRequestQueue(Context cxt) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(cxt.getApplicationContext());
		}
		
		File cacheDir = new File(cxt.getApplicationContext().getCacheDir(), "volley");
		DiskBasedCache cache = new DiskBasedCache(cacheDir);
		requestQueue.start(); 
		requestQueue.add(new ClearCacheRequest(cache, null)); 
		
		return requestQueue;
	}
	
	/**
	 * set url connection properties
	 * @param conn
	 * @param properties
	 */
	private void setRequestProperty(URLConnection conn, Map<String,String> properties) {
		if (conn == null || properties == null) {
			return;
		}
		
		// Each entry becomes one header; setRequestProperty replaces any earlier value for the
		// same key.
		for (String key : properties.keySet()) {
			String value = properties.get(key);
			conn.setRequestProperty(key, value);
		}
	}
	
	/**
	 * set post request params
	 * @param c
	 * @param param
	 * @throws IOException
	 */
	private void setPostRequestData(HttpURLConnection c,ArrayList<String> param) throws IOException {
		if (param == null) {
			return;
		}
		
		// Same "&"-joined text as the GET query; an empty list yields "" and nothing is written.
		String data = buildRequestDataMap(param);
		LogPrinter.i(TAG, "write post data: " + data);
		if (TextUtils.isEmpty(data)) {
			return;
		}
		
		OutputStream os = c.getOutputStream();
		// getBytes() encodes with the platform default charset.
		os.write(data.getBytes());
		os.flush();
		os.close();
	}
	
	/**
	 * Entries are joined as given with no URL encoding, so callers must pass ready "key=value"
	 * strings.
	 */
	private String buildRequestDataMap(ArrayList<String> param) {
		StringBuffer buffer = new StringBuffer();
		for (String s : param) {
			buffer.append(s).append("&");
		}
		
		String ret = buffer.toString();
		// Drops the trailing separator: "a=1&b=2&" becomes "a=1&b=2".
		if (ret.endsWith("&")) {
			ret = ret.substring(0, ret.lastIndexOf("&"));
		}
		return ret;
	}
	
	/** checks certificates with the platform's default trust manager */
	class MytmArray implements X509TrustManager{

		/**
		 * Looked up on every check; init with a null KeyStore selects the system default trust
		 * store, the first X509TrustManager found is returned, and security errors are rethrown as
		 * CertificateException.
		 */
		private X509TrustManager platformTrustManager() throws CertificateException {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						return (X509TrustManager) manager;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			throw new CertificateException("no default X509TrustManager");
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			platformTrustManager().checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			platformTrustManager().checkServerTrusted(chain, authType);
		}

		/**
		 * Returns an empty array rather than the delegate's issuer list.
		 */
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
