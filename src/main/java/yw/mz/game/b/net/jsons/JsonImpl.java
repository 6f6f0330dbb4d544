package yw.mz.game.b.net.jsons;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import yw.mz.game.b.log.Debug;

/**
 * 组装上传给服务器的json
 */
public class JsonImpl {

	private static String TAG = "JsonImpl   ";
	private static JsonImpl jsonImpl;

	public static JsonImpl getInstance(Context context) {
		if (jsonImpl == null) {
			jsonImpl = new JsonImpl();
		}
		return jsonImpl;
	}

	/**
	 * The map as a JSON object; with a non-empty key the object is put under that key, e.g.
	 * {"numId":1} or {"key":{"numId":1}}.
	 */
	public String ObjectToJson(Map<String, Object> map, String key) {
		JSONObject json = new JSONObject(map);
		if (key != null && !"".equals(key)) {
			try {
				json = new JSONObject().put(key, json);
			} catch (JSONException e) {
				Debug.mPrintLog(TAG + "json异常" + e.toString());
			}
		}
		return json.toString();
	}
}
