/*
 * Plays a list of files received in the "playlist" intent extra, showing entries either in a
 * FullScreenVideoView or, when the first entry's type is 2, as a ViewPager slideshow of images.
 * playVideo starts playTask on a worker thread, which picks the mode and posts a "value" code to
 * playhandler on the main thread. playhandler then either sets up the ImgAdapter pager or hands
 * the current URI to the video view, and clears clickwaiting so the next load may start. Video
 * callbacks (prepared, completion, error) and the D-pad keys move play_number through NextFile or
 * PrevFile and call playVideo again; a play_number of -1 marks the end of the list and leads to
 * closeplay. Static helpers fetch images over HTTP or from disk, down-sample them, turn them by
 * their EXIF orientation and keep them as JPEG files in the external cache, indexed through
 * FileCachesBean and sharing static fields as scratch state.
 */
package ray.hotdata.com.raytv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import ray.hotdata.com.raytv.R;
import ray.hotdata.com.raytv.bean.FileCachesBean;
import ray.hotdata.com.raytv.bean.SerializableList;
import ray.hotdata.com.raytv.bean.UserCacheBean;
import ray.hotdata.com.raytv.picture.ImageHandler;
import ray.hotdata.com.raytv.util.ChangeSpeedScroller;
import ray.hotdata.com.raytv.util.DepthPageTransformer;
import ray.hotdata.com.raytv.util.ImgAdapter;
import ray.hotdata.com.raytv.util.l;
import ray.hotdata.com.raytv.video.DensityUtil;
import ray.hotdata.com.raytv.video.FullScreenVideoView;

/**
 * Activity state lives in the fields declared at the bottom; the static vp points to the live
 * instance so static helpers and playFinish can reach it.
 */
public class VideoPlayActiviy extends Activity {
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		try{
		  setContentView(R.layout.activity_video_play_activiy);  
		  // Registers this instance in the shared UserCacheBean.activities list.
		  UserCacheBean.activities.add(this);
		  video_play_box=(RelativeLayout) findViewById(R.id.video_play_box);
		  rl_video=(RelativeLayout) findViewById(R.id.video_layout);
		  rl_img=(RelativeLayout) findViewById(R.id.picture_layout);
		  img_view=(ViewPager) findViewById(R.id.img_view);		  
		  now_time_clock=(TextView) findViewById(R.id.now_time_clock);
		  // The wall clock shown in now_time_clock is GMT+8 time.
		  formattime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		  video_name=(TextView) findViewById(R.id.video_name);
		  player_pause=(ImageView) findViewById(R.id.player_pause);
		  placeholder=(FrameLayout) findViewById(R.id.placeholder);
		  pause_bg=findViewById(R.id.pause_bg);
	      mController = new MediaController(this);		
		   //获取上一个activity传递过来的参数     
	       SerializableList serializableList  = (SerializableList)this.getIntent().getExtras().get("playlist");
		   fileUrl= serializableList.getFileUrl();
		   fileName= serializableList.getFileName();
		   fileType= serializableList.getFileType();		   		   
		   // filesize comes from the name list, and fileUrl, fileName and fileType are all read
		   // with the same play_number, so the three lists are expected to have the same length.
		   filesize=fileName.size();
		   // playmode 1 makes the list stop after its last file (NextFile sets play_number to -1);
		   // any other value wraps back to the first file.
		   playmode=serializableList.getPlaymode();//播放类型
		   Toast.makeText(getApplicationContext(), serializableList.getUser()
					+" 正在为您分享",
					Toast.LENGTH_SHORT).show();
		   //定义播放异常判断表
		   play_error=new HashMap<Integer,Boolean>();
		   //videoView控件
		   mVideo = (FullScreenVideoView) findViewById(R.id.videoview);
		   mVideo.setFocusable(true);
		  //显示时间
		   mPlayTime = (TextView) findViewById(R.id.play_time);//播放时间
		   mDurationTime = (TextView) findViewById(R.id.total_time);//文件总时间
		   mSeekBar = (SeekBar) findViewById(R.id.seekbar);//进度条
		   mTopView = findViewById(R.id.top_layout);//上
		   mBottomView = findViewById(R.id.bottom_layout);//下
		   //获取宽高
		   height = DensityUtil.getHeightInPx(this);
		   width = DensityUtil.getWidthInPx(this);
		   //缓存文件夹
		   cachepath=getApplicationContext().getExternalCacheDir().getPath();
		   
		   mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
	  
		   mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				//视频读取异常回调
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.i("VideoPlayer", "Error code (what): " + what);
					
					// The current index is marked failed before moving on, so NextFile will not
					// land on it again.
					play_error.put(play_number, true);//视频异常状态停止视频播放
					mVideo.stopPlayback();
					//判断异常类型 输出提示
					if(what==-10002)
					     Toast.makeText(getApplicationContext(), R.string.ERROR_TIMEOUT, Toast.LENGTH_SHORT).show(); 
					else if(what==-10003)
						Toast.makeText(getApplicationContext(), R.string.ERROR_UNSUPPORT, Toast.LENGTH_SHORT).show();
					else if(what==-38)
						Toast.makeText(getApplicationContext(), R.string.play_error, Toast.LENGTH_SHORT).show();		
					else if(what==100)
					    Toast.makeText(getApplicationContext(), R.string.play_error, Toast.LENGTH_SHORT).show();	
					else
						Toast.makeText(getApplicationContext(), R.string.play_error, Toast.LENGTH_SHORT).show();	
					// At the last file in playmode 1, code 0 goes to playhandler, which calls
					// closeplay(0); otherwise playback moves to the next index not marked failed.
					if((play_number+1)==filesize&&playmode==1)
						sendMsg(0);
					else{					
					  NextFile();//切换下一个文件 
					  playVideo();//直接播放			    
					}
					// Returning true tells MediaPlayer the error is handled, so the completion
					// listener is not called as well.
					return true;
				}
			});
			mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				//视频资源准备完成的时候回调
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The buffer percentage is reset for each file so the secondary progress
					// starts empty.
					SeekBarBuffer=0;
					mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
		                int duration ;
		                int currentPosition ;
		                @Override
		                public void onBufferingUpdate(MediaPlayer mp, int percent) {
		                    SeekBarBuffer=percent;
		                    // Playback position scaled to the seek bar range is compared with the
		                    // buffered percent; once playback is within one point of the buffer
		                    // the control bars are shown. Example with max 100: 30 s of a 100 s
		                    // video gives 30, and a buffer of 31 makes 30 >= 30 true, so showInfo
		                    // runs.
		                    int currentProgress = mSeekBar.getMax() * mp.getCurrentPosition() / mp.getDuration();
		                    if(currentProgress>=percent-1){
		                    	showInfo();
		                    }
		                }
		            });
					
					mVideo.setV_Width(mp.getVideoWidth());
					mVideo.setV_Height(mp.getVideoHeight());
					//视频缩放方法
					int vWidth = mp.getVideoWidth();
					int vHeight = mp.getVideoHeight();
					// Fits the video inside the screen while keeping its aspect ratio. Example:
					// screen 1920x1080 and video 640x480 give 640*1080=691200 < 480*1920=921600,
					// so w becomes 640*1080/480=1440 and h stays 1080, a 1440x1080 frame centred
					// by the rule below.
					int w = (int) width;
					int h = (int) height;
					
					if(vWidth * h < vHeight * w){
						w = vWidth * h / vHeight;
					}else if(vWidth * h > vHeight * w){
						h = vHeight * w/ vWidth;
					}
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w , h);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					mVideo.setLayoutParams(lp);
					mDurationTime.setText(formatTime(mVideo.getDuration()));
					//视频拖动控制
					if (playTime != 0) {						
						mVideo.seekTo(playTime);
					}
					//视频自动开始播放
					mVideo.start();
					// 移除延迟 
					mHandler.removeCallbacks(hideRunnable);
					// 发送延迟隐藏操作
					mHandler.postDelayed(hideRunnable, 0);
					
					mVideo.setPlaystatus(1);//视频开始播放
					placeholder.setVisibility(View.GONE);//去除占位符
					 //计时
					if(timer!=null) timer.cancel();
				    timer = new Timer();  
					timer.schedule(new TimerTask() {
						@Override
						public void run() 
						{
							// The TimerTask runs on the Timer's own thread, so the update is
							// handed to mHandler to change views on the main thread.
							mHandler.sendEmptyMessage(VIDEO_PLAY);
						}
					}, 0, 1000);
					
					
				}
			});
			//视频播发结束调用
			mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mVideo.stopPlayback();	
					placeholder.setVisibility(View.VISIBLE);
					//视频播放结束重置显示状态
					mPlayTime.setText("00:00");
					mSeekBar.setProgress(0);
					// The ticker is dropped here and onPrepared builds a new one for the next
					// file.
					timer.cancel(); 
		            timer = null;  
		            // Completion always advances, so in playmode 1 the last file leads to
		            // play_number -1 and playTask then posts code 0 to close.
		            NextFile();//切换下一个文件 
		            playVideo();//直接播放
		        }  
			});
		  // vp is assigned after the worker starts, but playhandler runs on this main thread after
		  // onCreate returns, so it sees vp set.
		  playVideo();//播放
		  vp=this;			  
      	}catch(Exception e){
      		// Any failure during setup, such as missing extras or a null cache directory, is
      		// printed and the activity closes.
      		e.printStackTrace();
      		finish();
      	}
	}

	 /**
	  * Reloads the playlist when the running activity receives a new intent, restarting from index
	  * 0 with an empty failure map.
	  */
	 @Override
	 protected void onNewIntent(Intent intent) {
		  super.onNewIntent(intent);
		  setIntent(intent);  
		  SerializableList serializableList  = (SerializableList)this.getIntent().getExtras().get("playlist");
		   fileUrl= serializableList.getFileUrl();
		    l.i("video",fileUrl.toString());
		   fileName= serializableList.getFileName();
		   fileType= serializableList.getFileType();		   		   
		   filesize=fileName.size();
		   playmode=serializableList.getPlaymode();//播放类型
		   play_number=0;
		   play_error=new HashMap<Integer, Boolean>();
		   // The slideshow adapter holds the old list; a new one is made for this list.
		   adapter=null;
		  playVideo();			  
	 }
	 
	  /**
	   * Turns a horizontal swipe distance into a time step proportional to the whole duration.
	   * Example: width 1920, delta 480 and duration 200000 ms give 480/1920*200000 = 50000 ms
	   * back; the bar is set on a 0 to 100 scale.
	   */
	  private void backward(float delataX) {
	     int current = mVideo.getCurrentPosition();
	     int backwardTime = (int) (delataX / width * mVideo.getDuration());
	     int currentTime = current - backwardTime;
	     mVideo.seekTo(currentTime);
	     mSeekBar.setProgress(currentTime * 100 / mVideo.getDuration());
	     mPlayTime.setText(formatTime(currentTime));
	 } 
	   
	 /**
	  * Mirror of backward: the same proportional step is added to the current position.
	  */
	 private void forward(float delataX) {
	     int current = mVideo.getCurrentPosition();
	     int forwardTime = (int) (delataX / width * mVideo.getDuration());
	     int currentTime = current + forwardTime;
	     mVideo.seekTo(currentTime);
	     mSeekBar.setProgress(currentTime * 100 / mVideo.getDuration());
	     mPlayTime.setText(formatTime(currentTime));
	 }
	
	 @Override
	 protected void onDestroy() {  
	  super.onDestroy();
	  // removeCallbacksAndMessages(null) below clears every pending post, so no VIDEO_PLAY or hide
	  // callback reaches the views after destruction.
	  mHandler.removeMessages(0);	
	  mHandler.removeCallbacksAndMessages(null);
	  if(timer!=null)
	      timer.cancel();
	  if(mVideo!=null){
	      // Stops and suspends the video view so its media player is released.
	      mVideo.stopPlayback();
          mVideo.suspend();
	  }
      System.gc(); //强制回收内存
     }
	 
	 /**
	  * Every file change goes through here; playTask decides between image and video mode and
	  * passes the result to playhandler.
	  */
	 private void playVideo(){
		 // clickwaiting is set here before the worker starts and cleared in playhandler, so only
		 // one load is in flight at a time.
		 if(!clickwaiting){
		     clickwaiting=true;
		     new Thread(playTask).start();
		 }
	 }
	 
	 /**
	  * Posts an int under "value" to playhandler: 0 and 3 close playback, 1 shows the image pager,
	  * 2 loads the current video. A new Message is built each time because a sent Message cannot
	  * be sent again.
	  */
	 private void sendMsg(int i){
		    msg=new Message();
		    data=new Bundle();
		    data.putInt("value", i);
			msg.setData(data);
			playhandler.sendMessage(msg);	 
	 }
	 
	 
	    /**  
		 * 渐变显示图片  
		 * @return 渐变图片
		 */
	private TransitionDrawable fade_in(){
		
		// The start of the cross-fade is the previous bitmap only when the previous entry was also
		// an image (type 2); otherwise a flat colour is used. img_w and img_h keep the previous
		// bitmap's size for the check further down.
		if(play_number==0||bitmap_buf==null){			
			drawableArray[0] =new ColorDrawable(0x666666);
			img_w=0;img_h=0;   //第一次播放图片 灰色过渡慢慢显示
		}else{
			if(fileType.get((play_number-1))!=2){
				drawableArray[0] =new ColorDrawable(0x666666);   //上一次的文件不是图片,使用灰色过渡
				img_w=0;img_h=0;  
			}else{
				img_w=bitmap_buf.getWidth();
				img_h=bitmap_buf.getHeight();
				drawableArray[0] =new BitmapDrawable(this.getBaseContext().getResources(),bitmap_buf);
			}
		} 
		//网络下载图片	
		if(fileUrl.get(play_number).indexOf("http")>=0){
			String url=fileUrl.get(play_number);	
			String id=getFileKey(url);			
			String cache=FileCachesBean.getFilePath(id);
			Date d1=null;Date d2=null;
			d1 = new Date();
			String loadtype="";
			if(cache!=null){
				bitmap_buf=readCaches(id);
				loadtype="cache";
			    if(bitmap_buf==null){
			    	bitmap_buf=getHttpBitmap(url);
			    	// FileCachesBean.clearCache runs on its own thread after each download, so it
			    	// does not delay the image.
			    	new Thread(){
						public void run(){  
				   				FileCachesBean.clearCache();
				   			}
					 }.start();
					 loadtype="http 2";					
			    }
			}else{
			   bitmap_buf=getHttpBitmap(url);			   
			   new Thread(){
					public void run(){  
			   				FileCachesBean.clearCache();
			   			}
				 }.start();
				 loadtype="http 1";
			}
			// The elapsed time and source are only logged.
			d2 = new Date();
            System.out.println("load:"+loadtype+" time:"+(d2.getTime() - d1.getTime())+" url:"+url);		
		}else{
			bitmap_buf=getLoacalBitmap(fileUrl.get(play_number));
		}			
		// A null bitmap from either source makes fade_in return null so the caller can skip the
		// image.
		if(bitmap_buf==null){	    	
	    	return null;
	    }else{
	        // When the old and new bitmaps differ in size the fade starts from the flat colour
	        // instead, so only same-size pictures cross-fade directly.
	        if(img_w!=bitmap_buf.getWidth()||img_h!=bitmap_buf.getHeight())
			    drawableArray[0] =new ColorDrawable(0x666666);
			drawableArray[1] =new BitmapDrawable(this.getBaseContext().getResources(),
						bitmap_buf);		 		 
			transitionDrawable = new TransitionDrawable(drawableArray);
			// The cross-fade runs over 2500 ms.
			transitionDrawable.startTransition(2500); 
	  		return transitionDrawable;	
	    }  
	}
	
	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time){
		// The formatter is fixed to GMT+0 so a millisecond count prints as elapsed time: 65000
		// becomes 00:01:05.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		// HH resets every 24 hours, so 90000000 ms (25 hours) prints 01:00:00.
		return sdf.format(time);
	}
	
	//进度条拖动控制
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// While the user drags, the auto-hide is cancelled in onStartTrackingTouch; on release it
		// is scheduled again HIDE_TIME later.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mHandler.removeCallbacks(hideRunnable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// Progress is read as a percentage, matching the *100 scaling in the key and swipe
				// handlers: progress 25 of a 200000 ms video seeks to 50000 ms.
				int time = mVideo.getDuration() * progress / 100;
				mVideo.seekTo(time);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			switch(msg.what){
			case VIDEO_PLAY:
				  // A position of 0 means nothing has played yet or the view was stopped, so
				  // labels and bars are reset.
				  if (mVideo.getCurrentPosition() > 0) {
					  mPlayTime.setText(formatTime(mVideo.getCurrentPosition()));
					  // Example: 30000 ms into a 120000 ms video with max 100 gives progress 25.
					  int progress = mVideo.getCurrentPosition() * mSeekBar.getMax() / mVideo.getDuration();
					  mSeekBar.setProgress(progress);
					  // The raw buffer percent is used as secondary progress, so it lines up with
					  // the bar when its max is 100.
					  mSeekBar.setSecondaryProgress(SeekBarBuffer);
					  now_time_clock.setText(formattime.format(new Date()));
				  } else {				   
				      mPlayTime.setText("00:00");
				      mSeekBar.setProgress(0);
				      mSeekBar.setSecondaryProgress(0);
				  }
			break;
			case HIDE_INFO_VIEW:
				showOrHide();
			break;
			// Same advance as in playTask: in playmode 1 the last index becomes -1, and the next
			// playTask run posts code 0 to close.
			case RETRY:
				if(playmode==1){
					if(play_number==filesize-1)
						  play_number=-1;
				    else
					 play_number++;	
				}else
					play_number++;
				playVideo();
		    break;
				
			}
		}
	};
	
    /**
     * showOrHide toggles, so two pending copies would cancel each other out; posts are paired with
     * removeCallbacks to keep at most one queued.
     */
    private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			showOrHide();
		}
	};
	   
	/**
	 * Shows both bars with entry animations only when the top bar is hidden, then restarts the
	 * HIDE_TIME countdown either way, so repeated key presses keep the bars up.
	 */
	private void showInfo() {
		if (mTopView.getVisibility() != View.VISIBLE) {
			mTopView.setVisibility(View.VISIBLE);
			mTopView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
			mTopView.startAnimation(animation);
			mBottomView.setVisibility(View.VISIBLE);
			mBottomView.clearAnimation();
			Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
			mBottomView.startAnimation(animation1);
		}
		// 移除延迟隐藏操作
		mHandler.removeCallbacks(hideRunnable);
		// 发送延迟隐藏操作
		mHandler.postDelayed(hideRunnable, HIDE_TIME);
	}
   
	/**
	 * The top bar's visibility decides the direction for both bars. Views become GONE only in the
	 * leave animation's end callback, so they stay visible while sliding out; hiding schedules
	 * nothing, while showing schedules the next hide.
	 */
	private void showOrHide() {
		if (mTopView.getVisibility() == View.VISIBLE) {
			 mTopView.clearAnimation();
			 Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
			 animation.setAnimationListener(new AnimationImp() {
				 public void onAnimationEnd(Animation animation) {
					 super.onAnimationEnd(animation);
					 mTopView.setVisibility(View.GONE);
				 }
			 });
			 mTopView.startAnimation(animation);
			  
			 mBottomView.clearAnimation();
			 Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
			 animation1.setAnimationListener(new AnimationImp() {
				 public void onAnimationEnd(Animation animation) {
					 super.onAnimationEnd(animation);
					 mBottomView.setVisibility(View.GONE);
				 }
			 });
			 mBottomView.startAnimation(animation1);
		} else {
			 mTopView.setVisibility(View.VISIBLE);
			 mTopView.clearAnimation();
			 Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
			 mTopView.startAnimation(animation);
			  
			 mBottomView.setVisibility(View.VISIBLE);
			 mBottomView.clearAnimation();
			 Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
			  mBottomView.startAnimation(animation1);
			  // 移除延迟隐藏操作
			   mHandler.removeCallbacks(hideRunnable);
			   // 发送延迟隐藏操作
			   mHandler.postDelayed(hideRunnable, HIDE_TIME);
		 }
	 }
    
	/**
	 * Shows or hides the pause icon and its backdrop together; v is a View visibility constant.
	 */
	private void play_pause(int v){
		player_pause.setVisibility(v);
		pause_bg.setVisibility(v);
	}
	
    //手动操作控制事件
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
		// ENTER toggles between pause and play, showing the pause overlay only while paused.
		case KeyEvent.KEYCODE_ENTER:
			if (mVideo.isPlaying()) {		
				mVideo.pause();
				play_pause(View.VISIBLE);
			} else {
				mVideo.start();
				play_pause(View.GONE);
			}
			showInfo();
			break;
		case KeyEvent.KEYCODE_BACK:
			// Only the first event of a held BACK key counts. A second press within 2500 ms of the
			// first closes playback; otherwise the time is stored and a hint is shown. Returning
			// true keeps the default back handling from finishing the activity by itself.
			if(event.getRepeatCount()==0){
			      if((System.currentTimeMillis()-exitTime)>2500){  
			            Toast.makeText(getApplicationContext(), "再按一次退出播放",Toast.LENGTH_SHORT).show();  
			            exitTime=System.currentTimeMillis();                     
		            }else{   
		            	closeplay(100);
		        }  
			      return true;
			}
            break;			
		case KeyEvent.KEYCODE_DPAD_UP: 			
			// While a load is in flight, up and down are swallowed so play_number cannot change
			// under the worker.
			if(clickwaiting){
				return true;
			}else{
				// For entries of type 3 or 4 the video view is stopped before the index moves.
				if(fileType.get(play_number)==3||fileType.get(play_number)==4)
					mVideo.stopPlayback();//在视频播放状态下不控制缓存
				PrevFile();
				playVideo();
			}	 	
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN://方向向下键 
			if(clickwaiting){
				return true;
			}else{
				if(fileType.get(play_number)==3||fileType.get(play_number)==4)
					mVideo.stopPlayback();//在视频播放状态下不控制缓存
				NextFile();
				playVideo();
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT://向左键	
			// Steps 10 s back and updates label and bar on a 0 to 100 scale. Example: at 40000 ms
			// of a 200000 ms video the target is 30000 ms and the bar shows 15.
			current = mVideo.getCurrentPosition();
			current = current - 10000;
			mSeekBar.setProgress(current * 100 / mVideo.getDuration());
			mPlayTime.setText(formatTime(current));
			mVideo.seekTo(current);
			showInfo();
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT://向右键 
			// Same as the left key, 10 s forward.
			current = mVideo.getCurrentPosition();
			current = current + 10000;
			mSeekBar.setProgress(current * 100 / mVideo.getDuration());
			mPlayTime.setText(formatTime(current));
			mVideo.seekTo(current);
			showInfo();
			return true;		
		} 
		// Any other key gets the default Activity handling.
		return super.onKeyDown(keyCode, event);
	} 
	  
	// 下一个文件
	private void NextFile(){	
		// An ended list (-1) is first set to 0 and then advanced, so with several files the next
		// index is 1.
		if(play_number==-1)
			play_number=0;
		// At the last index playmode 1 ends the list with -1 and other modes wrap to 0. The new
		// index is then looked up in play_error and a failed one is skipped by recursion; once
		// every file has failed, -1 is set. Example with 3 files where index 1 failed, starting at
		// 0: 0 becomes 1, 1 is failed, so it moves on to 2.
		if(play_number==filesize-1){
			if(playmode==1){
				play_number=-1;
			}else{				  	  
			    play_number=0;
			}				 
		}else
			play_number++;
	    //判断跳过的文件列表
	    if(play_error.get(play_number)!=null){
	    	// Once every file has failed the list ends, as at the end of playmode 1.
	    	if(play_error.size()==filesize)
	    	   play_number=-1;
	    	else if(play_number!=-1)
	    	   NextFile();
	    }
	}
	//上一个文件
	private void PrevFile(){
		// From the ended state (-1) it starts at the last index and steps back, so with 3 files Up
		// after the end shows index 1; at index 0 it stays at 0 without wrapping.
		if(play_number==-1)
			play_number=filesize-1;
		if(play_number>0)
		    play_number--;
		else
		   play_number=0;
		
	}
	     
	//双击或者返回时自定义退出
	private void closeplay(int type){		
		// Both timers are cancelled before finishing so no tick or task runs afterwards.
		if(taskplay!=null)
			taskplay.cancel();
		if(timer!=null)
		    timer.cancel();
		// Type 0 (end of list, from playhandler) finishes unless the list is one image, which
		// stays on screen; any other type, such as 3 or the 100 from the back key, always
		// finishes.
		if(type==0){
			if(filesize>1)
				 playFinish();
			else if(fileType.get(0)!=2){
				//其它一个的播发，同时也不是图片
				playFinish();
			}
		} else{
			playFinish();
		}
	}	

	/**
	 * Long presses of left and right are reported as handled and do nothing; other keys use the
	 * default.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		 boolean handled = true;
		 switch (keyCode) {
		 		case KeyEvent.KEYCODE_DPAD_LEFT:
		 			break;
		 		case KeyEvent.KEYCODE_DPAD_RIGHT:
		 			break;
		 		default:
		  			handled = super.onKeyLongPress(keyCode, event);
		 }
		 return handled;
	 }	
	
	@Override  
	public boolean onKeyUp(int keyCode, KeyEvent event) {  
		 // Left and right key-ups are consumed unless the release ends a long press
		 // (FLAG_CANCELED_LONG_PRESS set), in which case default handling runs.
		 if ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0) {  
	    	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT  
	                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {  
	            return true;  
	        }  
		 } 
		return super.onKeyUp(keyCode, event); 	      
	}

	/**
	 * Two-pass decode: the first pass reads only the size into the static opt, computeSampleSize
	 * picks a divisor that keeps the pixel count within the cap (-1 disables the side-length
	 * bound), and the second pass decodes the file with it. An IOException or failed decode
	 * returns null.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		  Bitmap bitmap=null;
		  try {	  
			  // 图片分辨率压缩
			  opt= new BitmapFactory.Options();			
			  opt.inJustDecodeBounds = true;
			  BitmapFactory.decodeFile(url, opt);
			  opt.inJustDecodeBounds = false;			              
			  opt.inSampleSize = computeSampleSize(opt, -1, 8294400);			  
			  
			  fis = new FileInputStream(url);
			  bitmap = BitmapFactory.decodeStream(fis, null, opt);
			  fis.close();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
		  return bitmap;
	 } 
	
	/**
	 * Downloads the whole body into htmldata, writes it to a temp file only so ExifInterface can
	 * read the orientation, then decodes twice like the local path but with a minimum side of
	 * 1080. Example: a 4000x3000 image gets sample size 2 and decodes to 2000x1500.
	 */
	public static Bitmap getHttpBitmap(String url){
		  HttpURLConnection conn = null;
		  InputStream is = null;
		  boolean isnull=false;
		  try {
			  conn = (HttpURLConnection) new URL(url).openConnection();
			  conn.setDoInput(true); // 设置输入流
			  conn.setUseCaches(false); // 设置是否使用缓存
			  conn.setConnectTimeout(3000);
			  conn.setRequestMethod("GET");
			  // httpcode is static and read by playTask to choose its messages; each request
			  // overwrites it.
			  httpcode = conn.getResponseCode();
			  System.out.print("httpCode "+conn.getResponseCode()+"  ");
			  if (conn.getResponseCode() == 200) {
				  is=conn.getInputStream();
				  htmldata=readInputStream(is);
				  int degree=getExifOrientation(writeTemp());
				  opt= new BitmapFactory.Options();			
				  opt.inJustDecodeBounds = true;
				  bitmap = BitmapFactory.decodeByteArray(htmldata, 0, htmldata.length, opt);						
		          opt.inSampleSize = computeSampleSize(opt, 1080, 8294400);
		          opt.inJustDecodeBounds = false;
		          bitmap= BitmapFactory.decodeByteArray(htmldata, 0, htmldata.length, opt);
		          // UserCacheBean.getOrientation selects the turn: mode 1 applies the EXIF angle
		          // directly; mode 2 maps EXIF 0 to 90, 180 to 90 and 270 to 180 degrees, and
		          // leaves EXIF 90 as decoded.
		          if(UserCacheBean.getOrientation()==1){
		        	if(degree==90||degree==180||degree==270){
		        	    Matrix matrix = new Matrix();
		        	    matrix.postRotate(degree); // 旋转angle度
		        	    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);// 从新生成图片
		        	}
		          }else if(UserCacheBean.getOrientation()==2){
		        	  if(degree==0||degree==180||degree==270){
				        	Matrix matrix = new Matrix();
				        	if(degree==0)
				        	    matrix.postRotate(90); // 旋转angle度
				        	else
				        		matrix.postRotate(degree-90); // 旋转angle度
				        	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);// 从新生成图片
				       }
		          }
				 // Only a decoded bitmap is cached; writeCaches reads the static bitmap field, so
				 // it runs after the rotation above.
				 if(bitmap==null){
					isnull=true;
				 }else{
					 writeCaches(url);//写缓存
					 isnull=false;
				 }
			  }else{
			 	     isnull=true;
			  }
				
		  }catch(Exception e) {
			  e.printStackTrace();
			  isnull=true;
		  }finally{
			  // The response code is read again; if the connection was never opened, the exception
			  // is caught here and httpcode keeps its earlier value.
			  try {
				  httpcode=conn.getResponseCode();
				  if(is!=null) is.close();
			  } catch (Exception e) { 
				 e.printStackTrace(); 
			  }  
			  if(conn!=null) conn.disconnect();
		  }
		  // Any non-200 status or exception makes the result null.
		  if(isnull) 
			  return null;
		  else
		      return bitmap;
	}

    //通过输入流获取缓存
	private static Bitmap readCaches(String id){
		// Cached images live at cachepath/<key>.rbj; a successful decode is reported to
		// FileCachesBean.setCacheTop, and a missing or unreadable file returns null without
		// touching the index.
		String path=cachepath+"/"+id+".rbj";
		Bitmap b=BitmapFactory.decodeFile(path);
		if(b!=null)
		     FileCachesBean.setCacheTop(id);
		return b;
	}
	//生成临时文件，用来读取绝对值
	private static String writeTemp(){
		// The same cachepath/data file is overwritten on each download, so it holds only the
		// latest body; the path is returned whether or not the write succeeded.
		String path=cachepath+"/data";
		try {
			File file = new File(path);
			FileOutputStream fops = new FileOutputStream(file);
			fops.write(htmldata);    
			fops.flush();
			fops.close();
		} catch (IOException e) {
			  e.printStackTrace();
			
		}
		return path;
	}   
	
	/**
	 * 从EXIF内取出方向数据
	 * @param filepath 文件路径
	 * @return 返回角度值
	 */
	public static int getExifOrientation(String filepath) {
		 // Returns 0 when the file cannot be opened, the tag is absent (default 0), or the value
		 // is anything other than the three plain rotations.
		 int degree = 0;
		 ExifInterface exif=null;
		 try {
		 	 exif = new ExifInterface(filepath);
		 } catch (IOException ex) {
		 }
		 if (exif != null) {
			 int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		 	 if (orientation != -1) {
		 	     // We only recognize a subset of orientation tag values.
		  		 switch(orientation) {
		      		case ExifInterface.ORIENTATION_ROTATE_90:
		        		degree = 90;
		       		break;

		      		case ExifInterface.ORIENTATION_ROTATE_180:
		        	 	degree = 180;
		        	 	break;

		      		case ExifInterface.ORIENTATION_ROTATE_270:
		        		degree = 270;
		        	 	break;  
		  		 }
		  		 
		 	 }
		 }
		 return degree;
	 }
	//写缓存
	private static boolean writeCaches(String url){
		// Stores the static bitmap as quality-100 JPEG under the same key readCaches uses, then
		// registers id, path and file size with FileCachesBean.
		String id=getFileKey(url);
		boolean r=false;
    	try {
    			String path=cachepath+"/"+id+".rbj";
    			System.out.print(" add Caches:"+path+" ");
    			File file = new File(path);
				FileOutputStream fs = new FileOutputStream(file);
				if(fs!=null){
					if(bitmap!=null){						
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fs);					
						fs.flush();
					}
					fs.close();
					r=true;
					FileCachesBean.setCaches(id,path,file.length());
					System.out.print(" OK ");
				}    			
			} catch (IOException e) {
				r=false;
				e.printStackTrace();
			 }
		
		return r;
    }
	/**
	 * 图片压缩精准算法 
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	private  static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
		// lowerBound is the smallest divisor keeping w*h/divisor² within maxNumOfPixels;
		// upperBound comes from minSideLength; -1 disables either. Example 4000x3000, 1080,
		// 8294400: lowerBound = ceil(sqrt(12000000/8294400)) = 2, upperBound = (int)sqrt(max(3,2))
		// = 1, so 2 is returned.
		int initialSize =1;
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :(int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :(int) Math.sqrt(Math.max(Math.floor(w / minSideLength),Math.floor(h / minSideLength)));
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            initialSize = 1;
        } else if (minSideLength == -1) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }
        return initialSize;
	}
	/**
	 * 大图裁剪倍数
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	public static int computeSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
		    // Values up to 8 round up to a power of two (3 gives 4), larger ones to a multiple of
		    // 8 (10 gives 16, 17 gives 24).
		    int initialSize =computeInitialSampleSize(options, minSideLength,maxNumOfPixels);
		    int roundedSize;
		    if (initialSize <= 8) {
		        roundedSize = 1;
		        while (roundedSize < initialSize) {
		            roundedSize <<= 1;
		        }
		     } else {
		    	roundedSize = (initialSize + 7) / 8 * 8;
		     }
		
		     return roundedSize;
	  }
	
	/**
	 * Finishes the activity held in vp, if any.
	 */
	public  static void playFinish(){
		    if(vp!=null)
		       vp.finish();
	  }
	//输出为 字节流
	public  static byte[] readInputStream(InputStream inStream) throws Exception{  
        // Reads in 1 KB chunks until end of stream, closes the stream and returns every byte, so
        // the whole body is held in memory.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = -1;  
        while( (len = inStream.read(buffer)) !=-1){  
            outStream.write(buffer, 0, len);  
        }  
        inStream.close();  
        return outStream.toByteArray();  
    }  
	
	//清除所有缓存
	private static void clearFileCache(){
		//清除系统缓存
	    cleanExternalCache(vp);
		//清除图片缓存
		FileCachesBean.clearFileCache();
    }
	
	/**
	 * Only when external storage is mounted, deletes the entries directly inside the app's
	 * external cache directory; File.delete does not remove non-empty subdirectories.
	 */
	public static void cleanExternalCache(Context context) {
    	   if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
           deleteFilesByDirectory(context.getExternalCacheDir());
        }
	}
     
	private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }     
	}
	
    /**
     * The key is the value of UserCacheBean.getAp_IP(), an underscore and the URL's last path
     * segment, so a URL ending in "/a/b.jpg" keys on "b.jpg" and two URLs with that file name
     * share an entry.
     */
    private static String getFileKey(String url){
    	return UserCacheBean.getAp_IP()+"_"+url.substring(url.lastIndexOf("/") + 1);
    }
    
	//视频加载
	Runnable playTask=new Runnable(){  
	    	  @Override  
			  public void run() {
				clickwaiting=true;
	    		boolean r=true;
	    		if(play_number==-1){
	    			sendMsg(0);
	    		}else{
						if(timerTask!=null)  timerTask.cancel();
						taskplay.cancel();
						//下载并解析
						while(r){							
							// When the first entry is type 2 the whole list is a slideshow and a
							// valid index ends the loop at once with code 1; any other first type
							// requests a video load with code 2.
							if(fileType.get(0)==2){
								if(play_number>=0){//正常播放
									r=false;
									sendMsg(1);
									continue;
								}else if(httpcode==-1){
										// A toast from this worker thread needs a Looper;
										// Looper.loop blocks this thread until that looper quits.
										Looper.prepare();  
										Toast.makeText(getApplicationContext(), "推送异常！", Toast.LENGTH_SHORT).show(); 
										sendMsg(0);  
										Looper.loop();
										closeplay(100);
										return ;
									}else if(httpcode==0){
										Looper.prepare();  
										Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_SHORT).show(); 
										sendMsg(0);  
										Looper.loop(); 
										closeplay(100);
										return ;
									}else if(httpcode==404){
										// playerror counts 404 results across runs; once it equals
										// the file count, code 3 closes playback.
										playerror++;
										if(playerror==filesize){
										   Looper.prepare();  
										   Toast.makeText(getApplicationContext(), "推送失败！", Toast.LENGTH_SHORT).show(); 
										   sendMsg(3);
										   Looper.loop();  
										   return;	
										}
									}
									//判断播放类型
									if(playmode==1){
										if(play_number==filesize-1)
											play_number=-1;
										else
									        play_number++;	
									}else
										play_number++;
		
							}else{
								msg=new Message();
							    data=new Bundle();
							    data.putInt("value", 2);
								msg.setData(data);
								playhandler.sendMessage(msg);
								r=false;
							}
						}//end of while
	    		}
	    	}
     };
     
    /**
     * Runs on the main thread: codes 0 and 3 call closeplay, 1 switches to the image layer, 2 to
     * the video layer. clickwaiting is cleared at the end so the next playVideo may start.
     */
    Handler playhandler=new Handler(){
      @Override    
      public void handleMessage(Message msg) {    
        super.handleMessage(msg);
        int val=msg.getData().getInt("value");
        if(val==0||val==3){
        	closeplay(val);//播放结束
        }else if(val==1){ 
       		if(rl_video.getVisibility()==View.VISIBLE){
    			rl_video.setVisibility(View.GONE);
    			rl_img.setVisibility(View.VISIBLE); 
    	    }						
          if(vp==null) return;
          // The pager is built once per playlist; onNewIntent sets adapter to null so a new one is
          // made for the new list.
          if(adapter==null){
        	  adapter= new ImgAdapter(fileUrl,vp,mHandler);
        	  img_view.setAdapter(adapter);
        	  img_view.setOffscreenPageLimit(1);
        	  try {
        	 		 // Replaces ViewPager's private mScroller field by reflection with a
        	 		 // ChangeSpeedScroller so page changes take 1000 ms on an accelerating curve;
        	 		 // if the field is missing, the default scroller stays.
        	 		 Field mScroller = ViewPager.class.getDeclaredField("mScroller");
        	 		 mScroller.setAccessible(true);
        	 		 ChangeSpeedScroller scroller = new ChangeSpeedScroller(img_view.getContext(),new AccelerateInterpolator());
        	 		 scroller.setDuration(1000);
        	 		 mScroller.set(img_view, scroller);
        	 	} catch (NoSuchFieldException e) {					
        	 		e.printStackTrace();
        	 	} catch (IllegalAccessException e) {					
        	 		e.printStackTrace();
        	 	}
        	  img_view.setPageTransformer(true, new DepthPageTransformer());
        	  img_view.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
        				@Override
        				public void onPageScrollStateChanged(int state) {	}
        				@Override
        				public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {	}
        				@Override
        				public void onPageSelected(int position) {
          					// Page changes by any source set play_number, keeping the index in
          					// step with the pager.
          					play_number=position;
        				}});
          } else{
        	  // With an existing adapter, the index is passed to it and the pager moves to that
        	  // page.
        	  adapter.setCurrentplaynum(play_number);
        	  img_view.setCurrentItem(play_number);
          }
        }else if(val==2){
          uri = Uri.parse(fileUrl.get(play_number));
          if(rl_img.getVisibility()==View.VISIBLE){
      			rl_img.setVisibility(View.GONE);
      			rl_video.setVisibility(View.VISIBLE); 
      	  }	
          video_name.setText(fileName.get(play_number));
  		  //显示占位符
  		  placeholder.setVisibility(View.VISIBLE);
          // setVideoURI starts preparation; onPrepared then sizes the view, starts playback and
          // hides the placeholder.
          mVideo.setVideoURI(uri);
          mVideo.requestFocus();	
        }
        clickwaiting=false;
      }
    }; 
  
 /**
  * Empty listener so the anonymous subclasses in showOrHide override only onAnimationEnd.
  */
 private class AnimationImp implements Animation.AnimationListener{
 	public void onAnimationEnd(Animation animation) {}
	public void onAnimationRepeat(Animation animation) {}
	public void onAnimationStart(Animation animation) {}
 }
       
 private static final String Tag="VideoPlay";
 
 public ViewPager img_view;
 /**
  * Holds this activity through a WeakReference.
  */
 public ImageHandler handler = new ImageHandler(new WeakReference<VideoPlayActiviy>(this));	
 private RelativeLayout rl_video=null;//视频播放层
 private RelativeLayout rl_img=null;//图片播放层
 private RelativeLayout video_play_box=null;//父视图
 private List<String> fileUrl = new ArrayList<String>();
 private List<String> fileName = new ArrayList<String>();
 private List<Integer> fileType = new ArrayList<Integer>();
 /**
  * play_number indexes fileUrl, fileName and fileType; -1 means the list has ended.
  */
 private int play_number=0,filesize=0; 
 private Uri uri = null;
 private TextView video_name=null;//文件名视图
 private TextView now_time_clock=null;//时钟视图
 private Runnable title_gone=null;
 private ImageButton ibReturn; 
 private TextView tvCaption;
 /**
  * Set at the end of onCreate; used by playFinish, playhandler and the cache cleaner.
  */
 private static VideoPlayActiviy vp=null;
 private static final int HIDE_TIME = 5000;
 private FullScreenVideoView mVideo;
 private int playTime;
 private TextView mDurationTime;// 播放总时间 
 private TextView mPlayTime;// 播放时间 
 private SeekBar mSeekBar;// 进度条 
 private View mTopView;// 播放信息选项
 private View mBottomView;// 播放控制选项 
 private float height,width;
 private MediaController mController;
 private static final int VIDEO_PLAY = 1;//时间更新
 private static final int HIDE_INFO_VIEW = 2;//显示或隐藏控制选项
 private static final int RETRY = 3;//重新加载下一个文件 
 private AlphaAnimation alphaAnimation;
 private ImageView player_pause=null;
 private View pause_bg=null;
 int playmode=0;//播放模式
 private FrameLayout placeholder=null;//占位符
 int  current=0;
 /**
  * Ticker that posts VIDEO_PLAY every second; replaced in onPrepared and dropped on completion.
  */
 private Timer timer = new Timer();//计时 
 private Timer taskplay =new Timer();
 private TimerTask timerTask=null;
 private int IMG_PLAY_TIME=5000;//幻灯片延迟
 /**
  * Time of the last BACK press, compared against a 2500 ms window.
  */
 private long exitTime = 0;//双击次数判断
 /**
  * Wall-clock format, set to GMT+8 in onCreate.
  */
 private SimpleDateFormat formattime = new SimpleDateFormat("HH:mm:ss");
 private Message msg=null; 
 private Bundle data=null; 
 /**
  * True from playVideo until playhandler handles the result; while set, playVideo does nothing and
  * up and down are ignored.
  */
 private boolean clickwaiting=false;//点击事件判断 
 private int playerror=0;
 Timer timer_start=null;
 private Map<Integer,Boolean> play_error=null;
    //图片播放参数
 Bitmap bitmap_buf=null;
 private TransitionDrawable transitionDrawable=null;
 /**
  * Slot 0 is the start of the fade and slot 1 the new image; the array is reused by every fade_in
  * call.
  */
 Drawable[] drawableArray =new Drawable[2];
 private ImgAdapter adapter;
 private Drawable draw;
 int img_w=0,img_h=0;
 private  static FileInputStream fis=null; 
 private static BitmapFactory.Options opt=null;
 /**
  * Static scratch shared by the image helpers: getHttpBitmap fills htmldata and bitmap, and
  * writeTemp and writeCaches read them afterwards.
  */
 private static  Bitmap bitmap=null;
 private static int httpcode=-1;//http请求状态码
 private static byte[] htmldata=null;
 /**
  * Empty until onCreate sets it to the external cache directory.
  */
 private static String cachepath="";
 /**
  * Last buffer percentage reported by the media player, 0 to 100.
  */
 private int SeekBarBuffer=0;//视频缓冲

}
