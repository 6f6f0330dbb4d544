/*
 * Shows a preloaded splash ad inside a host activity that forwards its lifecycle calls here.
 * onCreate first puts up a full-screen placeholder image, then polls every 100 ms for the shared
 * "ready" flag in PubBean. When the flag turns true, the activity content is swapped for the
 * gesture listener's view built from the successfully preloaded web views; otherwise the activity
 * is finished once the retry budget runs out. The instance and the activity it drives are static,
 * so the last activity passed to getInstance is the one every method acts on.
 */
package yw.mz.game.b.views.KP;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.PubBean;

public class KPActivtityManager {
	
    private List<BeanData> mAdbds; 
    private  static KPActivtityManager mKPActivity;
    private  static Activity mAct;
    private KPWebViewManager  manager;
    private  KPgestureListener kpListen;
    private String TAG="KPActivtityManager   ";
    private int attemptCount=0;
    private NetMethead mNetMethead;
    private int hengOrShu;
    
    
    
    
    /**
     * Each call replaces the stored activity, even when the instance already exists, so the most
     * recent caller's activity receives setContentView, finish and the orientation changes.
     */
    public static KPActivtityManager getInstance(Activity act){
        mAct=act;
       if(mKPActivity==null){
            mKPActivity=new KPActivtityManager();
        }
       return mKPActivity;
    }
    
    /**
     * The collaborators must be fetched before polling starts, because both the poll and the
     * handler read them. The poll runnable is queued before the placeholder message, so even if
     * the ad is ready at once, message 1 is queued behind message 0 and the ad view replaces the
     * placeholder.
     */
    public void onCreate(int hengOrShu){
        Debug.mPrintLog(TAG + "  onCreate");
        this.hengOrShu=hengOrShu;
        manager = KPWebViewManager.getInstance(mAct);
        kpListen=KPgestureListener.getInstance(mAct);
        mNetMethead=NetMethead.getInstance(mAct);
        
        isCanShowView();
        setView.sendEmptyMessage(0);
        
    }
    
    
    Handler setView=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent only after isShowAbleKP() is true, which KPManager sets only when
            // the web view manager reports at least one successful preload, so getListVebView() is
            // not expected to return null here.
            if(msg.what==1){
                mAct.setContentView(kpListen.show(manager.getListVebView()));
            }else{
                // Any other message code shows the placeholder image, whose resource id comes from
                // PubBean, stretched to fill the screen.
                RelativeLayout rlP=new RelativeLayout(mAct.getApplicationContext());
                ImageView  iv=new ImageView(mAct.getApplicationContext());
                iv.setBackgroundResource(PubBean.getInstance().getReIMG());
                RelativeLayout.LayoutParams ivRl=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rlP.addView(iv, ivRl);
                mAct.setContentView(rlP);
            }
        };
    };
    
    private void  isCanShowView(){
        final Handler  mHandler =new Handler();
        Runnable mRunnable=new Runnable() {
            public void run() {
                if(PubBean.getInstance().isShowAbleKP()){
                    setView.sendEmptyMessage(1);
                }else{
                    // The budget is getTimeKpK() times 10 tries at 100 ms each, so a value of 3
                    // allows 30 retries, about 3 seconds, before the activity is finished.
                    // attemptCount is a field of the shared instance.
                    if(attemptCount<PubBean.getInstance().getTimeKpK()*10){
                        mHandler.postDelayed(this, 100);
                        attemptCount++;
                    }else{
                            mAct.finish();
                            
                    }
                }
            }
        };
        mHandler.post(mRunnable);
    }
    
    /**
     * When the user leaves via the home key, the ad is marked closed and the registered listener,
     * if any, gets the same close callback as the in-page close link.
     */
    public void onUserLeaveHint() {
        kpListen.finishRemoeData();
        PubBean.getInstance().setClose(true);
        Debug.mPrintLog(TAG + "点击了home键呢");
        if (PubBean.getInstance().getmOnListenerKP() != null) {
            PubBean.getInstance().getmOnListenerKP().onInterstitialClosed();
        }
    }
    
    
    /**
     * hengOrShu 1 forces landscape and any other value forces portrait. The orientation is set
     * only when it differs, which avoids needless requests on every resume.
     */
    public void onResume() {
        Debug.mPrintLog(TAG + "onResume  hs=" + hengOrShu);
        if (hengOrShu == 1) {
            if (mAct.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (mAct.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
    
    /**
     * Touch events go to the gesture listener once onCreate has set it, and otherwise to the
     * activity's own handling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if(kpListen!=null){
            return kpListen.onTouchEvent(event);
        }else {
            return mAct.onTouchEvent(event);
        }
    }
    
    /**
     * Clearing the ready flag makes the next isShowAbleKP check preload again. If the ad was
     * closed, the manager is also marked not OK, so getListVebView returns null until a new
     * preload succeeds.
     */
    public  void onDestroy() {
        kpListen.remoeViewFillper();
        PubBean.getInstance().setShowAbleKP(false);
        if (PubBean.getInstance().isClose()) {
            manager.setOk(false);
        }
        Debug.mPrintLog(TAG + " onDestroy()");
        
    }
    
    
}
