/*
 * Runs a full-screen game whose drawing and logic live in native code behind a GL surface view,
 * and passes Android events to that code. onCreate sets up billing and stores static handles to
 * the activity, its application context and an APKManager. It then builds a frame layout that
 * holds the GL view and hands that layout to FadeInOut; the static getters let other classes reach
 * these objects later. Touches are packed into arrays for CFKNative, and pause and resume stop and
 * restart rendering and sound. Purchases go through ElvarenFee, whose success callback tells
 * native code which stage was bought, and the back key opens a dialog that may submit the score
 * before the process is killed.
 */
package com.elrevia.cnavi.CITY_JOY_FULL;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seldenia.adk.apk.apkmanager.APKManager;
import com.seldenia.adk.dbg.CFKDebug;
import com.seldenia.adk.pack.sound.SoundBGM;
import com.seldenia.adk.pack.sound.SoundEffect;
import com.seldenia.adk.ui.ApplicationExtSupport;
import com.seldenia.adk.ui.ChinaTelecomSmsBillingHandler;
import com.seldenia.adk.uifade.FadeInOut;
import com.seldenia.check_it_out.CFKCheckItOut;
import com.seldenia.ndk.pack.CFKNative;
import com.seldenia.ogles.pack.CFKGLSurfaceView;
import com.briveno.qknplatform.util.Util;
import com.elvaren.ElvarenFee;
import com.elvaren.ElvarenFeeResultListener;
import com.elvaren.webfee.ElvarenFeeChannel;

public class CITY_JOY_FULL_CM extends Activity 
{
	static final boolean NETWORK_TEST = false;
	/**
	 * Each touch state code is a single-bit flag, and these values, not MotionEvent actions, are
	 * what CFKNative.SetTouchValueDevice receives as the action of each sample.
	 */
	static final int TOUCH_STATE_RELEASE = 0x00000010;
	static final int TOUCH_STATE_CANCEL = 0x00000020;
	static final int TOUCH_STATE_DOWN = 0x00000040;
	static final int TOUCH_STATE_DOWNMOVE = 0x00000080;
	
	/**
	 * Sets the size of the per-event touch arrays; at 1, only the first pointer of a multi-touch
	 * event is read.
	 */
	static final int TOUCH_VAL_NUMS = 1;
	static final boolean _EN_QUICKMODE = true;
	public static EditText join_email;
	
	LinearLayout join_container;
	LinearLayout join_horizon;
	FrameLayout join_li1;
	FrameLayout join_li2;
	FrameLayout join_li3;
	FrameLayout join_li4;
	FrameLayout join_topMargin;
	LinearLayout join_vertical1;
	LinearLayout join_vertical2;
	public static EditText join_id;
	public static EditText join_pass;
	
	public static EditText join_repass;
	public static EditText login_email;
	public static EditText login_id;
	public static EditText login_pass;
	public static EditText msg_edit;
	
	 LinearLayout login_container;
	 LinearLayout login_horizon;
	 FrameLayout login_li1;
	 FrameLayout login_li2;
	 FrameLayout login_topMargin;
	 LinearLayout login_vertical1;
	 LinearLayout login_vertical2;
	
	 LinearLayout msg_container;
	 LinearLayout msg_horizon;
	 FrameLayout msg_li;
	 FrameLayout msg_topMargin;
	 LinearLayout msg_vertical1;
	 LinearLayout msg_vertical2;
	
	/**
	 * _ctx, instance and _apkmgr are static and assigned in onCreate, so the getters below return
	 * null until that has run.
	 */
	private static Context _ctx = null;
	private static CITY_JOY_FULL_CM instance = null;
	private static APKManager _apkmgr = null;
	/**
	 * Shared wait flag: zero means not waiting, and any other value makes __chkWait__ return true.
	 * Being static, it outlives a single activity instance.
	 */
	private static int __WAIT_SAPHORE = 0;


	CFKGLSurfaceView mEGlView;
	
	private ProgressDialog mProgressDialog;
	
	PasswordTransformationMethod passwdfm = new PasswordTransformationMethod();
	
	Thread thread_host;
		
	public static CITY_JOY_FULL_CM getInstance()
	{
		return CITY_JOY_FULL_CM.instance;
	}
	public static Context getInstanceContext()
	{
		return CITY_JOY_FULL_CM._ctx;
	}
	public static APKManager getAPKManager()
	{
		return CITY_JOY_FULL_CM._apkmgr;
	}
	
	/**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
		String ch_id_str = null;
    	try{
		// Reads the channel id from the application meta-data.
		ApplicationInfo app_info = getPackageManager().getApplicationInfo( getPackageName(), PackageManager.GET_META_DATA );
		ch_id_str = app_info.metaData.getString( "QKN_CHANNEL_ID" );

    	}catch (Exception e){
    		e.printStackTrace();
    	}

    	// If the application has no meta-data bundle, metaData is null and getString throws; the
    	// catch then leaves ch_id_str null, which is logged as __NONE__.
    	if( ch_id_str != null )
    		Log.i( "KKK", "KKK  ::" + ch_id_str );
    	else
    		Log.i( "KKK", "KKK  ::__NONE__" );

    	// Billing is set up before instance and _apkmgr are assigned; its listener reads
    	// getAPKManager() only when a callback runs, so those fields must be set by then.
    	this.__Initailze_ChinaMobile_IAP();

    	CITY_JOY_FULL_CM.instance = this;
    	Log.e("[START_APP] :: ", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ START APP 2 @@@@@@@@@@@@@@@@@@@@@@@@" );
    	
    	// Window features must be requested before setContentView, which this method calls last;
    	// requesting them afterwards would throw.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    	
    	CFKCheckItOut.Initaizle(this);
        CITY_JOY_FULL_CM._ctx = this.getApplicationContext();
        
        CFKDebug.Dump_APKINFO(CITY_JOY_FULL_CM._ctx);
        
        // The APKManager is given this activity, and the window calls that follow go through its
        // GetActivity(), repeating the full-screen setup there and making the window format
        // translucent.
        CITY_JOY_FULL_CM._apkmgr = new APKManager();        
        CITY_JOY_FULL_CM._apkmgr.IniatilzeAPKManager(this);
        
        CITY_JOY_FULL_CM._apkmgr.GetActivity().requestWindowFeature( Window.FEATURE_NO_TITLE);
        Window win = CITY_JOY_FULL_CM._apkmgr.GetActivity().getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        CITY_JOY_FULL_CM._apkmgr.GetActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);  
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );

        int widthPixels  = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        

        CFKDebug.__LOG("[ACTIVITY_INIT] :: Iniaizlie APK Manager on ADK");
        
        try {
			Thread.sleep(0);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
        FrameLayout rootLayout = new FrameLayout( this );
        
        try {
			Thread.sleep(0);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		this.mEGlView = new CFKGLSurfaceView(this.getApplication());
		this.mEGlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		this.mEGlView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		
		// The GL view fills the frame layout, so any view added to the layout later is drawn over
		// it.
		rootLayout.addView(this.mEGlView, ViewGroup.LayoutParams.FILL_PARENT,    // width
								    ViewGroup.LayoutParams.FILL_PARENT);   // height
		
		ApplicationExtSupport.getInstance().Initailze(this.getApplicationContext());

    	ChinaTelecomSmsBillingHandler.getInstance();
    	
		FadeInOut.getInstance().SetContext(this.getApplicationContext());
		// FadeInOut takes its size from the APK manager's device width and height rather than from
		// displayMetrics, along with the root layout it works on.
		FadeInOut.getInstance().InitailzeFadeInOut(CITY_JOY_FULL_CM._apkmgr.getDeviceWidth(),
				                                   CITY_JOY_FULL_CM._apkmgr.getDeviceHeight(), rootLayout);
		
		// The content view is set only once every child is in place.
		this.setContentView( rootLayout );		
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    @Override
    public void onDestroy()
    {
    	CFKDebug.__LOGV("[START_APP] :: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@ DESTORY APP @@@@@@@@@@@@@@@@@@@@@@@@" );
    	// Stops the accelerometer through the GL view before the superclass teardown, then
    	// uninitialises the native side; mEGlView is assigned only in onCreate.
    	this.mEGlView.GetCFKRenderStopAccelerometer();
        super.onDestroy();
        CFKNative.Uninit();
        System.gc();
        System.runFinalization();
        CFKDebug.__LOGV("[END_APP] :: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@ END APP @@@@@@@@@@@@@@@@@@@@@@@@" );
    } 
    @Override
    protected void onResume() 
    {
    	CFKDebug.__LOGV( "[START_APP] :: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@ RESUME APP @@@@@@@@@@@@@@@@@@@@@@@@");	
    	// Music resumes on every resume; the second Play below runs only when a pause has set the
    	// lock.
    	SoundBGM.getInstance().Play();
    	super.onResume();
    	// onPauseLock is set by onPause and nothing here clears it, so after the first pause every
    	// resume restarts rendering.
    	if( this.onPauseLock == 1 )
    	{
    		this.mEGlView.SetRenderRun(true);
    	}
    	
    	if(Task_Music_Button_Lock == 1)
    	{
    		SoundBGM.getInstance().Play();
    		Task_Music_Button_Lock = 0;
		
    		// Restart looping effects; effect 28 is played once
    		for(int i=0; i<SoundEffect.getInstance().getSNDEF_NUMS(); i++)
    		{
    			// Only effects whose loop check reads -2 are replayed. For example, if
    			// getLoopCheck[5] is -2, effect 5 restarts with -1, while index 28 is passed 0.
    			if( SoundEffect.getInstance().getLoopCheck[i] == -2 )
    			{
	    			if( i != 28 )
	    				SoundEffect.getInstance().PlaySoundEffect( i, -1 );
	    			else
	    				SoundEffect.getInstance().PlaySoundEffect( i, 0 );
	    				}
    		}
    	}
    }

    /**
     * Both locks start at 0, so the first onResume after onCreate skips the render restart and the
     * effect replay.
     */
    int onPauseLock = 0;
    int Task_Music_Button_Lock = 0;
    @Override
    protected void onPause() 
    {
    	CFKDebug.__LOGV("[START_APP] :: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@ PAUSE APP @@@@@@@@@@@@@@@@@@@@@@@@" );
    	SoundBGM.getInstance().Pause();
    	// Rendering stops here; the locks set below make onResume restart it and replay the looping effects.
    	this.mEGlView.SetRenderRun(false);
    	this.onPauseLock = 1;
    	this.Task_Music_Button_Lock = 1;
    	super.onPause();    	
    }

	protected boolean _gameTouchEnable = true;
    @Override
	public boolean onTouchEvent( MotionEvent evt )
	{
		if( this._gameTouchEnable )
		{
			// The arrays are allocated fresh for each event with one slot per tracked pointer, and
			// touchCount always equals TOUCH_VAL_NUMS.
			final int[] touchX   = new int[CITY_JOY_FULL_CM.TOUCH_VAL_NUMS];
			final int[] touchY   = new int[CITY_JOY_FULL_CM.TOUCH_VAL_NUMS];
			final int[] touchVal = new int[CITY_JOY_FULL_CM.TOUCH_VAL_NUMS];
			final int touchCount = CITY_JOY_FULL_CM.TOUCH_VAL_NUMS;
			
			for( int i=0; i<CITY_JOY_FULL_CM.TOUCH_VAL_NUMS; i++ )
			{
				touchX[i] = ( int )evt.getX( i );
				touchY[i] = ( int )evt.getY( i );
				
				// getAction() is not masked, so pointer actions from a second finger fall to
				// default and leave touchVal at 0. For example, a first-finger press gives
				// ACTION_DOWN, and touchVal[0] becomes 0x40.
				switch( evt.getAction() )
				{
					case MotionEvent.ACTION_DOWN   :touchVal[i] = CITY_JOY_FULL_CM.TOUCH_STATE_DOWN;break;
					case MotionEvent.ACTION_MOVE   :touchVal[i] = CITY_JOY_FULL_CM.TOUCH_STATE_DOWNMOVE;break;
					case MotionEvent.ACTION_UP     :touchVal[i] = CITY_JOY_FULL_CM.TOUCH_STATE_RELEASE;break;
					case MotionEvent.ACTION_CANCEL :touchVal[i] = CITY_JOY_FULL_CM.TOUCH_STATE_CANCEL;break;
					default: break;
				}
			}
							
			CFKNative.SetTouchValueDevice( touchCount, touchX, touchY, touchVal );
			
			try {
				// Sleeps 16 ms on the UI thread after each forwarded event, which limits how often
				// native code receives touch samples.
				Thread.sleep( 0x10 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;		
		}
		else
		{
			// With touch disabled, the event is still reported as handled, so it is dropped
			// instead of reaching default handling.
			return true;
		}
			
	}
	
	/**
	 * The getter is static and the setter is an instance method, but both work on the same static
	 * field.
	 */
	public static int GetWaitSemaphore(){return __WAIT_SAPHORE;}
	public void SetWaitSemaphore(int state){__WAIT_SAPHORE = state;}
	public boolean __chkWait__(){ return __WAIT_SAPHORE != 0; }

	/**
	 * Sets continuous redraw, the same mode onCreate leaves the view in.
	 */
	public void __OGLES_DrawON(){ this.mEGlView.setRenderMode( GLSurfaceView.RENDERMODE_CONTINUOUSLY ); }
	public void SetTouchEnable(boolean b){ this._gameTouchEnable = b; }
	
	// Initialize China Mobile IAP
	private void __Initailze_ChinaMobile_IAP()
	{		
		// Each of the three outcomes re-enables touch, so input comes back whatever the result;
		// only success applies a purchase.
		ElvarenFee.init( this, new ElvarenFeeResultListener() {
            @Override
            public void elvarenFeeSucceed(String str_GameUserId, int feeMoney,
                    ElvarenFeeChannel feeChannel, String str_Order) {
                System.out.println("egameFeeSuccess");
                // 计费请求发送成功的处理代码放这里
                Toast.makeText(CITY_JOY_FULL_CM.getAPKManager().GetActivity(), "计费请求发送成功", Toast.LENGTH_LONG).show();
                // The -1 argument is not read; the stage comes from SaveOrderIDX, which
                // _FN_Order_ELVAREN stored when the request was made.
                _FN_OrderResultOK( -1 );
                SetTouchEnable( true );
            }
            @Override
            public void elvarenFeeFailed() {
                System.out.println("egameFeeFailed");
                // 计费请求发送失败的处理代码放这里
                Toast.makeText(CITY_JOY_FULL_CM.getAPKManager().GetActivity(), "计费请求发送失败", Toast.LENGTH_LONG).show();
                SetTouchEnable( true );
            }
            @Override
            public void elvarenFeeCancel() {
                System.out.println("egameFeeCancel");
                // 计费请求取消的处理代码放这里
                SetTouchEnable( true );
            }
        } );
	}
	
	/**
	 * Passes the index unchanged to CFKCheckItOut.
	 */
	public void _FN_Order( int idx ) { CFKCheckItOut.PayEreaserIDX( idx ); }
	
	/**
	 * Links a pay request to its success callback. Because it holds only the latest index, a
	 * second request made before the first returns replaces it.
	 */
	private static int SaveOrderIDX = 0;

    public void _FN_Order_ELVAREN( int idx )
    {
        final int goodsCnt = 1;
        SaveOrderIDX = idx;

        this.SetTouchEnable( true );

        // The user id sent to billing is the gMacAddr field of the billing handler.
        final String UserID = ChinaTelecomSmsBillingHandler.getInstance().gMacAddr;
        int fee;
        String goodsID;
        String itm;

        // For example, idx 3 pays a fee of 2 for goods "3". Any index other than 2 or 3 returns
        // before pay, though SaveOrderIDX already holds that index.
        switch( idx )
        {
            case 2:
                fee = 1; goodsID = "2"; itm = "舞台购买2";
                break;

            case 3:
                fee = 2; goodsID = "3"; itm = "舞台购买3";
                break;

            default:
                return;
        }

        // Request billing through ElvarenFee
        ElvarenFee.pay( UserID, fee, goodsCnt, goodsID, itm );
    }

	public void _FN_OrderResultOK( int idx )
    {
		// Indices 2 and 3 map to the same stage numbers in native code; any other stored value
		// does nothing.
		switch( SaveOrderIDX )
		{
		    case 2: CFKNative.SetPurchaseStageJNI( 2 ); break;
		    case 3: CFKNative.SetPurchaseStageJNI( 3 ); break;

		    default: break;
		}
	}

    private void exitGame() {
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {	
					APKManager apkmgr = CITY_JOY_FULL_CM.getAPKManager();
					// The dialog is built on the APK manager's activity, not directly on this
					// instance.
					AlertDialog.Builder builder = new AlertDialog.Builder(apkmgr.GetActivity());
					builder.setMessage("上传游戏分数到切克闹！取消游戏退出！");
					builder.setCancelable(false);
					builder.setPositiveButton("确认",new DialogInterface.OnClickListener() 
					{
	
					                    @Override
					                    public void onClick(DialogInterface dialog, int id) 
					                    {
					                    	// When Util.checkQiekeNao returns false, none of the
					                    	// score handling below runs.
					                    	if(Util.checkQiekeNao(CITY_JOY_FULL_CM.getAPKManager().GetActivity(),
				                                true))
					                    	{
					                    		// The score is read again for each check: a score
					                    		// above maxScore is submitted, and one at or below
					                    		// it moves the task back and kills the process.
					                    		if(CFKCheckItOut.GetScoreJNI() > CFKCheckItOut.maxScore)
					                    		{
						                    		Log.i("[CIO]", "UPDATE -SUBMIT");
					                    		      CFKCheckItOut.SubmitScoreExit( CFKCheckItOut.GetScoreJNI() );      	        
						                    		
					                    		}
					                    		
					                    		  if(CFKCheckItOut.GetScoreJNI() <= CFKCheckItOut.maxScore)
					                              {
					                                Log.i("[CIO]", "NO -SUBMIT");
					                                APKManager apkmgr = CITY_JOY_FULL_CM.getAPKManager();
					                                // moveTaskToBack runs before killProcess, so the
					                                // system screen is shown when the process ends.
					                                apkmgr.GetActivity().moveTaskToBack(true);
					                                android.os.Process.killProcess(android.os.Process.myPid());
					                              }
	
					                              dialog.dismiss();
					                    	}
					                   }
					      });
	
	                  builder.setNegativeButton("取消 ",new DialogInterface.OnClickListener() 
	                  {
	
	                              @Override
	                              public void onClick(DialogInterface dialog, int id) 
	                              {
		                              		APKManager apkmgr = CITY_JOY_FULL_CM.getAPKManager();
		                              		apkmgr.GetActivity().moveTaskToBack(true);//转到手机系统画面
	                            	  
	                            	    android.os.Process.killProcess(android.os.Process.myPid());
 	                                    dialog.dismiss();
	                             }
	                   });
	
	                  // This later setCancelable(true) is the value in effect when create() runs.
	                  builder.setCancelable(true);
	                  AlertDialog alert = builder.create();
	                  alert.show();
				return true;
			}
			default:
				break;
		}
	
		// Other keys go on to the superclass; the back key is consumed, so the dialog's choice decides.
		return super.onKeyDown(keyCode, event);
	}
}
