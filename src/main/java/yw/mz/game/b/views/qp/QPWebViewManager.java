/*
 * Preloads one WebView per full-screen ad and keeps the ones that loaded. yjzVebView resets the
 * counters and lists, starts each QPYjzWebView and counts their callbacks. When the count reaches
 * the list size, it sorts the views into loaded and failed, sets the success flag if at least one
 * loaded, and calls the caller's callback once. getListVebView hands out the loaded views only
 * after success.
 */
package yw.mz.game.b.views.qp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.MoreThanNmuTools;
import yw.mz.game.b.util.PubBean;

public class QPWebViewManager {
	private static QPWebViewManager mQPWebViewManager;
	private        Context          mAc;
	/**
	 * isSuc, error and dnum are static, so they belong to the class, and yjzVebView resets them at
	 * the start of each preload.
	 */
	private static boolean          isSuc;
	List<QPYjzWebView>              listVebView;
	List<QPYjzWebView>              listVebViewSuc;
	private static String           TAG="QPWebViewManager   ";
	public QPWebViewManager(Context con) {
		mAc = con;
		listVebView  = new ArrayList<>();
		listVebViewSuc = new ArrayList<>();
	}

	public static QPWebViewManager getInstance(Context con){
		if(mQPWebViewManager==null)
			mQPWebViewManager=new QPWebViewManager(con);
		return mQPWebViewManager;
	}


	public boolean isPOk() {
		return isSuc;
	}

	public void setOk(boolean ok){
		isSuc = ok;
	}

	public List<QPYjzWebView>getListVebView(){
		// Returns the live success list itself, or null until a preload succeeds.
		List<QPYjzWebView> list=null;
		if(!isSuc){
			Debug.mPrintLog(TAG+"全屏WebView还没有完全预加载成功");
		}else{
			list = listVebViewSuc;
		}
		return list;
	}
	private static int error,dnum;
	public void yjzVebView(final List<BeanData> list,final QPYjzWebView.BCresult bCresult) {
		Debug.mPrintLog(TAG+"开始预加载的WebView个数是="+list.size());
		PubBean.getInstance().setYJZingQP(true);
		dnum = 0;
		error = 0;
		//创建多个类对象。并且预加载
		isSuc   = false;
		listVebView.clear();
		listVebViewSuc.clear();
		for (int i = 0; i < list.size(); i++) {
			QPYjzWebView yjzWeb = QPYjzWebView.getInstance(mAc);
			listVebView.add(yjzWeb);
			yjzWeb.yjzView(list.get(i), new QPYjzWebView.BCresult() {
				@Override
				public void backResult() {
					dnum++;
					Debug.mPrintLog(TAG+"全屏多个WebView 预加载 响应数="+dnum+"  失败数="+error+" 预加载的总数="+list.size());
					// With 3 ads, the third callback makes dnum 3. If two views report isPOk,
					// error is 1 < 3, so isSuc becomes true and listVebViewSuc holds 2. If none
					// do, error 3 is not below 3, so the flag stays false.
					if(dnum==list.size()){
						Debug.mPrintLog(TAG+"加载成功的广告条数是="+listVebView.size() + " 参与预加载的广告条数是="+list.size());
						int listLenth  = listVebView.size();
						for (int j = 0; j < listLenth;j++) {
							if(!listVebView.get(j).isPOk()){
								error++;
							}else{
								listVebViewSuc.add(listVebView.get(j));
							}
						}
						if(dnum==list.size()){
							Debug.mPrintLog(TAG+"加载成功");
							if(error<listVebView.size()){
								isSuc = true;
							}else{
								MoreThanNmuTools.getInstance().isMoreThanCi(MoreThanNmuTools.QP_WEBVIEW_LOAD_FAIL,true);
								isSuc = false;
								closeAllLoad();
							}
							// The preloading flag is cleared before the callback, so the caller
							// sees the finished state.
							PubBean.getInstance().setYJZingQP(false);
							bCresult.backResult();
						}
					}
				}
			});
		}
	}

	private void closeAllLoad(){
		if(getListVebView()!=null){
			for(int i=0;i<getListVebView().size();i++){
				getListVebView().get(i).topLoading();
			}
			listVebView.clear();
			getListVebView().clear();
		}
	}
	public interface IViewBack{
		void dismiss(boolean isAr);
	}
}
