/*
 * Runs a full-screen video ad screen inside a host Activity. onCreate stores the bean, builds the
 * views in code, gives the surface and seek bar to the shared Player, and posts a message whose
 * handler starts the movie file and reports the start. A screen observer pauses playback when the
 * screen turns off and restarts it on unlock unless the app is in the background. Only one
 * instance exists, and each getInstance call replaces the static Activity, so every later method
 * acts on the last Activity passed in. onResume, onRestart and onDestroy must come after onCreate,
 * since they use the views, bean and observer that it sets up.
 */
package yw.mz.game.b.xx.view.vidos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.LogCommitUtiles;
import yw.mz.game.b.util.MoreThanNmuTools;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.ScreenObserverUtile;
import yw.mz.game.b.util.StringTextUtil;
import yw.mz.game.b.util.constant;
import yw.mz.game.view.vidos.overlay.XXVideoQPView;

public class MVideoPlayActivityManager {
	private static final String TAG = "MVideoPlayActivityManager  ";
	private static Activity mAct;
	private static MVideoPlayActivityManager videoManager;

	 /**
	  * Set true in onCreate and false in onDestroy; the page reload loop in yjzWebView stops once
	  * it is false.
	  */
	 public static boolean isRuns = false;

	private SurfaceView surfaceView = null;
	private MySeekBar seekBar = null;
	private BeanData beanData = null;
	/**
	 * This class only reads the flag: true makes a sound click call openVoece, and false makes it
	 * call closeVoece.
	 */
	public static boolean ivIsCheck =false;
	private InputStream is;
	 private ImageView iv ;
	 private TextView tvTG;
	 /**
	  * Copy of the bean's pause status: 0 shows the skip countdown button, and any other value
	  * hides it.
	  */
	 private int tiaoG;
	private XXVideoQPView qpView;

	ScreenObserverUtile screenOFandOn;

	/**
	 * Lazy and unsynchronized, so it should be called on one thread; mAct is overwritten even when
	 * the instance already exists.
	 */
	public static MVideoPlayActivityManager getInstance(Activity act) {

		mAct = act;
		if (videoManager == null) {
			videoManager = new MVideoPlayActivityManager();
		}

		return videoManager;
	}

	/**
	 * hs is kept in hengOrShu: 0 gives a band 3/5 of the display width tall in findView, while
	 * onResume locks landscape only for 1 and portrait for anything else.
	 */
	public void onCreate(BeanData beanDatas, int hs) {
		this.hengOrShu=hs;
		
		isRuns = true;
		
		this.beanData = beanDatas;
		// Writes the current game state into the caller's bean object, not a copy made here.
		this.beanData.setGameState(PubBean.gamesState);
		if( beanData.getVdPauseStatus()!=0){
			tiaoG=beanData.getVdPauseStatus();
			Debug.mPrintLog(TAG + "getVdPauseStatus()不为空有数据    可以跳过视频 "+beanData.getVdPauseStatus());
		}else{
			tiaoG=0;
		}
		screenOFandOn = new ScreenObserverUtile(mAct);
		Debug.mPrintLog(TAG + " +id++" + beanData.getId());
		Debug.mPrintLog(TAG + " +url++" + beanData.getVdPich5Url());
		qpView = XXVideoQPView.getInstance(mAct);
		yjzWebView();
		findView(mAct);
		
		Player.isFirst = true;
		myPlayer =Player.getIntance(mAct, beanData);
		
		// CreatSurface needs the surface and seek bar that findView just built, so findView must
		// run first.
		myPlayer.CreatSurface(surfaceView, seekBar);
	
		Player.getIntance(mAct, beanData).setMediePlay();
		// Posting with a 20 ms delay moves playPath to a later pass of this thread's message loop,
		// after onCreate has returned.
		hander.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				hander.sendEmptyMessage(0);
			}
		}, 20);
	
		screenOFandOn.startObserver(new ScreenObserverUtile.ScreenStateListener() {

			@Override
			public void onUserPresent() {
				// 解锁
				Debug.mPrintLog(TAG + "  onUserPresent 开屏");
				// Playback resumes on unlock only when constant.isBackGra reports the app is not
				// in the background.
				if (!constant.isBackGra(mAct)) {
									myPlayer.start();
				}
			}

			@Override
			public void onScreenOn() {
				// 开屏

			}

			@Override
			public void onScreenOff() {
				// 锁屏

				Debug.mPrintLog(TAG + "  onScreenOff 锁屏");

					myPlayer.pauseScreeOFF();
				
			}
		});
		
	}

	@SuppressLint("HandlerLeak")
	Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {

			Debug.mPrintLog(TAG + "showVideo    用于播放视频地址" + beanData.getMovie_files());
			// A null or empty movie path closes the Activity without calling the Player.
			if(beanData.getMovie_files()==null||"".equals(beanData.getMovie_files())){//地址为空
			

				Debug.mPrintLog(TAG + "  视频播放的地址为空！！！");

				mAct.finish();
				return;
				
			}
			Player player = Player.getIntance(mAct, beanData);
			player.playPath(beanData.getMovie_files());
			Debug.mPrintLog(TAG + "视频播放开始  player.playPath");
			if(!"".equals(beanData.getId())){
				Debug.mPrintLog(TAG+" mz视频开始播放         ggid="+beanData.getId());
				LogCommitUtiles.commitVideoPlayBegin(beanData);
				// Extra start URLs are sent only when an ad source other than "0" is set and
				// playstart is not empty.
				if(beanData.getAdSource()!=null&&!"0".equals(beanData.getAdSource())&&beanData.getPlaystart()!=null&&!"".equals(beanData.getPlaystart())){
					constant.getListUrl(beanData.getPlaystart(),mAct);
				}
			}

		};
	};



	/**
	 * Clears the qpView ready flag, then loads the page; a success is recorded with
	 * MoreThanNmuTools, and a failure calls this method again while isMoreThanCi(VIDO_WEBVIEW,
	 * false) returns true and isRuns is still set.
	 */
	private void yjzWebView() {
	
		qpView.setPOk(false);
		qpView.getView(beanData.getVdPich5Url(), new XXVideoQPView.BCresult() {

			@Override
			public void backResultss(boolean flag,boolean isNetFail) {
				Debug.mPrintLog(TAG + "网页加载成功否flag=" + flag);
				if (flag) {
					MoreThanNmuTools.getInstance().isMoreThanCi(
							MoreThanNmuTools.VIDO_WEBVIEW, true);
				} else if (MoreThanNmuTools.getInstance().isMoreThanCi(
						MoreThanNmuTools.VIDO_WEBVIEW, false)&&isRuns) {
					yjzWebView();
				}
			}
		});
	}



	private Player myPlayer;
	private int hengOrShu;
	/**
	 * Skip button: it pauses the player and sets Player.isPressTiao; it can be clicked only after
	 * countDown ends.
	 */
	View.OnClickListener onClicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Debug.mPrintLog(TAG + "点击跳过视频");
			myPlayer.pause();
			Player.isPressTiao = true;
		}
	};

	/**
	 * Sound button: it switches audio by ivIsCheck, then changes the icon to match the same flag.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(ivIsCheck){//开启声音
				myPlayer.openVoece();
				Debug.mPrintLog(TAG + "开启声音");
			}else{//关闭声音
				myPlayer.closeVoece();
				Debug.mPrintLog(TAG + "关闭声音");
				
			}
			doVoiceAndchangeIV(ivIsCheck);
		
		}
	};
	
	
	@SuppressLint("ResourceAsColor")
	private void findView(Activity act) {
		RelativeLayout parents = new RelativeLayout(mAct.getApplicationContext());
		parents.setBackgroundColor(Color.BLACK);
		android.widget.RelativeLayout.LayoutParams parentsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		act.setContentView(parents, parentsRL);

		WindowManager wm = (WindowManager) mAct
				.getSystemService(Context.WINDOW_SERVICE);

		int h;
		if (hengOrShu == 0) {
			h = wm.getDefaultDisplay().getWidth() * 3 / 5;
		} else {
			h = LayoutParams.MATCH_PARENT;
		}

		RelativeLayout pRl = new RelativeLayout(mAct.getApplicationContext());
		pRl.setBackgroundColor(Color.parseColor("#FFFFFF"));
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, h);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		parents.addView(pRl, p);

		surfaceView = new SurfaceView(mAct.getApplicationContext());
		RelativeLayout.LayoutParams sur = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		sur.addRule(RelativeLayout.CENTER_IN_PARENT);
		pRl.addView(surfaceView, sur);

		seekBar = new MySeekBar(mAct.getApplicationContext());
		seekBar.setOnSeekBarChangeListener(SeekBarLinstener);

		RelativeLayout.LayoutParams seekP = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout seekParents = new RelativeLayout(
				mAct.getApplicationContext());
		RelativeLayout.LayoutParams seekParentsParm = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		seekParentsParm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		seekParentsParm.setMargins(0, 0, 0, 10);// seekbar margin
		seekParents.addView(seekBar, seekP);
		pRl.addView(seekParents, seekParentsParm);

		iv = new ImageView(act.getApplicationContext());
		// Asset images are tried first; if opening fails, the drawable resource of the same name
		// is used.
		try {
			is = act.getAssets().open("FlyhiFile/fly_audio_on.png");
			iv.setImageBitmap(BitmapFactory.decodeStream(is));
		} catch (IOException e) {
			iv.setImageResource(constant.getIntResous(mAct, "drawable", "fly_audio_on"));
			Debug.mPrintLog(TAG + "获取assets资源异常"+e.toString());
		}
		iv.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ivParams.setMargins(0, 35, 50, 0);
		pRl.addView(iv, ivParams);
		
		tvTG = new TextView(act.getApplicationContext());
		// The first tick is posted, not run here, so it runs after the text view has been set up
		// and added below.
		if(tiaoG==0){
			countDown(5000);//5秒跳过按钮
			tvTG.setVisibility(View.VISIBLE);
		}else{
			tvTG.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams tvTGparms = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvTGparms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tvTGparms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tvTGparms.setMargins(50, 35, 0, 0);
		// The starting text matches the first tick of a 5000 ms countdown.
		tvTG.setText(5+"|"+StringTextUtil.tiaoGuo);
		tvTG.setOnClickListener(onClicListener);
		tvTG.setClickable(false);
		tvTG.setTextColor(Color.WHITE);
		try {
			tvTG.setBackgroundDrawable(constant.InputStream2Drawable(act.getAssets().open("FlyhiFile/fly_skip.png")));
			tvTG.setPadding(15, 0, 15, 0);
		} catch (IOException e) {
			tvTG.setBackgroundResource(constant.getIntResous(mAct, "drawable", "fly_skip"));

			
			// The text is centred only in the fallback branch.
			tvTG.setGravity(Gravity.CENTER);
			Debug.mPrintLog(TAG + "获取assets资源异常"+e.toString());
		}
		pRl.addView(tvTG, tvTGparms);
	}
	
	int nowTime;
	/**
	 * Counts down in steps of 1000 ms on a Handler of the calling thread. Example with 5000: the
	 * text shows 5, 4, 3, 2, 1 at 0 to 4 s; at 5 s nowTime is 0, so only the label remains and the
	 * button becomes clickable.
	 */
	private void countDown(int time) {
		
		nowTime=time;//5000
	
		final Handler mHandler=new Handler();
		Runnable runnable=new Runnable(){
			public void run() {
			
				if(nowTime<=0){
					//倒计时结束
					tvTG.setText(StringTextUtil.tiaoGuo+"");
					tvTG.setClickable(true);
				}else{
					
					int now=nowTime/1000;
					tvTG.setText(now+"|"+StringTextUtil.tiaoGuo);
					nowTime-=1000;
					mHandler.postDelayed(this, 1000);
				}
			}
		};
		mHandler.post(runnable);
	}
	/**
	 * progress keeps the last position in milliseconds; the player seeks only when the touch is
	 * released.
	 */
	SeekBar.OnSeekBarChangeListener SeekBarLinstener = new SeekBar.OnSeekBarChangeListener() {
		int progress;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Player.mediaPlayer.seekTo(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int arg0, boolean arg1) {
			// Maps the bar position to milliseconds: duration 60000, arg0 50 and max 100 give
			// 60000*50/100 = 30000.
			progress = Player.mediaPlayer.getDuration() * arg0 / seekBar.getMax();
			Debug.mPrintLog(TAG + "arg0 =" + arg0 + "  this.progress="
					+ progress);
		}
	};
	
	/**
	 * Flag false shows the "on" icon and true shows the "off" icon; each falls back to a drawable
	 * resource if opening the asset fails.
	 */
	private void doVoiceAndchangeIV(boolean Flag) {
		if(!Flag){
			 try {
				iv.setImageBitmap(BitmapFactory.decodeStream(mAct
							.getAssets().open("FlyhiFile/fly_audio_on.png")));
			} catch (IOException e) {
				iv.setImageResource(constant.getIntResous(mAct, "drawable", "fly_audio_on"));
				Debug.mPrintLog(TAG + "获取assets资源异常"+e.toString());
			} 
		}else{
			 try {
				iv.setImageBitmap(BitmapFactory.decodeStream(mAct
							.getAssets().open("FlyhiFile/fly_audio_off.png")));
			} catch (IOException e) {
				iv.setImageResource(constant.getIntResous(mAct, "drawable", "fly_audio_off"));
				Debug.mPrintLog(TAG + "获取assets资源异常"+e.toString());
			}
		}
	}

	public void onResume() {
		Debug.mPrintLog(TAG + "onResume  hs=" + hengOrShu);
		// The orientation is requested only when it differs from the current request, so a
		// matching value causes no new request.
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
	 * Resets Player's static flags and isRuns so that a later onCreate starts fresh and the page
	 * reload loop stops, then stops the page loading and the screen observer.
	 */
	public void onDestroy() {
		Player.isFirst = false;
		Player.isPressTiao = false;
		isRuns=false;
		qpView.stopWebLoading();
		screenOFandOn.shutdownObserver();
		Debug.mPrintLog(TAG + "onDestroy");
	}

	/**
	 * Reattaches the surface and seek bar built in onCreate and starts the player 10 ms later; it
	 * depends on onCreate having run for this instance.
	 */
	public void onRestart() {
		Debug.mPrintLog(TAG + "onRestart");
		Player.getIntance(mAct, beanData)
				.CreatSurface(surfaceView, seekBar);
		hander.postDelayed(new Runnable() {

			@Override
			public void run() {
				Player.getIntance(mAct, beanData).start();// start
			}
		}, 10);

	}

}
