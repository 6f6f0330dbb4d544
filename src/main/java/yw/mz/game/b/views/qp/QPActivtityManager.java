/*
 * Drives the full-screen ad Activity, whose lifecycle and touch events are forwarded here.
 * onCreate must run first: it fetches the shared WebView manager and gesture listener, then sets
 * the content view from the preloaded WebViews. onResume forces the orientation chosen in
 * onCreate. onUserLeaveHint and onDestroy tear down state and notify the listeners held in
 * PubBean. One shared instance keeps this state, and each getInstance call replaces its Activity.
 */
package yw.mz.game.b.views.qp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;

import java.util.List;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.PubBean;

public class QPActivtityManager {

    private String TAG ="QPActivtityManager   ";

    private static Activity mAct;
    private int  hengOrShu;
    private NetMethead mNetMethead;
    private QPWebViewManager manager;
    private  QPgestureListener qpListen;
    private static QPActivtityManager mQPActivity;
    private  List<BeanData> mAdbds;
    public static QPActivtityManager getInstance(Activity act){
        mAct = act;
        if(mQPActivity==null){
            mQPActivity = new QPActivtityManager();
        }
        return  mQPActivity;
    }
    public void onCreate(int hs){
        Debug.mPrintLog(TAG+"  onCreate");
        hengOrShu = hs;
        manager = QPWebViewManager.getInstance(mAct);
        qpListen = QPgestureListener.getInstance(mAct) ;
        mNetMethead  =  NetMethead.getInstance(mAct);
        mAct.setContentView(qpListen.show(manager.getListVebView()));
    }
    public void onUserLeaveHint(){
        // Leaving with Home marks the ad closed and fires onInterstitialClosed; an onDestroy that
        // follows fires it a second time.
        qpListen.finishRemoeData();
        PubBean.getInstance().setClose(true);
        Debug.mPrintLog(TAG+"点击了home键呢");
        if(PubBean.getInstance().getmOnListenerQP()!=null){
            PubBean.getInstance().getmOnListenerQP().onInterstitialClosed();
        }
    }
    public void onResume(){
        Debug.mPrintLog(TAG+"onResume  hs="+hengOrShu);
        // 1 表示横屏，其余为竖屏
        if(hengOrShu==1){
            if(mAct.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }else{
            if(mAct.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
    public boolean onTouchEvent(MotionEvent event){
        // Before onCreate, qpListen is null and touches go to the Activity's own handler.
        return qpListen!=null?qpListen.onTouchEvent(event):mAct.onTouchEvent(event) ;
    }

    public void onDestroy(){
        // Clearing the show flags and the manager's success flag makes the next isShowAbleQP call
        // preload again. QpShowBack.Suc is reported before the close callback.
        qpListen.remoeViewFillper();
        PubBean.getInstance().setShowAbleQP(false);
        manager.setOk(false);
        PubBean.getInstance().setShowAbleQPAdFlyhi(false);
        if(PubBean.getInstance().getQpShowBack()!=null){
            PubBean.getInstance().getQpShowBack().Suc();
        }
        if(PubBean.getInstance().getmOnListenerQP()!=null){
            PubBean.getInstance().getmOnListenerQP().onInterstitialClosed();
        }
        Debug.mPrintLog(TAG+" onDestroy()");
    }

}
