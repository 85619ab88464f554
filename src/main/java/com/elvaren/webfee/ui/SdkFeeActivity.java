/*
 * Hosts the fee screen: onCreate reads the purchase from the Intent, shows the available pay
 * channels in a grid, and inflates two hidden forms, one for phone cards and one for game cards. A
 * tap on a grid item goes to FeeChannelClickListener. The static accessors, which take the
 * instance, expose its private views and fields. Confirm buttons validate the form and start
 * CardPayTask or PayTask. The back key, the back button and the close button share onClick, which
 * uses viewStatus to decide between leaving and returning to the grid. Results come back through
 * PayHandler, onActivityResult and the Huafubao onError callback.
 */
package com.elvaren.webfee.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.lib.ResourceMap;
import com.elvaren.ElvarenFee;
import com.elvaren.webfee.ElvarenFeeChannel;
import com.elvaren.webfee.ElvarenFeeViewStatus;
import com.umpay.huafubao.Huafubao;
import com.umpay.huafubao.HuafubaoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CardPayTask;
import unnamed.CardType;
import unnamed.FeeChannelClickListener;
import unnamed.FeeEnvironment;
import unnamed.PayChannelItem;
import unnamed.PayHandler;
import unnamed.PayTask;

/**
 * Every view and field is assigned in onCreate, so the static accessors return null before it
 * runs; the card-form views stay null for good when no pay method is available.
 */
public class SdkFeeActivity extends Activity implements View.OnClickListener, HuafubaoListener {

	// 移动
	private Huafubao huafubao;
	
	private String gameUserId;
	private int feeCode;
	private String goodsId = "";
	private String goodsName = "";
	/**
	 * The default is overwritten in onCreate by the channelId meta-data value.
	 */
	private String channelId = "123456";

	private int goodsNum;
	
	private ScrollView bodyScroll;

	private View cardView, backButton, closeButton;

	private ElvarenFeeViewStatus viewStatus;
	private ElvarenFeeChannel channel;

	private TextView titleText;

	private TextView chargeMoneyText; // 电信充值面额
	private TextView chargeMoneyCardText;
	
	private Spinner moneySpinner; // 电信面额选择框
	private EditText cardNumberInput; // 电信卡号输入框
	private EditText cardPwdInput; // 电信密码输入框
	private View cardConfirmButton; // 电信确认按钮

	// 游戏卡充值view
	private View gameCardView;
	private EditText cardNoInput; // 卡号
	private EditText cardNoConfirmInput; // 确定卡号
	private EditText cardPasswordInput; // 卡密码
	private EditText cardTotalMoneyInput; // 充值卡面值
	private View gameCardConfirmButton; // 确定按钮

	private TextView payNameText;
	
	private List payMethods;
	private GridView goodsGrid;

	private int retryCount = 0;

	private String signKey = "110011";
	/**
	 * Zero means no denomination has been chosen yet; the phone-card confirm refuses to submit
	 * until setSelectedAmount stores a non-zero value.
	 */
	private int selectedAmount = 0;
	
	/*******************************************************************************/
	
	//取得游戏用户ID
	public static String getGameUserId(SdkFeeActivity instance){
		return instance.gameUserId;
	}
	
	//玩家选择的充值金额
	public static int getFeeCode(SdkFeeActivity activity) {
		return activity.feeCode;
	}
	public static ScrollView getContentContainer(SdkFeeActivity activity) {
		return activity.bodyScroll;
	}
	
	public static View getPhoneCardView(SdkFeeActivity activity) {
		return activity.cardView;
	}
	
	//充值界面的状态
	public static void setViewStatus(SdkFeeActivity activity,
			ElvarenFeeViewStatus viewStatus) {
		activity.viewStatus = viewStatus;
	}

	//充值渠道，如中国移动、中国电信、支付宝等
	public static void setChannel(SdkFeeActivity activity, ElvarenFeeChannel channel) {
		activity.channel = channel;
	}
	
	//游戏卡充值时提交给服务器的卡号
	public static EditText getCardNumberField(SdkFeeActivity activity) {
		return activity.cardNoInput;
	}
	//游戏卡充值时提交给服务器的确认卡号
	public static EditText getCardNumberConfirmField(SdkFeeActivity activity) {
		return activity.cardNoConfirmInput;
	}

	//游戏卡充值时提交给服务器的密码
	public static EditText getCardPasswordField(SdkFeeActivity activity) {
		return activity.cardPasswordInput;
	}
	//游戏卡充值时提交给服务器的充值面额
	public static EditText getCardPasswordConfirmField(SdkFeeActivity activity){
		return activity.cardTotalMoneyInput;
	}
	//游戏卡充值时显示充值金额的文本
	public static TextView getAmountLabel(SdkFeeActivity activity){
		return activity.chargeMoneyCardText;
	}
	//游戏卡充值视图
	public static View getGameCardView(SdkFeeActivity activity){
		return activity.gameCardView;
	}
	public static String getGoodsId(SdkFeeActivity activity){
		return activity.goodsId;
	}
	public static String getGoodsName(SdkFeeActivity activity){
		return activity.goodsName;
	}
	
	public static String getChannelId(SdkFeeActivity activity){
		return activity.channelId;
	}
	
	
	public static int getGoodsNum(SdkFeeActivity activity) {
		return activity.goodsNum;
	}
	//游戏卡充值时充值渠道名称
	public static TextView getChannelNameLabel(SdkFeeActivity activity){
		return activity.payNameText;
	}
	
	//取得中国移动、中国电信等通道对象
	public static List getChannelItems(SdkFeeActivity activity) {
		return activity.payMethods;
	}
	//玩家选择的充值面额
	public static void setSelectedAmount(SdkFeeActivity instance, int amount){
		instance.selectedAmount = amount;
	}
	//点卡充值时的充值面额选择框
	public static Spinner getAmountSpinner(SdkFeeActivity activity){
		return activity.moneySpinner;
	}
	//充值方式选择网格
	public static GridView getChannelListView(SdkFeeActivity activity) {
		return activity.goodsGrid;
	}
	
	//移动华付宝支付
	public static Huafubao getHuafubao(SdkFeeActivity activity) {
		return activity.huafubao;
	}

	//话费支付的商品代码
	private String goodsCode;
	/**
	 * Kept only in this field; nothing in this class reads it apart from getGoodsCode.
	 */
	public static void setGoodsCode(SdkFeeActivity activity,String goodsCode){
		activity.goodsCode = goodsCode;
	}
	public static String getGoodsCode(SdkFeeActivity instance){
		return instance.goodsCode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("elvaren_game", "layout",
				getPackageName()));

		gameUserId = getIntent().getStringExtra("gameUserId");
		
		// feeCode and goodsNum default to 1 when the Intent lacks them, and their product is the
		// amount shown and reported, so 5 and 2 give 10.
		feeCode = getIntent().getIntExtra("feeCode", 1);
		goodsId = getIntent().getStringExtra("goodsId");
		channelId = ElvarenFee.getMetaDataValue("channelId", "", this);
		goodsName = getIntent().getStringExtra("goodsName");
		goodsNum = getIntent().getIntExtra("goodsNum", 1);
		 
		payMethods = ElvarenFee.getPayMethods();

		titleText = (TextView) findViewById(getResources().getIdentifier(
				"egamewebfee_top_no_text_title", "id", getPackageName()));
		titleText.setText("欢迎使用微云支付");
		bodyScroll = (ScrollView) findViewById(getResources().getIdentifier(
				"egamewebfee_body", "id", getPackageName()));
		bodyScroll.setVisibility(View.GONE);
		
		backButton = findViewById(getResources().getIdentifier(
				"egamewebfee_top_back", "id", getPackageName()));
		backButton.setOnClickListener(this);
		closeButton = findViewById(getResources().getIdentifier(
				"egamewebfee_top_close", "id", getPackageName()));
		closeButton.setOnClickListener(this);
		
		goodsGrid = (GridView) findViewById(getResources().getIdentifier(
				"gridView1", "id", getPackageName()));

		// 取得运营商类型
		CardType carrier = CardType.fromEnvironment(FeeEnvironment
				.current());

		ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
		// Builds one grid row per pay method, holding a drawable id and a Chinese name; a channel
		// that matches none of the checks keeps image 0 and its original cnName.
		for (PayChannelItem item : (List<PayChannelItem>) payMethods) {
			int image = 0;
			String enName = item.enName;
			String cnName = item.cnName;
			if (enName.equals(ElvarenFeeChannel.SMS.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_yd");
				// 非移动用户不显示短信支付
				if (!CardType.CHINA_MOBILE.equals(carrier)) {
					// The SMS channel is dropped from the grid when the carrier is not China
					// Mobile, and then no Huafubao is created, so getHuafubao returns null.
					continue;
				}
				huafubao = new Huafubao(this, this);
			}
			if (enName.equals(ElvarenFeeChannel.CHINA_MOBILE_CARD.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_yd");
				// The card channels replace the server-supplied name with the name held in
				// ElvarenFeeChannel.
				cnName = ElvarenFeeChannel.CHINA_MOBILE_CARD.getCnName();
			}
			if (enName.equals(ElvarenFeeChannel.CHINA_TELECOM_CARD.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_dx");
				cnName = ElvarenFeeChannel.CHINA_TELECOM_CARD.getCnName();
			}
			if (enName.equals(ElvarenFeeChannel.CHINA_UNICOM_CARD.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_lt");
				cnName = ElvarenFeeChannel.CHINA_UNICOM_CARD.getCnName();
			}
			
			if (enName.equals(ElvarenFeeChannel.ALIPAY.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_zfb");
			}
			if (enName.equals(ElvarenFeeChannel.YIBAO.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_yb");
			}
			if (enName.equals(ElvarenFeeChannel.QQ.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_qq");
			}
			if (enName.equals(ElvarenFeeChannel.JUNWANG.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_jw");
			}
			if (enName.equals(ElvarenFeeChannel.ZHENGTUKA.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_zt");
			}
			if (enName.equals(ElvarenFeeChannel.JIUYOU.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_jy");
			}
			if (enName.equals(ElvarenFeeChannel.SHENGDA.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_sd");
			}
			if (enName.equals(ElvarenFeeChannel.WANMEI.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_wm");
			}
			if (enName.equals(ElvarenFeeChannel.WANGYI.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_wy");
			}
			if (enName.equals(ElvarenFeeChannel.SOUHU.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_sh");
			}
			if (enName.equals(ElvarenFeeChannel.ZONGYOU.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_zy");
			}
			if (enName.equals(ElvarenFeeChannel.TIANHONG.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_th");
			}
			if (enName.equals(ElvarenFeeChannel.TIANXIATONG.getEnName())) {
				image = PayChannelItem.getDrawableId(this, "elvaren_txt");
			}
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", image); // 添加图像项
			map.put("ItemText", cnName); // 添加文字项
			menuList.add(map);
		}
		// The check is on payMethods, not menuList, so a list holding only an SMS entry on another
		// carrier still builds an empty grid and the card forms.
		if (payMethods.size() == 0) {
			Toast.makeText(this, "没有可用的支付方式", Toast.LENGTH_SHORT).show();
		} else {
			SimpleAdapter saImageItems = new SimpleAdapter(this, menuList,
					PayChannelItem.getLayoutId(this, "elvaren_menu_item"),
					new String[] { "ItemImage", "ItemText" }, new int[] {
							PayChannelItem.getViewId(this, "menuimg"),
							PayChannelItem.getViewId(this, "menutxt") });
			// 添充
			goodsGrid.setAdapter(saImageItems);
			// 添加侦听
			goodsGrid.setOnItemClickListener(new FeeChannelClickListener(this));
			// 去掉GridView点击后的背景闪烁
			goodsGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			//设置视图状态为选择充值方式
			viewStatus = ElvarenFeeViewStatus.CHARGE_TYPE;
			//创建点卡充值界面
			cardView = LayoutInflater.from(this).inflate(
					getResources().getIdentifier("elvaren_card", "layout",
							getPackageName()), null);
			chargeMoneyText = (TextView) cardView.findViewById(getResources().getIdentifier(
					"charge_money", "id", getPackageName()));
			moneySpinner = (Spinner) cardView.findViewById(getResources().getIdentifier(
					"money_spinner", "id", getPackageName()));
			
			cardNumberInput = (EditText) cardView.findViewById(getResources().getIdentifier(
					"card_number", "id", getPackageName()));
			cardPwdInput = (EditText) cardView.findViewById(getResources().getIdentifier(
					"card_pwd", "id", getPackageName()));
			//创建游戏卡充值界面
			gameCardView = LayoutInflater.from(this).inflate(
					getResources().getIdentifier("elvaren_game_card", "layout",
							getPackageName()), null);
			

			payNameText = (TextView) gameCardView.findViewById(getResources().getIdentifier(
					"pay_name", "id", getPackageName()));
			
			cardNoInput = (EditText) gameCardView.findViewById(getResources().getIdentifier(
					"card_no", "id", getPackageName()));
			cardNoConfirmInput = (EditText) gameCardView.findViewById(getResources().getIdentifier(
					"card_no_confirm", "id", getPackageName()));
			cardPasswordInput = (EditText) gameCardView.findViewById(getResources().getIdentifier(
					"card_password", "id", getPackageName()));
			cardTotalMoneyInput = (EditText) gameCardView.findViewById(getResources().getIdentifier(
					"card_total_money", "id", getPackageName()));
			chargeMoneyCardText = (TextView) gameCardView.findViewById(getResources().getIdentifier(
					"charge_money_card", "id", getPackageName()));
			// Both forms are inflated without a parent and are not yet shown; they are kept so
			// they can be shown later in place of the grid.
			gameCardConfirmButton = gameCardView
					.findViewById(getResources().getIdentifier(
							"game_card_confirm", "id", getPackageName()));
			gameCardConfirmButton.setOnClickListener(this);
			
			cardConfirmButton = cardView.findViewById(getResources().getIdentifier(
					"card_confirm", "id", getPackageName()));
			cardConfirmButton.setOnClickListener(this);
		}
		// Runs whether or not any pay methods exist, so the static field in ResourceMap always
		// points at this activity after onCreate.
		ResourceMap.paramContext = this;
	}

	//将参数中的金额转换为String型
	public static String formatAmountCode(SdkFeeActivity activity,int amount) {
		
		// Only 2, 5, 8 and 10 have codes, each the amount with a 0 appended; 5 gives "050", 10
		// gives "100", and any other amount gives "000".
		String amountCode = "000";
		switch (amount) {
		case 2:
			amountCode = "020";
			break;
		case 5:
			amountCode = "050";
			break;
		case 8:
			amountCode = "080";
			break;
		case 10:
			amountCode = "100";
			break;
		}
		return amountCode;
	}

	//将充值面额显示到界面
	public static void initPhoneCardView(SdkFeeActivity activity) {
		// Shows feeCode times goodsNum in red and clears any earlier card number and password; it
		// needs the views inflated by onCreate.
		activity.chargeMoneyText.setText(Html.fromHtml("本次充值金额：<font color='red'>" + (activity.feeCode * activity.goodsNum) + "</font>元"));
		activity.cardNumberInput.setText("");
		activity.cardPwdInput.setText("");
	}

	//长度为2时在前面补0
	public static String padTwoDigits(SdkFeeActivity activity,String value) {
		// Only two-character input is padded: "50" becomes "050", while "5" and "100" come back
		// unchanged.
		if (value.length() == 2) {
			return "0" + value;
		}
		return value;
	}
	
	//以"|"为分隔符将商户号、游戏ID、游戏用户ID和渠道号组合到一个字符串中
	public static String joinParams(SdkFeeActivity activity,int cpCode, int gameId, String gameUserId, String channelId){
		// For example, cpCode 12, gameId 3, user u1 and channel c9 give 12|3|u1|c9.
		return cpCode+"|"+gameId+"|"+gameUserId+"|"+channelId;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		// The back key behaves the same as the on-screen back button and is always consumed, so
		// the default finish never happens here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClick(backButton);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		
		if (v == backButton) {
			// On the channel grid, back cancels through the result listener and finishes; from a
			// form, it hides the form container and shows the grid again without finishing.
			if (viewStatus == ElvarenFeeViewStatus.CHARGE_TYPE) {
				if (ElvarenFee.getElvarenFeeResultListener() != null) {
					ElvarenFee.getElvarenFeeResultListener().elvarenFeeCancel();
				}
				finish();
			} else {
				goodsGrid.setVisibility(View.VISIBLE);
				bodyScroll.setVisibility(View.GONE);
				viewStatus = ElvarenFeeViewStatus.CHARGE_TYPE;
			}
		} else if (v == closeButton) {
			// Close always cancels and finishes, whatever screen is showing.
			if (ElvarenFee.getElvarenFeeResultListener() != null) {
				ElvarenFee.getElvarenFeeResultListener().elvarenFeeCancel();
			}
			finish();
		} else if(v==cardConfirmButton) {
			//选择充值面额
			if(selectedAmount==0){
				Toast.makeText(this, "请选择充值卡面额", Toast.LENGTH_SHORT).show();
				return;
			}
			//输入充值卡号
			String cardNumber = cardNumberInput.getText().toString();
			if(TextUtils.isEmpty(cardNumber)){
				Toast.makeText(this, "请输入充值卡号", Toast.LENGTH_SHORT).show();
				return;
			}	
			//输入充值卡密码
			String cardPwd = cardPwdInput.getText().toString();
			if(TextUtils.isEmpty(cardPwd)){
				Toast.makeText(this, "请输入充值卡密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Passes viewStatus rather than channel, together with the denomination chosen in the
			// spinner as a string.
			new CardPayTask(this, viewStatus,channelId, ElvarenFee.getGameId(), gameUserId, feeCode, goodsNum,
					String.valueOf(ElvarenFee.getCpCode()),cardNumber,cardPwd,selectedAmount+"",goodsId,goodsName)
					.execute("");
		}else if (v == gameCardConfirmButton) {
			String cardNo = cardNoInput.getText().toString();
			if (TextUtils.isEmpty(cardNo)) {
				Toast.makeText(this, "请输入充值卡号", Toast.LENGTH_SHORT).show();
				return;
			}
			String cardNoConfirm = cardNoConfirmInput.getText().toString();
			if (TextUtils.isEmpty(cardNoConfirm)) {
				Toast.makeText(this, "请输入确认卡号", Toast.LENGTH_SHORT).show();
				return;
			}
			String cardPassword = cardPasswordInput.getText().toString();
			if (TextUtils.isEmpty(cardPassword)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			String cardTotalMoney = cardTotalMoneyInput
					.getText().toString();
			if (TextUtils.isEmpty(cardTotalMoney)) {
				Toast.makeText(this, "请输入充值卡面额", Toast.LENGTH_SHORT).show();
				return;
			}
			// All four fields must be non-empty before the two card numbers are compared, so a
			// blank confirmation asks for input rather than reporting a mismatch.
			if(!cardNo.equals(cardNoConfirm)){
				Toast.makeText(this, "两次卡号不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			// cardNoConfirm is passed, and it equals cardNo here; the denomination is whatever the
			// player typed.
			new PayTask(this, channel,channelId, ElvarenFee.getGameId(), gameUserId, feeCode, goodsNum,
					String.valueOf(ElvarenFee.getCpCode()), cardNoConfirm, cardPassword, cardTotalMoney,signKey,goodsId,goodsName).execute(
					"");
		}
	}
	//取得Context
	public static Context getContext(SdkFeeActivity activity){
		return activity;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
	}

	//用于支付宝支付的一些静态配置
	public static String getSignType(SdkFeeActivity activity) {
		// Returns a fixed fragment in the key="value" form used in the order string.
		return "sign_type=\"RSA\"";
	}
	
	//媒介对象，操作Message
	private Handler handler = new PayHandler(this);
	public static Handler  getHandler(SdkFeeActivity instance){
		return instance.handler;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request code 5554 with a non-null Intent is handled; any other result is passed
		// straight to the superclass.
		if (requestCode == 5554 && data != null) {

			boolean isPayOk = data.getExtras().getBoolean("succ");
			if (isPayOk) {
				if (ElvarenFee.getElvarenFeeResultListener() != null) {
					// A success reports the SMS channel, the total of feeCode times goodsNum and
					// the orderId extra; success and failure both finish the activity.
					ElvarenFee.getElvarenFeeResultListener().elvarenFeeSucceed(gameUserId, feeCode * goodsNum, ElvarenFeeChannel.SMS,
							data.getExtras().getString("orderId"));
				}
				finish();
				} else {
					if (ElvarenFee.getElvarenFeeResultListener() != null) {
						ElvarenFee.getElvarenFeeResultListener().elvarenFeeFailed();
					}
					finish();
				}
		}
		// Always called, whether or not the result was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//处理话付宝支付错误，部分错误码弹出提示框
	@Override
	public boolean onError(int requestCode, String error) {
		// Only request codes 5, 6 and 7 keep true, which shows an alert with the error text; every
		// other code returns false with no dialog.
		boolean result = true;
		switch (requestCode) {
		case 1:
			result = false;
			break;
		case 2:
			result = false;
			break;
		case 4:
			result = false;
			break;
		case 5:
		case 6:
		case 7:
			break;
		default:
			result = false;
			break;
		}
		if (result) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("商户提示").setMessage(error)
					.setPositiveButton("确定", null);
			AlertDialog dialog = ab.create();
			dialog.show();
		}

		return result;
	}
}
