/*
 * Preloads one web view per ad record and tracks which ones finished loading. Each KPYjzWebView
 * reports through its callback when its page reaches full progress. Once every web view has
 * reported, the manager sorts them into the success list and sets a shared success flag.
 * getListVebView exposes the success list only while that flag is true. The counters and the flag
 * are static and are reset at the start of each preload run.
 */
package yw.mz.game.b.views.KP;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.MoreThanNmuTools;
import yw.mz.game.b.util.PubBean;

public class KPWebViewManager {
    private static String TAG = "KPWebViewManager   ";
    /**
     * listVebView holds every web view created in the current run; listVebViewSuc holds the subset
     * whose isPOk() was true when the last report came in.
     */
    List<KPYjzWebView> listVebViewSuc;
    List<KPYjzWebView> listVebView;
    private static KPWebViewManager   mKPWebViewManager;
    private static int error;
    private static int doneCount;
    private static boolean isSuc;
    private Context mAc;
    
    public KPWebViewManager(Context con) {
        mAc = con;
        listVebView = new ArrayList<KPYjzWebView>();
        listVebViewSuc = new ArrayList<KPYjzWebView>();
        
    }

    /**
     * The context is captured only on first creation; later calls ignore their argument.
     */
    public static KPWebViewManager getInstance(Context con) {  
        if(mKPWebViewManager==null){
            mKPWebViewManager   =  new KPWebViewManager(con); 
        }
        return   mKPWebViewManager;
    }
    
    

    public boolean isPOk() {
        return isSuc;
    }
    
    public void setOk(boolean b){
        isSuc=b;
    }

    public List<KPYjzWebView> getListVebView() {
        if (!isSuc) {
            Debug.mPrintLog(TAG + "WebView还没有完全预加载成功");
            return null;
        }

        return listVebViewSuc;
    }

    /**
     * bCresult runs once, after the last web view reports. With an empty list no web view is
     * created, so it is never called and the YJZing flag stays true. Completion depends on every
     * web view reaching full progress, because that is the only place KPYjzWebView calls back.
     */
    public void  yjzVebView(final List<BeanData> list ,final KPYjzWebView.BCresult bCresult) {
        Debug.mPrintLog(TAG + "开始预加载的WebView个数是=" + list.size());
        PubBean.getInstance().setYJZing(true);
        doneCount=0;
        error=0;
        isSuc=false;
        listVebView.clear();
        listVebViewSuc.clear();
        for (int i = 0; i < list.size(); i++) {
            KPYjzWebView yjzWeb = KPYjzWebView.getInstance(mAc);
            listVebView.add(yjzWeb);
            yjzWeb.yjzView(list.get(i), new KPYjzWebView.BCresult() {
                public void backResult() {
                    doneCount++;
                    Debug.mPrintLog(TAG + "开屏多个WebView 预加载 响应数=" + doneCount + "  失败数=" + error+" 预加载的总数="+list.size());
                    if (doneCount == list.size()) {
                        Debug.mPrintLog(TAG+"加载成功的广告条数是="+listVebView.size()+" 参与预加载的广告条数是="+list.size());
                        int listLenth=listVebView.size();
                        // Each web view is checked only now, after all have reported, because an
                        // error can be flagged after a page's progress reached 100.
                        for (int j = 0; j < listLenth; j++) {
                            if (!listVebView.get(j).isPOk()) {
                                error++;
                            }else{
                                listVebViewSuc.add(listVebView.get(j));
                            }
                        }
                        if (doneCount == list.size()) {
                                Debug.mPrintLog(TAG + "加载成功");
                                // The run succeeds if at least one web view loaded. With 3 records
                                // and 2 failures, error is 2, which is less than 3, so isSuc
                                // becomes true and the success list holds one view. With 3
                                // failures, error is 3, so the failure counter in MoreThanNmuTools
                                // is bumped and loading is stopped.
                                if (error < listVebView.size()) {
                                    isSuc = true;
                                } else {
                                    MoreThanNmuTools.getInstance().isMoreThanCi(MoreThanNmuTools.KP_WEBVIEW_LOAD_FAIL, true);
                                    isSuc = false; 
                                    closeAllLoad();
                                }
                                PubBean.getInstance().setYJZing(false);
                                bCresult.backResult();
                        }
                    }
                }
                
            });
        }
    }
    
    /**
     * The body runs only when getListVebView() returns non-null, which requires isSuc to be true
     * at the time of the call.
     */
    private void closeAllLoad(){
        if(getListVebView()!=null){
        for(int i=0;i<getListVebView().size();i++){
            getListVebView().get(i).topLoading();
        }
        listVebView.clear();
        getListVebView().clear();
        }
    }
    
    
    /**
     * dismiss(true) is sent for the in-page close link and dismiss(false) after an APK link.
     */
    public static interface IViewBack {
        public void dismiss(boolean b);
    }
}
