/*
 * Runs delayed callbacks on two independent slots: setTimes fires once after a delay,
 * setTimersLongFor repeats at a fixed rate. Each slot ignores requests while its flag is set; a
 * fired task posts a message from the Timer thread to mHandler, which calls that slot's callback
 * with its Timer.
 */
package yw.mz.game.b.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import yw.mz.game.b.log.Debug;

public class TimersTool {
	
	Timer mTimer;
	
	Timer mTimer2;
	boolean isRunN;
	
	boolean isRunN2;
	private static String TAG="TimersTool   ";
	
	
	private Back mBack;
	
	private Back mBack2;
	
	private static TimersTool mT =null;
	
	
	public static synchronized  TimersTool getInstance(){
		if(mT ==null){
			mT =new TimersTool ();
		}
		return mT;
	}
	/**
	 * 开启定时器，交给用户决定几分钟去做任务
	 * **/
	public  void 	setTimes(long mLong,Back back){

		Debug.mPrintLog(TAG+"启动定时器时长为="+(mLong/1000/60));
		// The flag clears only when the task fires, so a call made before then is dropped and the
		// earlier callback still runs.
		if(!isRunN){
			if(mTimer !=null){
				mTimer.cancel();
				mTimer =null;
			}
			if(task!=null){
				task=null;
			}
			this.mBack=back;
			isRunN=true;
			mTimer = new Timer();
			 task =new TimerTask() {

				@Override
				public void run() {
					isRunN=false;
					Debug.mPrintLog(TAG+" 时间到");
					mHandler.sendEmptyMessage(1);

				}
			};
			mTimer.schedule(task, mLong);
		}else{
			Debug.mPrintLog(TAG+"定时器运行中");
		}
	}
	TimerTask task;

	TimerTask task2;
	
	
	public void setTimersLongFor(long mLong,Back back){
		Debug.mPrintLog(TAG+"启动定时器时长为="+(mLong/1000/60));
		if(!isRunN2){
			if(mTimer2 !=null){
				mTimer2.cancel();
				mTimer2 =null;
			}
			if(task2!=null){
				task2=null;
			}
			this.mBack2=back;
			isRunN2=true;
			mTimer2 = new Timer();
			 task2 =new TimerTask() {

				@Override
				public void run() {
					// The flag clears at the first tick while the timer keeps repeating, so the
					// next call cancels that timer and replaces it.
					isRunN2=false;
					Debug.mPrintLog(TAG+" 时间到");

					mHandler.sendEmptyMessage(2);

				}
			};
			mTimer2.scheduleAtFixedRate(task2, mLong, mLong);
		}else{
			Debug.mPrintLog(TAG+"定时器运行中");
		}
	}

	// 创建一个回调接口
	 interface Back{
		 void back(Timer mTimer);
	}
	
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				if(mBack!=null){
					mBack.back(mTimer);
				}else{
					Debug.mPrintLog(TAG+"mBack为空");
				}
				
			}else if(msg.what==2){
				if(mBack2!=null){
					mBack2.back(mTimer2);
				}else{
					Debug.mPrintLog(TAG+"mBack2为空");
				}
			}
			
			
		}
	};

	
	
	
}
