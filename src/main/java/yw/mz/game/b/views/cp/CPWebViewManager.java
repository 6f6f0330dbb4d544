/*
 * Preloads a batch of interstitial web views in parallel and decides, once every one has answered,
 * whether the batch succeeded. yjzVebView resets the counters and lists and starts one
 * CPYjzWebView per ad. On the last callback it copies the views that loaded into the success list,
 * which getListVebView hands out only while the success flag is set. The flag and counters are
 * static, so the single instance shares them.
 */
package yw.mz.game.b.views.cp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.MoreThanNmuTools;
import yw.mz.game.b.util.PubBean;

public class CPWebViewManager {
	private static String TAG = "WebViewManager   ";
	private static boolean isSuc;//标识插屏多个webview预加载是否成功
	private static int responseCount;// 加载的出来的Response的数量
	private static int error;// 失败的数量

	List<CPYjzWebView> listVebView;
	List<CPYjzWebView> listVebViewSuc;
	
	private static  CPWebViewManager mCPWebViewManager;
	private Context mAc;

	public CPWebViewManager(Context con) {
		mAc = con;
		listVebView = new ArrayList<CPYjzWebView>();
		listVebViewSuc =  new ArrayList<CPYjzWebView>();
	}

	/**
	 * The context passed on the first call is kept; arguments on later calls are ignored.
	 */
	public static CPWebViewManager getInstance(Context con) {
		if (mCPWebViewManager == null) {
			mCPWebViewManager = new CPWebViewManager(con);
		}
		return mCPWebViewManager;
	}


	public boolean isPOk() {
		return isSuc;
	}
	
	public void setOk(boolean b){
		isSuc = b;
	}
	
	public List<CPYjzWebView> getListVebView(){
		List<CPYjzWebView> list = null;
		if (!isSuc) {
			Debug.mPrintLog(TAG + "WebView还没有完全预加载成功");
		}else{
			list = listVebViewSuc;
		}
		return list;
	}

	public void yjzVebView(final List<BeanData> list, final CPYjzWebView.BCresult bCresult) {
		Debug.mPrintLog(TAG + "开始预加载的WebView个数是=" + list.size());
		PubBean.getInstance().setYJZingCP(true);
		// Counters, flag and both lists are reset before starting, so a new preload discards the
		// previous batch.
		responseCount = 0;
		error = 0;
		isSuc = false;
		listVebView.clear();
		listVebViewSuc.clear();

		for (int i = 0; i < list.size(); i++) {
			CPYjzWebView yjzWeb = CPYjzWebView.getInstance(mAc);
			listVebView.add(yjzWeb);
			yjzWeb.yjzView(list.get(i),
					new CPYjzWebView.BCresult() {
						@Override
						public void backResult() {
							responseCount++;
							Debug.mPrintLog(TAG + "插屏多个WebView 预加载 响应数="
									+ responseCount + "  失败数=" + error + " 预加载的总数="
									+ list.size());
							// Each view calls back at most once, when its progress first reaches
							// 100, so the batch completes only when every view has reached that
							// point.
							if (responseCount == list.size()) {
								Debug.mPrintLog(TAG + "加载成功的广告条数是="+listVebView.size()+" 参与预加载的广告条数是="+list.size());
								int listLenth = listVebView.size();
								for(int j = 0; j < listLenth; j++){
									if (!listVebView.get(j).isPOk()) {
										error++;
									}else{
										listVebViewSuc.add(listVebView.get(j));
									}
								}
								
								// One good view is enough: with 3 ads and 2 failures, error is 2,
								// which is below 3, so the batch counts as loaded.
								if(error < listVebView.size()){
									isSuc = true;
								}else{
									MoreThanNmuTools.getInstance().isMoreThanCi(MoreThanNmuTools.CP_WEBVIEW_LOAD_FAIL, true);
									isSuc = false;
									closeAllLoad();
								}
								PubBean.getInstance().setYJZingCP(false);
								bCresult.backResult();
							}
						}
					});
		}
	} 
		
		private void closeAllLoad(){
			if(getListVebView() != null){
				for (int i = 0; i < getListVebView().size(); i++) {
					getListVebView().get(i).topLoading();
				}
				listVebView.clear();
				getListVebView().clear();
			}
		}
	
	public interface IViewBack {
		void dismiss(boolean closeClicked);
	}
}
