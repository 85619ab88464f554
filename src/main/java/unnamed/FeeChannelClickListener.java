/*
 * Handles a tap on the payment-channel list by reading the tapped item's English channel name and
 * branching on it. An SMS tap with a huafubao object present opens a confirmation dialog whose
 * confirm button hands off to PayConfirmListener, and an Alipay tap starts a PreOrderTask. Any
 * other tap hides the list and fills the content container with either the phone-card form, whose
 * amount spinner gets a carrier-specific listener, or the game-card form. All state lives in the
 * SdkFeeActivity and goes through its static accessors, so its channel list, fee code and goods
 * count must be set before a tap arrives.
 */
package unnamed;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.elvaren.ElvarenFee;
import com.elvaren.webfee.ElvarenFeeChannel;
import com.elvaren.webfee.ElvarenFeeCode;
import com.elvaren.webfee.ElvarenFeeViewStatus;
import com.elvaren.webfee.ui.SdkFeeActivity;

public final class FeeChannelClickListener
  implements AdapterView.OnItemClickListener
{
  /**
   * Package-private so the spinner and dialog listeners created here can reach the same activity
   * through their outer reference.
   */
  SdkFeeActivity activity;

  public FeeChannelClickListener(SdkFeeActivity activity)
  {
    this.activity = activity;
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // The tapped position indexes the activity's channel item list, so that list must be in the
    // same order as the rows the adapter shows; position 2 reads the third item.
    String enName = ((PayChannelItem)SdkFeeActivity.getChannelItems(this.activity).get(position)).enName;
    // With a null huafubao object an SMS tap is not dropped: it fails this test and the Alipay
    // test, and ends in the final else branch.
    if ((enName.equals(ElvarenFeeChannel.SMS.getEnName())) && 
      (SdkFeeActivity.getHuafubao(this.activity) != null))
    {
      // The dialog is not cancelable, so only its buttons or the back key (through
      // BackKeyListener) close it. The charge shown is fee code times goods count, so a fee of 5
      // with 2 goods reads 10. The confirming 确定 sits in the negative slot and runs
      // PayConfirmListener, while 取消 in the positive slot only dismisses.
      new AlertDialog.Builder(SdkFeeActivity.getContext(this.activity)).setCancelable(false).setTitle("提示信息").setTitle("计费确认").setMessage("本次支付将收取您" + SdkFeeActivity.getFeeCode(this.activity) * SdkFeeActivity.getGoodsNum(this.activity) + "元话费，您确定要进行本次操作吗？")
      .setOnKeyListener(new BackKeyListener(this))
      .setNegativeButton("确定", new PayConfirmListener(this))
      .setPositiveButton("取消", new DismissClickListener(this))
      .show();
    }
    else if (enName.equals(ElvarenFeeChannel.ALIPAY.getEnName()))
    {
        // Passes game id, user id, fee code, goods count, the cp code as a string, channel id,
        // goods id and goods name, and executes with one empty-string argument.
        new PreOrderTask(this.activity, SdkFeeActivity.getContext(this.activity), ElvarenFee.getGameId(), SdkFeeActivity.getGameUserId(this.activity), SdkFeeActivity.getFeeCode(this.activity), SdkFeeActivity.getGoodsNum(this.activity),String.valueOf(ElvarenFee.getCpCode()),
        SdkFeeActivity.getChannelId(this.activity), SdkFeeActivity.getGoodsId(this.activity), SdkFeeActivity.getGoodsName(this.activity)).execute(new String[] { "" });
    }
    else
    {
      SdkFeeActivity.getChannelListView(this.activity).setVisibility(View.GONE);
      SdkFeeActivity.getContentContainer(this.activity).setVisibility(View.VISIBLE);
      // Each carrier branch keeps the same order. It sets the view status, builds the phone-card
      // view, swaps it into the cleared container and scrolls to the top. It then presets the
      // amount to the first card's price, so an amount exists before any spinner selection, and
      // installs the labels and listener.
      if (enName.equals(ElvarenFeeChannel.CHINA_MOBILE_CARD.getEnName()))
      {
        SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.CARD_CHINA_MOBILE);
        SdkFeeActivity.initPhoneCardView(this.activity);
        SdkFeeActivity.getContentContainer(this.activity).removeAllViews();
        SdkFeeActivity.getContentContainer(this.activity).addView(SdkFeeActivity.getPhoneCardView(this.activity));
        SdkFeeActivity.getContentContainer(this.activity).scrollTo(0, 0);
        SdkFeeActivity.setSelectedAmount(this.activity, ElvarenFeeCode.mChinaMobileCards[0].getPrice());
        // These labels must match mChinaMobileCards in order and count, because the listener reads
        // that array at the selected position: picking 50元, index 3, stores the price of
        // mChinaMobileCards[3].
        String[] amounts = { "10元", "20元", "30元", "50元", "100元", "300元", "500元" };
        ArrayAdapter adapter = new ArrayAdapter(SdkFeeActivity.getContext(this.activity), android.R.layout.simple_spinner_item, amounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SdkFeeActivity.getAmountSpinner(this.activity).setAdapter(adapter);
        SdkFeeActivity.getAmountSpinner(this.activity).setOnItemSelectedListener(new MobileCardSpinnerListener(this));
      }
      else if (enName.equals(ElvarenFeeChannel.CHINA_TELECOM_CARD.getEnName()))
      {
        SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.CARD_CHINA_TELECOM);
        SdkFeeActivity.initPhoneCardView(this.activity);
        SdkFeeActivity.getContentContainer(this.activity).removeAllViews();
        SdkFeeActivity.getContentContainer(this.activity).addView(SdkFeeActivity.getPhoneCardView(this.activity));
        SdkFeeActivity.getContentContainer(this.activity).scrollTo(0, 0);
        SdkFeeActivity.setSelectedAmount(this.activity, ElvarenFeeCode.mChinaTelecomCards[0].getPrice());
        // Telecom adds 200元, giving eight labels; the same index rule ties them to
        // mChinaTelecomCards.
        String[] amounts = { "10元", "20元", "30元", "50元", "100元", "200元", "300元", "500元" };
        ArrayAdapter adapter = new ArrayAdapter(SdkFeeActivity.getContext(this.activity), android.R.layout.simple_spinner_item, amounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SdkFeeActivity.getAmountSpinner(this.activity).setAdapter(adapter);
        SdkFeeActivity.getAmountSpinner(this.activity).setOnItemSelectedListener(new TelecomCardSpinnerListener(this));
      }
      else if (enName.equals(ElvarenFeeChannel.CHINA_UNICOM_CARD.getEnName()))
      {
        SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.CARD_CHINA_UNICOM);
        SdkFeeActivity.initPhoneCardView(this.activity);
        SdkFeeActivity.getContentContainer(this.activity).removeAllViews();
        SdkFeeActivity.getContentContainer(this.activity).addView(SdkFeeActivity.getPhoneCardView(this.activity));
        SdkFeeActivity.getContentContainer(this.activity).scrollTo(0, 0);
        SdkFeeActivity.setSelectedAmount(this.activity, ElvarenFeeCode.mChinaUnicomCards[0].getPrice());
        // Unicom starts at 20元 with six labels, so index 0 means 20元 and maps to
        // mChinaUnicomCards[0].
        String[] amounts = { "20元", "30元", "50元", "100元", "300元", "500元" };
        ArrayAdapter adapter = new ArrayAdapter(SdkFeeActivity.getContext(this.activity), android.R.layout.simple_spinner_item, amounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SdkFeeActivity.getAmountSpinner(this.activity).setAdapter(adapter);
        SdkFeeActivity.getAmountSpinner(this.activity).setOnItemSelectedListener(new UnicomCardSpinnerListener(this));
      }
      else
      {
          // For game-card channels the name starts empty, and the four number and password fields
          // are cleared so input from an earlier channel does not carry over.
          String cnname = "";
          SdkFeeActivity.getCardNumberField(this.activity).setText("");
          SdkFeeActivity.getCardPasswordField(this.activity).setText("");
          SdkFeeActivity.getCardNumberConfirmField(this.activity).setText("");
          SdkFeeActivity.getCardPasswordConfirmField(this.activity).setText("");
        // These are separate ifs rather than else-ifs, so every test runs. Each match sets the
        // view status, the channel and the Chinese name, and a later match would overwrite an
        // earlier one. With no match the name stays empty, while the view status and channel keep
        // their previous values.
        if (enName.equals(ElvarenFeeChannel.YIBAO.getEnName()))
        {
            cnname = ElvarenFeeChannel.YIBAO.getCnName();
            SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.YIBAO);
            SdkFeeActivity.setChannel(this.activity, ElvarenFeeChannel.YIBAO);
        }
        if (enName.equals(ElvarenFeeChannel.QQ.getEnName()))
        {
             cnname = ElvarenFeeChannel.QQ.getCnName();
             SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.QQ);
             SdkFeeActivity.setChannel(this.activity, ElvarenFeeChannel.QQ);
        }
        if (enName.equals(ElvarenFeeChannel.JUNWANG.getEnName()))
        {
          cnname = ElvarenFeeChannel.JUNWANG.getCnName();
          SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.JUNWANG);
          SdkFeeActivity.setChannel(this.activity, ElvarenFeeChannel.JUNWANG);
        }
        if (enName.equals(ElvarenFeeChannel.ZHENGTUKA.getEnName()))
        {
          cnname = ElvarenFeeChannel.ZHENGTUKA.getCnName();
          SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.ZHENGTUKA);
          SdkFeeActivity.setChannel(this.activity, ElvarenFeeChannel.ZHENGTUKA);
        }
        if (enName.equals(ElvarenFeeChannel.JIUYOU.getEnName()))
        {
          cnname = ElvarenFeeChannel.JIUYOU.getCnName();
          SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.JIUYOU);
          SdkFeeActivity.setChannel(this.activity, ElvarenFeeChannel.JIUYOU);
        }
        if (enName.equals(ElvarenFeeChannel.SHENGDA.getEnName()))
        {
          cnname = ElvarenFeeChannel.SHENGDA.getCnName();
          SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.SHENGDA);
          SdkFeeActivity.setChannel(this.activity, ElvarenFeeChannel.SHENGDA);
        }
        if (enName.equals(ElvarenFeeChannel.WANMEI.getEnName()))
        {
          cnname = ElvarenFeeChannel.WANMEI.getCnName();
          SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.WANMEI);
          SdkFeeActivity.setChannel(this.activity, ElvarenFeeChannel.WANMEI);
        }
        if (enName.equals(ElvarenFeeChannel.WANGYI.getEnName()))
        {
          cnname = ElvarenFeeChannel.WANGYI.getCnName();
          SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.WANGYI);
          SdkFeeActivity.setChannel(this.activity, ElvarenFeeChannel.WANGYI);
        }
        if (enName.equals(ElvarenFeeChannel.SOUHU.getEnName()))
        {
          cnname = ElvarenFeeChannel.SOUHU.getCnName();
          SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.SOUHU);
          SdkFeeActivity.setChannel(this.activity, ElvarenFeeChannel.SOUHU);
        }
        if (enName.equals(ElvarenFeeChannel.ZONGYOU.getEnName()))
        {
          cnname = ElvarenFeeChannel.ZONGYOU.getCnName();
          SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.ZONGYOU);
          SdkFeeActivity.setChannel(this.activity, ElvarenFeeChannel.ZONGYOU);
        }
        if (enName.equals(ElvarenFeeChannel.TIANHONG.getEnName()))
        {
            cnname = ElvarenFeeChannel.TIANHONG.getCnName();
            SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.TIANHONG);
            SdkFeeActivity.setChannel(this.activity, ElvarenFeeChannel.TIANHONG);
        }
        if (enName.equals(ElvarenFeeChannel.TIANXIATONG.getEnName()))
        {
            cnname = ElvarenFeeChannel.TIANXIATONG.getCnName();
            SdkFeeActivity.setViewStatus(this.activity, ElvarenFeeViewStatus.TIANXIATONG);
            SdkFeeActivity.setChannel(this.activity, ElvarenFeeChannel.TIANXIATONG);
        }
        // Html.fromHtml renders the font tag, so the total (fee code times goods count, as in the
        // SMS dialog) shows in red.
        SdkFeeActivity.getAmountLabel(this.activity).setText(Html.fromHtml("本次支付金额：<font color='red'>" + SdkFeeActivity.getFeeCode(this.activity) * SdkFeeActivity.getGoodsNum(this.activity) + "</font>元"));
        
        // The game-card view replaces whatever the container held, such as a phone-card form from
        // an earlier tap, and the scroll resets to the top.
        SdkFeeActivity.getContentContainer(this.activity).removeAllViews();
        SdkFeeActivity.getContentContainer(this.activity).addView(SdkFeeActivity.getGameCardView(this.activity));
        SdkFeeActivity.getContentContainer(this.activity).scrollTo(0, 0);
        // Shows the matched channel's Chinese name, or nothing when no name matched.
        SdkFeeActivity.getChannelNameLabel(this.activity).setText(cnname);
      }
    }
  }
}
