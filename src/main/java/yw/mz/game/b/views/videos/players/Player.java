/*
 * Plays an ad video on one MediaPlayer that is shared across instances, then follows up when
 * playback ends or is skipped. The expected call order is getIntance, setMediePlay, CreatSurface,
 * then playPath. playPath prepares the source synchronously, and onPrepared starts playback.
 * CreatSurface binds the surface and seek bar and runs two timers: one moves the seek bar every
 * 100 ms, the other hides it every 3 s. A normal completion (otherMe) and a skip (pause) both log
 * an event, mark the ad as played in the database, preload the next video, and show the
 * full-screen Qp page when the network is available.
 */
package yw.mz.game.b.views.videos.players;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import yw.mz.game.b.Init;
import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.net.jsons.bean.MZBeanData;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.ToastShowUtil;
import yw.mz.game.b.util.constant;
import app.game.views.Qp;

public class Player {

    private static Player myPlayer;
	/**
	 * Static and created only once, so every Player returned by getIntance drives the same
	 * MediaPlayer.
	 */
	public static MediaPlayer mediaPlayer;
	private int videoWidth;
	private int videoHeight;
	public static SurfaceHolder surfaceHolder;
    /**
     * timer drives seek bar progress and timerS hides the bar. Both are cancelled in
     * surfaceDestroyed and again at the start of the next CreatSurface.
     */
    private static Timer timer;
    private static Timer timerS;
	private static SurfaceHolder.Callback surfaceCallback;
	private static Activity acts;
    /**
     * True while the seek bar is shown. A tap and CreatSurface set it; hander clears it.
     */
    private static boolean isShow;
	private static SeekBar playerSeekBar;
	private static String TAG = "Player  ";
	boolean isPressTiao;
	boolean isSurFace;//表示视频播放结束是自动播放后，监听surfaceDestroy方法 走的，播放过程也会走
	boolean isfinish;//监听surfaceDestroy方法 是播放结束之后走的  和isSurface配合使用
	boolean isPoase;              //锁屏播放暂停操作

	private static MZBeanData myBeanData;

	/**
	 * Returns a new Player on every call, but replaces the static activity and ad data that all
	 * instances share.
	 */
	public static Player getIntance(Activity act, MZBeanData beanData){
		myBeanData = beanData;
		acts = act;

		myPlayer = new  Player();
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
        return myPlayer;
	}
	public void setMediePlay(){
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				Debug.mPrintLog(TAG +" 视频播放走此方法 onBufferingUpdate   percet="+percent);
				// Relies on CreatSurface having already set playerSeekBar.
				playerSeekBar.setSecondaryProgress(percent);
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoHeight = mediaPlayer.getVideoHeight();
				videoWidth = mediaPlayer.getVideoWidth();

				// A zero width or height (for example, an audio-only source) means playback never
				// starts.
				if (videoHeight != 0 && videoWidth != 0) {

					mp.start();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// A completion that follows surfaceDestroyed is skipped once, because isSurFace is
				// still true. Both flags are reset afterwards.
				Debug.mPrintLog(TAG + "视频播放结束  setOnCompletionListener isSurface=" + isSurFace);

				//在replay之后控制surface显示隐藏的时候会走此方法 所以在做否
					if(!isSurFace) {
						ToastShowUtil.toastShowS(acts, TAG+ " 视频播放结束");
						// otherMe only reads static fields and fields of this instance, so
						// clearing the static reference first does not affect it.
						myPlayer = null;
						otherMe();
						PubBean.getInstance().setNoPlayOk(false);
						openVoece();
						Debug.mPrintLog(TAG + "MedialPlayer Player 视频正常播放结束 并且执行其他操作");
					}

				isSurFace = false;
				isfinish = true;
			}
		});
	}
	private void otherMe(){

		if(myBeanData != null){
			Debug.mPrintLog(TAG + " 启动全屏功能展示myBeanData+id++"+myBeanData.getId());
			Debug.mPrintLog(TAG + " 启动全屏功能展示myBeanData+url++"+myBeanData.getVdPich5Url());
			// An empty id skips the log upload, but the database update below still runs with that
			// empty id.
			if(!"" .equals(myBeanData.getId())){

				Debug.mPrintLog(TAG + " mz视频结束 启动日志上传");
				HashMap<String,Object> map = new HashMap<>();
				map.put("numId",constant.numId_MZ);
				map.put("id",Integer.parseInt(myBeanData.getId()));
				map.put("sourceId",1);
				map.put("eventMsg",constant.playEnd);
				map.put("eventType",constant.endPlayVido);

				map.put("eventTime",""+constant.getNowDate());
				NetMethead.getInstance(PubBean.getInstance().getAct()).logCommit(map);
			}

			if(!isPressTiao){
				if(constant.isNetworkAvailable(acts)) {
					String urls = myBeanData.getVdPich5Url();
					Qp fullScreenDialog = Qp.getInstance(acts, null, urls, null, myBeanData);
					fullScreenDialog.show();
					Debug.mPrintLog(" 启动全屏功能展示视频结束后的全屏");
				}else{
					Debug.mPrintLog(" 没有网络，无法播放视频结束时弹出全屏");
				}
			}else {
				Debug.mPrintLog("Player  中 已经点击过跳过功能");
			}
			//播放了就修改状态
			DBTool.getInstance(acts).updateState(""+myBeanData.getId(), DBTool.stateIsPlay);
			//预加载
			NetMethead.getInstance(PubBean.getInstance().getAct()).AllAdRequest(constant.numId_MZ, Init.VIDEO, new Init.IPlayBack() {
				// The preload result is only logged; nothing else depends on it.
				@Override
				public void Suc() {
					Debug.mPrintLog(TAG + " 视频播放结束后预加载成功");
				}

				@Override
				public void Fail(String msg) {
					Debug.mPrintLog(TAG + " 视频播放结束后预加载失败了 msg="+msg);
				}
			});
		}else {
			Debug.mPrintLog(TAG + " 视频播放结束了但是 myBeanData 为空，这是什么鬼！！！");
		}
	}

    public void CreatSurface(SurfaceView surfaceView, SeekBar seekBar) {

		playerSeekBar = seekBar;

		if (timer != null) { // 再次调用时先停掉上一次的定时器和监听
			timer.cancel();
			timerS.cancel();
			surfaceHolder.removeCallback(surfaceCallback);
		}
		surfaceHolder = surfaceView.getHolder();
		// The callback is stored during registration so the next CreatSurface can remove it.
		surfaceHolder.addCallback(surfaceCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				Debug.mPrintLog(TAG + "surfaceCreated" + surfaceHolder);
				// Binds the display to the static holder assigned just above, not to the callback
				// parameter.
				mediaPlayer.setDisplay(Player.surfaceHolder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
				// Sets isSurFace so that the completion callback this pause may trigger does not
				// run the end-of-video steps.
				mediaPlayer.pause();
				timer.cancel(); // 界面不可见时停掉定时器，onRestart 再次 CreatSurface 时重新启动
				timerS.cancel();
				Debug.mPrintLog(TAG + "surfaceDestroyed  isFinish"+ isfinish);
					if(!isfinish){
					}

				isSurFace = true;
				isfinish = false;
				Debug.mPrintLog(TAG + " 视频播放走此方法 surfaceDestroyed");
			}


		});

		//启动定时器
		TimerTask timerTaskS = new TimerTask() {
			@Override
			public void run() {
				// Fires every 3 s, but only while the bar is shown, so a tapped-in bar disappears
				// at the next tick, somewhere between 0 and 3 s later.
				if(isShow){
					hander.sendEmptyMessage(0);
				}
			}
		};

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if(mediaPlayer != null){
					// Skips updates while the user is holding the seek bar, so a drag is not
					// overwritten by playback progress.
					if(mediaPlayer.isPlaying() && !playerSeekBar.isPressed()){
						handlerProgress.sendEmptyMessage(0);
					}
				}
			}
		};


		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		timer = new Timer();
		// Both timers start immediately and repeat every 100 ms and 3000 ms respectively.
		timer.schedule(timerTask, 0, 100);
		timerS = new Timer();
		timerS.schedule(timerTaskS, 0, 3000);

		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShow = true;
				playerSeekBar.setVisibility(View.VISIBLE);
			}
		});

		isShow = true;
	}
	static Handler handlerProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					int position = mediaPlayer.getCurrentPosition();
					int duration = mediaPlayer.getDuration();
					// The check for a positive duration avoids dividing by zero. With max 100,
					// position 30000 and duration 120000, the bar is set to 25.
					if (duration > 0) {
						long pos = playerSeekBar.getMax() * position / duration;
						playerSeekBar.setProgress((int) pos);
					}
					break;

				default:
			}
		}

		;
	};
	@SuppressLint("HandlerLeak")
    Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(isShow){
            	playerSeekBar.setVisibility(View.GONE);
            	isShow =false;
            }
        };
    };


	/**
	 * Full volume on both channels; closeVoece mutes both.
	 */
	public void openVoece(){

		mediaPlayer.setVolume(1.0f,1.0f);
	}
	public void closeVoece(){
		mediaPlayer.setVolume(0,0);
	}

	/**
	 * 暂停视频
	 */
    public void pause() {
		// This is the skip path: it pauses, restores volume, logs a skip event instead of an end
		// event, and then runs the same database update, preload and full-screen steps as otherMe.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			openVoece();
			PubBean.getInstance().setNoPlayOk(false); // 跳过后解锁或回到界面不再继续播放
			if(!"" .equals(myBeanData.getId())){

				Debug.mPrintLog(TAG + " mz视频结束 启动日志上传");
				HashMap<String,Object> map = new HashMap<>();
				map.put("numId",constant.numId_MZ);
				map.put("id",Integer.parseInt(myBeanData.getId()));
				map.put("sourceId",1);
				map.put("eventMsg",constant.pressTiaoToQPstr);
				map.put("eventType",constant.pressTiao);
				map.put("eventTime",""+constant.getNowDate());
				NetMethead.getInstance(PubBean.getInstance().getAct()).logCommit(map);
			}

			DBTool.getInstance(acts).updateState(""+myBeanData.getId(),DBTool.stateIsPlay);
			//预加载
			NetMethead.getInstance(PubBean.getInstance().getAct()).AllAdRequest(constant.numId_MZ, Init.VIDEO, new Init.IPlayBack() {
				@Override
				public void Suc() {
					Debug.mPrintLog(TAG + " 视频播放结束后预加载成功");
				}

				@Override
				public void Fail(String msg) {
					Debug.mPrintLog(TAG + " 视频播放结束后预加载失败了 msg="+msg);
				}
			});

			if(constant.isNetworkAvailable(acts)) {
				String urls = myBeanData.getVdPich5Url();
				Qp fullScreenDialog = Qp.getInstance(acts, null, urls, null, myBeanData);
				fullScreenDialog.show();
				Debug.mPrintLog(" 启动全屏功能展示视频结束后的全屏");
			}else{
				Debug.mPrintLog(" 没有网络，无法播放视频结束时弹出全屏");
			}
		}

	}

	/**
	 * 锁屏播放暂停播放
	 */
    public void pauseScreeOFF() {
    	// Acts only while NoPlayOk is true, meaning playPath has started a video that has not yet
    	// ended or been skipped. isPoase then stops later playPath calls.
    	if(mediaPlayer != null && PubBean.getInstance().getNoPlayOk()){
    		Debug.mPrintLog(TAG+"  onUserPresent 锁屏暂停播放");
    		isPoase = true;
    		mediaPlayer.pause();
    	}
    }
	 
	 public void start(){
		// Resumes under the same NoPlayOk condition, so a video that has ended or been skipped is
		// not restarted.
		if(mediaPlayer != null && PubBean.getInstance().getNoPlayOk()){
			Debug.mPrintLog(TAG+"  onUserPresent 开屏开始播放");
			mediaPlayer.start();
		}
	 }

	 public void stop(){
		if(mediaPlayer != null){
            mediaPlayer.stop();

		}

		
	 }
	 
	 
	 
	 public void playPath(String path){

		// After pauseScreeOFF has run, this method only logs and loads nothing.
		if(!isPoase ){
			Debug.mPrintLog(TAG+" playPath 开始播放");
			// The flag is set before preparing so that pauseScreeOFF and start work during
			// playback. Any failure clears it again and closes the activity.
			PubBean.getInstance().setNoPlayOk(true);
			try {
				if(mediaPlayer != null){
					// reset returns the player to the idle state that setDataSource requires,
					// whatever state the previous video left it in.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(path);
					// Prepares synchronously. The onPrepared listener set in setMediePlay then
					// starts playback, so setMediePlay must run before this.
					mediaPlayer.prepare();
				}

			} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
				e.printStackTrace();
				// 视频无法播放，关闭界面
				PubBean.getInstance().setNoPlayOk(false);
				acts.finish();
			}
		}else {
			Debug.mPrintLog(TAG+" 暂停过");
		}

	 }


	/**
	 * Only logs. The callback registered in CreatSurface does not call it.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Debug.mPrintLog(TAG +" 视频播放Changed  surfaceChanged");
	}
	
	
}
