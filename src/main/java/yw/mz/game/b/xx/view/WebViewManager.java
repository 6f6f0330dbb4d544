/*
 * Preloads one web view per ad entry and keeps the ones that loaded. yjzVebView resets the
 * counters and lists, then starts every load. Each web view's callback counts one response, and
 * when the count reaches the list size the views are split into succeeded and failed. That step
 * sets the shared success flag and calls the caller's callback once. getListVebView hands out the
 * succeeded list only while the flag is set. The counters and flag are static, and each yjzVebView
 * call resets them.
 */
package yw.mz.game.b.xx.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.MoreThanNmuTools;
import yw.mz.game.b.util.PubBean;

public class WebViewManager {

	List<YjzWebView> listVebView;
	List<YjzWebView> listVebViewSuc;
	private static WebViewManager mCPWebViewManager;
	private static String TAG = "WebViewManager   ";
	private static int responseCount;
	private static int error;
	private static boolean loadSuccess;
	private Context context;

	public WebViewManager(Context con) {
		context = con;
		listVebView = new ArrayList<YjzWebView>();
		listVebViewSuc = new ArrayList<YjzWebView>();
	}

	/**
	 * The context is used only when the instance is first created; contexts passed in later calls
	 * are ignored.
	 */
	public static WebViewManager getInstance(Context con) {
		if (mCPWebViewManager == null)
			mCPWebViewManager = new WebViewManager(con);
		return mCPWebViewManager;
	}

	public boolean isPOk() {
			return loadSuccess;
	}

	public void setOk(boolean b) {
		loadSuccess = b;
	}

	/**
	 * Returns null while the success flag is false, so callers must handle null.
	 */
	public List<YjzWebView> getListVebView() {
		List<YjzWebView> t_se = null;
		if (!loadSuccess) {
			Debug.zPrintLog(TAG+ "WebView还没有完全预加载成功");
		} else {
			t_se = listVebViewSuc;
		}

		return t_se;
	}

	public void yjzVebView(final List<BeanData> list, final YjzWebView.BCresult bCresult) {
		Debug.zPrintLog(TAG+ "开始预加载的WebView个数是=" + list.size());
		PubBean.getInstance().setYJZing(true);
		// The counters, flag and both lists are reset so results from an earlier round do not
		// carry over.
		responseCount = 0;
		error = 0;
		loadSuccess = false;
		listVebView.clear();
		listVebViewSuc.clear();

		for (int i = 0; i < list.size(); i++) {
			list.get(i).setGameState(PubBean.gamesState);
			final YjzWebView yjzWeb = YjzWebView.getInstance(context);
			listVebView.add(yjzWeb);
			yjzWeb.yjzView(list.get(i), new YjzWebView.BCresult() {
				@Override
				public void backResult() {
					responseCount++;
					Debug.zPrintLog(TAG+ "插屏多个WebView 预加载 响应数=" + responseCount+"  失败数="+error+" 预加载的总数="+list.size());
					// With 3 ads, the third response triggers the evaluation. An empty list starts
					// no loads, so bCresult is never called.
					if (responseCount == list.size()) {

						Debug.zPrintLog(TAG+ "加载成功的广告条数是="
								+ listVebView.size() + " 参与预加载的广告条数是="
								+ list.size());
						int listLenth = listVebView.size();
						for (int i = 0; i < listLenth; i++) {
							if (!listVebView.get(i).isPOk()) {
								error++;
							} else {
								listVebViewSuc.add(listVebView.get(i));
							}
						}
						// Example: 3 views with 2 failures gives 2 < 3, so the round succeeds with
						// 1 view. If all 3 fail, 3 is not less than 3 and the round fails.
						if (error < listVebView.size())
						{
							loadSuccess = true;
						}
						else {
							MoreThanNmuTools.getInstance().isMoreThanCi(MoreThanNmuTools.CP_WEBVIEW_LOAD_FAIL,true);
							loadSuccess = false;
							closeAllLoad();
						}
						// The preloading flag is cleared before the callback, so code run from the
						// callback already sees preloading as over.
						PubBean.getInstance().setYJZing(false);
						bCresult.backResult();
					}
				}
			});
		}
	}
	
	/**
	 * 关闭所有的预加载中的页面
	 */
	private void closeAllLoad() {
		// Stops loading in each view returned by getListVebView, then empties both lists.
		if (getListVebView() != null) {
			for (int i = 0; i < getListVebView().size(); i++) {
				getListVebView().get(i).topLoading();
			}
			listVebView.clear();
			getListVebView().clear();
		}
		
	}

	public interface IViewBack {
		void dismiss(final boolean is);
	}
}
