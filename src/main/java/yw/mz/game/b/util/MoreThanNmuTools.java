/*
 * Keeps process-wide failure counts per key in a static map, keyed by the string constants below,
 * and reports through isMoreThanCi when a key has failed three times in a row. Both methods are
 * synchronized, so counting from different threads does not interleave.
 */
package yw.mz.game.b.util;

import java.util.HashMap;
import java.util.Map;

import yw.mz.game.b.log.Debug;

public class MoreThanNmuTools {
	
	
	private static MoreThanNmuTools mMoreThanNmuTools=null;
	/**
	 * The constructor is private, so an instance comes only from getInstance, which also creates
	 * this map before isMoreThanCi can use it.
	 */
	public static Map<Object,Integer> map = null;
	private static String TAG = "MoreThanNmuTools   ";


	public static String VIDO_WEBVIEW = "VIDO_WEBVIEW";

	public static String NEW_ACTIVE = "NEW_ACTIVE";

	public static String GGXF_LIST = "GGXF_LIST";//广告下发页面

	public static String SFSDKA_GGLXXX = "SFSDKA_GGLXXX";

	public static String THRESDK_LOAD_ERROR = "THRESDK_LOAD_ERROR";

	public static String NOFIND_SERVERS_RESPONSE_TIMEOUT= "NOFIND_SERVERS_RESPONSE_TIMEOUT";//找不到服务器或者连接服务器超时

	public static String KP_LOAD_FAIL = "KP_LOAD_FAIL";//开屏加载失败记录

	public static String ICOM_WEBVIEW_LOAD_FAIL = "ICOM_WEBVIEW_LOAD_FAIL";//ICOM链接加载失败

	public static String CP_WEBVIEW_LOAD_FAIL = "CP_WEBVIEW_LOAD_FAIL";//插屏页面加载错误

	public static String QP_WEBVIEW_LOAD_FAIL = "QP_WEBVIEW_LOAD_FAIL";//全屏页面加载错误

	public static String KP_WEBVIEW_LOAD_FAIL = "KP_WEBVIEW_LOAD_FAIL";//开屏页面加载失败

	public static String QP_THREE_SDK_LOAD_FAILL= "QP_THREE_SDK_LOAD_FAILL"; //第三方SDK全屏加载失败
	public static String CP_THREE_SDK_LOAD_FAILL= "CP_THREE_SDK_LOAD_FAILL"; //第三方SDK插屏加载失败
	

	
	private MoreThanNmuTools (){
		
	}
	
	public static synchronized MoreThanNmuTools getInstance(){
		if(mMoreThanNmuTools==null)
			mMoreThanNmuTools =new MoreThanNmuTools();
		if(map==null)
			map=new HashMap<>();
		return mMoreThanNmuTools;
	}




	/**
	 * 判断当前是否请求是否大于几次
	 * */
	public synchronized boolean isMoreThanCi(Object erreType,boolean is){
		// Trace for one key: calls one to three return false and leave the count at 1, 2, 3; the
		// fourth sees 3, resets it to 0 and returns true. With is true the count is zeroed first,
		// so the call returns false and leaves 1.
		boolean is_more_than=true;

		Debug.mPrintLog(TAG+erreType+"访问次数="+map.get(erreType));

		if(is){
			map.put(erreType,0);
		}
		if(map.get(erreType)!=null){
			if(map.get(erreType)>=3)
				is_more_than=true;
			else
				is_more_than=false;
		}else{
			is_more_than=false;
		}
		if(is_more_than){
			map.put(erreType, 0);
		}else{

			if(map.get(erreType)==null)
				map.put(erreType, 1);
			else
				map.put(erreType, map.get(erreType)+1);

			is_more_than=false;

		}


		return is_more_than;
	}
	
}
