/*
 * Static wrapper that starts asynchronous GameSDK calls for init, login, logout, score submission,
 * user info, payment and the SDK's pages, always against the stored `_activity`. `Initaizle` must
 * run first: until it does, `_activity` is null and every later SDK call receives null. The
 * listeners write their results into shared static fields (`LogONCheck`, `_UerID`, `t_score`,
 * `t_save_stage`), and other methods and the native engine read those fields later. Most methods
 * call `SetTouchEnable(false)` before the SDK call and `SetTouchEnable(true)` in every listener
 * branch, so each branch must keep that pair balanced. The "Exit" variants end the process once
 * the SDK has answered.
 */
package com.seldenia.check_it_out;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.seldenia.adk.apk.apkmanager.APKManager;
import com.briveno.qknplatform.GameSDK;
import com.briveno.qknplatform.base.ISDKListener;
import com.briveno.qknplatform.entity.OAuthInfo;
import com.briveno.qknplatform.entity.Order;
import com.briveno.qknplatform.entity.User;
import com.elrevia.cnavi.CITY_JOY_FULL.CITY_JOY_FULL_CM;

import java.util.List;

public class CFKCheckItOut
{  
	
	
	
	static final String _CLIENT_ID = "YOUR_CLIENT_ID";  
    static final String _CLIENT_KEY = "YOUR_CLIENT_KEY";  
	/**
	 * Assigned only by `Initaizle`, and only with a non-null activity; it is passed unchanged to
	 * every SDK call below.
	 */
	static Activity  _activity=null;   // 엑티비티 설정
	static Context _ctx = null;        // 시스템 상 컨텍스트
	/**
	 * Bound to the main looper, so runnables posted here run on the UI thread, whichever thread
	 * delivers the SDK callback.
	 */
	static Handler mHandlerUI=new Handler(Looper.getMainLooper());   // 핸들러 
	/**
	 * Set to 1 by a successful login or session check and to 0 by a failed login, a successful
	 * logout or a failed session check; `IsLogin` returns it as is.
	 */
	static int    LogONCheck=0;       // ** 로그인여부 체크
	/**
	 * Holds `user.userid` from the last successful login and is copied into each `Order`; it stays
	 * empty until a login succeeds.
	 */
	static String _UerID = "";        // ** 유저아이디       
	/**
	 * Carries the score from `CheckScoreSubmit` or `CheckScoreSubmitExit` into their `getUserInfo`
	 * callback; a second call before the answer arrives overwrites it, so both callbacks then
	 * compare the newer score.
	 */
	static int t_sumbit_score_chk=0;  // 스코어 점수 검사용 
    /**
     * Written by `SubmitScore`, `SubmitScoreExit` and `LoginAtSubmitScore`; the login callback
     * reads it to know which score to submit.
     */
    private static int t_score=0;     // 스코어 점수 임시저장   
    /**
     * Pending stage from `PayEreaserIDX`, consumed and reset to 0 by the payment success runnable.
     */
    public static  int t_save_stage=0;  

	/**
	 * Compared with `GetCurrentTaskIDJNI()` when the login in `LogInOKChangeNext` succeeds.
	 */
	private static int t_TaskID=0;
    private static int t_arg0=0;
    private static int t_NextID=0;
	
	
	//////////////////////////////////////////////////////////
	///////////////  JNI  /////////////////////////////////
	/////////////////////////////////////////////////////////
	static {
		System.loadLibrary("cfkengine");   // the native engine, before its first call
	}
	static public native int GetScoreJNI();
	static public native void ChangeTaskTitleJNI(int _taskid, int _scene);
	/**
	 * Read after an asynchronous login to check whether the engine is still on the task that asked
	 * for it.
	 */
	static public native int GetCurrentTaskIDJNI();
	static public native void SetRunChangeTaskActionROCKE( );
	
	//////////////////////////////////////////////////////////
	///////////////  DBG LOG  /////////////////////////////////
	/////////////////////////////////////////////////////////
	public static void DbgLog(String _log)
	 {
		 // Every message gets the "[CIO]" tag and a ">" prefix, so "INIT OK" is logged as ">INIT
		 // OK".
		 Log.d("[CIO]", ">"+_log);
	 }
	 
	 
	//////////////////////////////////////////////////////////
	///////////////  INIT  /////////////////////////////////
	/////////////////////////////////////////////////////////
	 public static void Initaizle(Activity act)
	 {
		 // A null activity is ignored: `_activity` keeps its previous value and the SDK is not
		 // initialised.
		 if(act!=null){
			 _activity = act;
			 // The init result is only logged; no field records it, so later calls do not know
			 // whether init succeeded.
			 GameSDK.init(_activity, _CLIENT_ID, _CLIENT_KEY, new ISDKListener<Boolean>() {
		            @Override
		            public void onSuccess(Boolean t) {
		            	DbgLog("INIT OK");
		            }
		            @Override
		            public void onError(String error_code) {
		            	DbgLog("FAILED :" +error_code);
		            }
		        });
			 
		 }
	 }
	 

	//////////////////////////////////////////////////////////
	///////////////  LOGIN /////////////////////////////////
	/////////////////////////////////////////////////////////
	public static void LogIn(  )
	{
		DbgLog("LogIN.......");
		// Touch stays disabled until the login answers; both branches re-enable it.
		CITY_JOY_FULL_CM.getInstance().SetTouchEnable(false);
		GameSDK.getInstance().login(_activity, new ISDKListener<User>() {
            @Override
            public void onSuccess(User user) {
                String nickname = user.nickname;
               _UerID = user.userid;
                DbgLog("login success userid->"+_UerID+", nickname->"+nickname );
                LogONCheck = 1;
                CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
            }
 
            @Override
            public void onError(String errorcode) {
            	DbgLog("login fail ->"+errorcode );
            	LogONCheck = 0;
            	CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
            }
        });
	 }
	
	public static void LogOut(  )
	{
		CITY_JOY_FULL_CM.getInstance().SetTouchEnable(false);
		GameSDK.getInstance().logout(_activity, new ISDKListener<Void>() {
            @Override
            public void onSuccess(Void v) {
            	// `LogONCheck` is cleared only on success; after a failed logout it keeps its
            	// previous value.
            	LogONCheck = 0;
            	DbgLog("logout success");
            	CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
            }

            @Override
            public void onError(String error_code) {
            	DbgLog("logout fail");
            	CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
            }
        });
	}
    
	

	//////////////////////////////////////////////////////////
	///////////////  SUBMIT SCORE  /////////////////////////////////
	/////////////////////////////////////////////////////////
	public static void SubmitScore(int scoreT)
	{
		// The leaderboard request is fixed to page 1 with 20 entries, and the returned rank list
		// is not read.
		int currentpage = 1;       // 세번째 number
	    int pagesize = 20;    
	    t_score = scoreT;
	    DbgLog("Submit SCORE START ->"+scoreT);
	    CITY_JOY_FULL_CM.getInstance().SetTouchEnable(false);
		GameSDK.getInstance().submitScore(_activity, scoreT, currentpage, pagesize, new ISDKListener<List<User>>() {
            @Override
            public void onError(String error_code) {
                DbgLog("submitScore onError,code="+error_code);
                CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
            }
 
            @Override
            public void onSuccess(List<User>ranklist) {
            	DbgLog("submitScore Success"+t_score);
            	CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
            }
        });		
	}  
	
	/**
	 * Same request as `SubmitScore`, but both callbacks then send the task to the back and kill
	 * the process, so the app ends as soon as the SDK answers, whatever the result.
	 */
	public static void SubmitScoreExit(int scoreT )   
	{
		int currentpage = 1;       // 세번째 number
	    int pagesize = 20;    
	    t_score = scoreT;
	    DbgLog("Submit SCORE START ->"+scoreT);
	    CITY_JOY_FULL_CM.getInstance().SetTouchEnable(false);
		GameSDK.getInstance().submitScore(_activity, scoreT, currentpage, pagesize, new ISDKListener<List<User>>() {
            @Override
            public void onError(String error_code) {
                DbgLog("submitScore onError,code="+error_code);
                CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
                APKManager apkmgr = CITY_JOY_FULL_CM.getAPKManager();
        		// `moveTaskToBack(true)` first puts the task behind other apps; `killProcess` on
        		// the own pid then ends this process.
        		apkmgr.GetActivity().moveTaskToBack(true);
        		android.os.Process.killProcess(android.os.Process.myPid());
            }
 
            @Override
            public void onSuccess(List<User>ranklist) {
            	DbgLog("submitScore Success"+t_score);
            	CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
                APKManager apkmgr = CITY_JOY_FULL_CM.getAPKManager();
        		apkmgr.GetActivity().moveTaskToBack(true);
        		android.os.Process.killProcess(android.os.Process.myPid());
            }
        });		
	}
	
	/**
	 * The success callback is empty, so the fetched user data is discarded; only errors are
	 * logged, using the submit-score message text.
	 */
	public static void GetScore( )   
	{
		GameSDK.getInstance().getUserInfo(_activity, new ISDKListener<User>() {
            @Override
            public void onSuccess(User user) {
            }
 
            @Override
            public void onError(String errorcode) {
            	DbgLog("submitScore onError,code="+errorcode);
            }
        });
	}
	
	
	
	//////////////////////////////////////////////////////////
	///////////////  SUBMIT SCORE / CHECK FIRST  /////////////////////////////////
	/////////////////////////////////////////////////////////
	public static void CheckScoreSubmit(int scoreT ) 
	{
		// The callback compares this static rather than the parameter, so only the latest call's
		// score counts.
		t_sumbit_score_chk =  scoreT;
		GameSDK.getInstance().getUserInfo(_activity, new ISDKListener<User>() {
            @Override
            public void onSuccess(User user) {
                  DbgLog("check score : "+ user.maxscore );  
                  // A tie also submits. Example: score 500 with `maxscore` 500 submits; 499
                  // submits nothing and logs only the check.
                  if(t_sumbit_score_chk>=user.maxscore)
                  {
                	  SubmitScore(t_sumbit_score_chk) ;
                	  DbgLog("Check and submit : "+t_sumbit_score_chk);
                  }
                 
            }
 
            @Override
            public void onError(String errorcode) {
            	DbgLog("submitScore onError,code="+errorcode);
            }
        });
	}
	
	
	//////////////////////////////////////////////////////////
	///////////////  SUBMIT SCORE / CHECK FIRST  /////////////////////////////////
	//////////////// AND Exit /////////////////////////////////
	/////////////////////////////////////////////////////////
	public static void CheckScoreSubmitExit(int scoreT )
	{
		t_sumbit_score_chk =  scoreT;
		GameSDK.getInstance().getUserInfo(_activity, new ISDKListener<User>() {
            @Override
            public void onSuccess(User user) {
                  DbgLog("check score : "+ user.maxscore );  
                  // With a higher or equal score the exit happens later, inside
                  // `SubmitScoreExit`'s callbacks; `ViewGameDetails` is started right after that
                  // submission begins.
                  if(t_sumbit_score_chk>=user.maxscore)
                  {
                	  SubmitScoreExit(t_sumbit_score_chk) ;   // exits once the score is answered
                	  DbgLog("Check and submit : "+t_sumbit_score_chk);
                	  ViewGameDetails(); // 가겜 상세 페이지!
                  }
                  else
                  {
                      // A lower score exits at once, without submitting and without opening the
                      // details page.
                      APKManager apkmgr = CITY_JOY_FULL_CM.getAPKManager();
              		  apkmgr.GetActivity().moveTaskToBack(true);
              		  android.os.Process.killProcess(android.os.Process.myPid());
                  }
                  
                 
            }
            
 
            @Override
            public void onError(String errorcode) {
            	DbgLog("submitScore onError,code="+errorcode);
            	 // On error the details page is requested and the process is killed straight after
            	 // that call returns.
            	 ViewGameDetails(); // 가겜 상세 페이지!
            	APKManager apkmgr = CITY_JOY_FULL_CM.getAPKManager();
        		apkmgr.GetActivity().moveTaskToBack(true);
        		android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
	}
	//////////////////////////////////////////////////////////
	///////////////  LOGIN SUBMIT SCORE  /////////////////////////////////
	/////////////////////////////////////////////////////////
	public static void LoginAtSubmitScore(int scoreT)
	{
		 
	    // Stored before login because the success callback passes `t_score` on to `SubmitScore`,
	    // which disables touch again and starts its own submission.
	    t_score = scoreT;
	   
	    CITY_JOY_FULL_CM.getInstance().SetTouchEnable(false);
		GameSDK.getInstance().login(_activity, new ISDKListener<User>() {
            @Override
            public void onSuccess(User user) {
                String nickname = user.nickname;
               _UerID = user.userid;
                DbgLog("login success userid->"+_UerID+", nickname->"+nickname );
                LogONCheck = 1;
                SubmitScore(t_score);
                CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
            }
 
            @Override
            public void onError(String errorcode) {
            	DbgLog("login fail ->"+errorcode );
            	LogONCheck = 0;
            	CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
            }
        });
	}  
	
	//////////////////////////////////////////////////////////
	///////////////  CHECK LOGING AND EX  /////////////////////////////////
	/////////////////////////////////////////////////////////
	public static void CheckLoginAndNoExpires() 
	{
	
	    // Checks the existing session without a login dialog; only `LogONCheck` changes, and
	    // `_UerID` is not updated here.
	    GameSDK.getInstance().isLoginAndNoExpires(_activity, new ISDKListener<OAuthInfo>() {
	        @Override
	        public void onError(String error_code) {
	        	DbgLog("isLoginAndNoExpires onError,code="+error_code);
	        	LogONCheck = 0;
	        }


	        @Override
	        public void onSuccess(OAuthInfo infoAuth) {
	        	DbgLog("isLoginAndNoExpires Success : "+infoAuth.toString());
	        	LogONCheck = 1;
	       }
	        
	    });
	   
	}  
     
	/**
	 * Returns the cached flag without querying the SDK, so it is 0 until some callback has set 1.
	 */
	public static int IsLogin(){
		return LogONCheck;
	}
	 
	//////////////////////////////////////////////////////////
	///////////////  VIEW GAME DETAIL  /////////////////////////////////
	/////////////////////////////////////////////////////////
	public static void ViewGameDetails()
	{
		// No listener is used, so touch is re-enabled as soon as `openGameDetails` returns, not
		// when the page closes.
		CITY_JOY_FULL_CM.getInstance().SetTouchEnable(false);
		GameSDK.getInstance().openGameDetails(_activity);     	
		CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
	}
	public static void ViewMoreGame()
	{
		CITY_JOY_FULL_CM.getInstance().SetTouchEnable(false);
		GameSDK.getInstance().openQiekeNao(_activity);
		CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
	}
	 /**
	  * Sends one fixed order built from constant fields plus the current `_UerID`; the result is
	  * only logged.
	  */
	 public static void Pay() 
	 {
		  Order param = new Order();
		  param.userid = _UerID;
		  param.goods_count = "10";         // 구매갯수
		  param.amount      = "1";          // 수량
		  param.pay_note    = "test";       //비고
		  param.virtual_flag = "1";         // 가상상품
		  param.product_price = 1.0f;       
		  param.product_name = "test";     // 제품명
		  param.productid    = "103875-20131030-151459253-90";   // * 수정요
		  
		  CITY_JOY_FULL_CM.getInstance().SetTouchEnable(false);
		  GameSDK.getInstance().pay(_activity, param, new ISDKListener<Order>() {
	            @Override
	            public void onSuccess(Order order) {
	               DbgLog("pay success :>"+order.id);
	               CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
	            }
	 
	            @Override
	            public void onError(String errorcode) {
	            	DbgLog("pay Error error_code:"+errorcode );
	            	CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
	            }
	        });
	       }
	 
	 /**
	  * Only idx 2 and 3 map to a product: 2 gives price 1.0 with amount "1" and product id
	  * "eraser_stage_2", 3 gives price 2.0 with amount "2" and "eraser_stage_3".
	  */
	 public static void PayEreaserIDX( int idx) 
	 {
		 // Set before the switch, so an unsupported idx still leaves that value in `t_save_stage`,
		 // even though that path sends no order.
		 t_save_stage = idx;
		 Order param = null;
		 
		 switch(idx){
		 case 2:
			  param = new Order();
			  param.userid = _UerID;
			  param.goods_count = "1";           // 구매갯수
			  param.amount      = "1";          // 수량
			  param.pay_note    = "舞台购买2"  ;       //비고
			  param.product_price = 1.0f;       
			  param.product_name = "舞台购买2";     // 제품명
			  param.productid    = "eraser_stage_2";   // * 수정요
			  break;
		 case 3:
			  param = new Order();
			  param.userid = _UerID;
			  param.goods_count = "1";           // 구매갯수
			  param.amount      = "2";          // 수량
			  param.pay_note    = "舞台购买3"  ;       //비고
			  param.product_price = 2.0f;       
			  param.product_name = "舞台购买3";     // 제품명
			  param.productid    = "eraser_stage_3";   // * 수정요
			  break;
		 default:
			 // Any other idx returns before touch is disabled, so no re-enable is needed.
			 return;
		 }
		 
		  CITY_JOY_FULL_CM.getInstance().SetTouchEnable(false);
		  GameSDK.getInstance().pay(_activity, param, new ISDKListener<Order>() {
	            @Override
	            public void onSuccess(Order order) {
	            	
	            	// apply the purchased stage on the UI thread
	            	mHandlerUI.post(new Runnable(){
						  public void run() 
						  { 	
							  // 0 means no stage is pending; resetting to 0 afterwards keeps a
							  // second success callback from applying the same stage twice. The
							  // error path leaves `t_save_stage` set.
							  if(t_save_stage!=0)
							  {
								   CITY_JOY_FULL_CM.getInstance()._FN_Order_ELVAREN(t_save_stage);
							  } 
							  t_save_stage = 0;
							  DbgLog("pay(PayEreaserIDX) success :>");
							  CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
						  }});
	            }
	 
	            @Override
	            public void onError(String errorcode) {
	            	DbgLog("pay Error(PayEreaserIDX) error_code:"+errorcode );
	            	CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
	            }
	        });
	       }
	 
	//////////////////////////////////////////////////////////
	///////////////   UPDATE  /////////////////////////////////
	/////////////////////////////////////////////////////////
	 public static int isInstall(){// 패키지 명
		 
		// The fixed package name that the installed-application list is searched for.
		String packageName = "com.briveno.qiekenao";
		 
		Context ctx = CITY_JOY_FULL_CM.getInstanceContext();
			
		// Each call reads the full installed-application list again and returns 1 on the first
		// exact package-name match, otherwise 0.
		final List<ApplicationInfo> appList = ctx.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		
		for( ApplicationInfo appInfo : appList ){
			if( appInfo.packageName.equals(packageName)){
				DbgLog("Installed : "+packageName);
				return 1;
			}
		}
		DbgLog("Not install : "+packageName);
		return 0;
	}
	/**
	 * If the package is missing, the caller blocks on `join` while the worker polls every 100 ms;
	 * the method returns only after `isInstall` reports 1.
	 */
	public static void WaitInstall(){
		if(isInstall()==0){
			 try {
				Thread waiter = new Thread(new Runnable(){
					public void run(){
						                 
						                   DbgLog("Wait Installed..");
						                  while(isInstall()==0){
						                	  try {
						                		  DbgLog("Now Install....");
												// An interrupt during the sleep is only printed, and
												// polling goes on.
												Thread.sleep(100);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
						                  }
						                  // Runs on the waiter thread, not on the caller's thread.
						                  CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);			        
						                   DbgLog("Installend");
					}
				});
				waiter.start();
				waiter.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Holds the last value given to `SetMaxScore`; the score checks in this class compare against
	 * the SDK's `user.maxscore` instead.
	 */
	public static int maxScore=0;
	public static void SetMaxScore(int _maxscore){
		maxScore=_maxscore;
	}
	
	//////////////////////////////////////////////////////////
	///////////================ LOGIN TO CHANGE NEXT   ==================///////////////////////////////////
	/////////////////////////////////////////////////////////
	
	public static void LogInOKChangeNext(int taskID, int nextTaskID , int taskArg) 
	{
		// Touch is disabled only when the package is installed, but both login callbacks re-enable
		// it either way.
		if(isInstall()==1){
			CITY_JOY_FULL_CM.getInstance().SetTouchEnable(false);
		}
		
		
		DbgLog("LogInOKChangeNext.......");
		// Kept in statics so the login callback can compare them after the dialog closes.
		t_TaskID = taskID;
		t_NextID = nextTaskID;
		t_arg0 = taskArg;
		
		
		GameSDK.getInstance().login(_activity, new ISDKListener<User>() {
            @Override
            public void onSuccess(User user) {
                String nickname = user.nickname;
               _UerID = user.userid;
               
                DbgLog("login success userid->"+_UerID+", nickname->"+nickname );
                // The step runs only if the engine is still on the same task. Example: taskID 7
                // with current task 7 runs `SetRunChangeTaskActionROCKE`; current task 8 skips it,
                // yet `LogONCheck` is still set to 1.
                if(t_TaskID==GetCurrentTaskIDJNI())
               {
            	      SetRunChangeTaskActionROCKE();
            	      DbgLog("OK RUN");  
               }
                LogONCheck = 1;
                CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
            }
 
            @Override
            public void onError(String errorcode) {
            	DbgLog("login fail ->"+errorcode );
            	LogONCheck = 0;
            	CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
            }
        });
	} 
	//////////////////////////////////////////////////////////
	///////////================ LOGIN TO VIEW GAME   ==================///////////////////////////////////
	/////////////////////////////////////////////////////////
	public static void LogInOKViewGameDetails() 
	{
		
		// Same installed-package condition for disabling touch as in `LogInOKChangeNext`.
		if(isInstall()==1){
			CITY_JOY_FULL_CM.getInstance().SetTouchEnable(false);
		}
		 
		DbgLog("LogInOKViewGameDetails.......");
		 
	    
		GameSDK.getInstance().login(_activity, new ISDKListener<User>() {
            @Override
            public void onSuccess(User user) {
                String nickname = user.nickname;
               _UerID = user.userid;
               
                DbgLog("[1]login success userid->"+_UerID+", nickname->"+nickname );
                // After a successful login the details page is requested, then the process is sent
                // to the back and killed. The touch re-enable that follows comes after
                // `killProcess`.
                ViewGameDetails();
                APKManager apkmgr = CITY_JOY_FULL_CM.getAPKManager();
        		apkmgr.GetActivity().moveTaskToBack(true);
        		android.os.Process.killProcess(android.os.Process.myPid());
        		CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
            }  
 
            @Override
            public void onError(String errorcode) {
            	// Unlike `LogIn`, a failed login here leaves `LogONCheck` unchanged.
            	DbgLog("login fail ->"+errorcode );
            	
            	CITY_JOY_FULL_CM.getInstance().SetTouchEnable(true);
            }
        });
	}


}
