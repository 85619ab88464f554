/*
 * Runs when the SMS fee dialog is confirmed: it closes the dialog and reads the card type from the
 * current fee environment. Only for China Mobile does it build a request map and hand it to the
 * activity's huafubao object. Telecom, Unicom and every other card type return without further
 * action.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elvaren.ElvarenFee;
import com.elvaren.webfee.ui.SdkFeeActivity;
import com.umpay.huafubao.PayType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class PayConfirmListener
  implements DialogInterface.OnClickListener
{
  private FeeChannelClickListener outer;

  PayConfirmListener(FeeChannelClickListener outer)
  {
      this.outer = outer;
  }
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    CardType cardtype = CardType.fromEnvironment(FeeEnvironment.current());
    if (CardType.CHINA_MOBILE.equals(cardtype))
    {
        // The merchant date is today's date formatted as yyyyMMdd with the China locale.
        String merDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
              Map map = new HashMap();
              map.put("merId", "5937");

              // The total, fee code times goods count, is turned into a goods code by
              // formatAmountCode and then padTwoDigits. It is stored on the activity, where both
              // the check below and the map read it.
              SdkFeeActivity.setGoodsCode(this.outer.activity, SdkFeeActivity.padTwoDigits(outer.activity, SdkFeeActivity.formatAmountCode(outer.activity, (SdkFeeActivity.getFeeCode(this.outer.activity) * SdkFeeActivity.getGoodsNum(this.outer.activity)))));
              // "000" means no goods code exists for this amount
              if(SdkFeeActivity.getGoodsCode(this.outer.activity).equals("000"))
              {
                  // The toast says only amounts of 2, 5, 8 and 10 元 are supported; returning here
                  // means setRequest is never called.
                  Toast.makeText(SdkFeeActivity.getContext(this.outer.activity),"无对应金额，目前只支持2，5，8，10元",Toast.LENGTH_SHORT).show();
                  return;
              }
              map.put("goodsId",SdkFeeActivity.getGoodsCode(this.outer.activity));
              map.put("orderId", ElvarenFee.getserialno());
              map.put("merDate", merDate);
              // The amount is the total times 100, so a fee of 5 with 2 goods sends "1000".
              map.put("amount", String.valueOf(SdkFeeActivity.getFeeCode(this.outer.activity) * SdkFeeActivity.getGoodsNum(this.outer.activity) * 100));
              map.put("merPriv", SdkFeeActivity.joinParams(this.outer.activity, ElvarenFee.getCpCode(), ElvarenFee.getGameId(), SdkFeeActivity.getGameUserId(this.outer.activity), SdkFeeActivity.getChannelId(this.outer.activity)));
              map.put("expand", "ELVAREN");
              // Goods info joins goods id, goods name and goods count with pipes, in that order.
              String goodsInf = SdkFeeActivity.getGoodsId(this.outer.activity) + "|" + SdkFeeActivity.getGoodsName(this.outer.activity) + "|" + SdkFeeActivity.getGoodsNum(this.outer.activity);
              map.put("goodsInf", goodsInf);
              Logger.log("epay", "GOODSINF_STRING....." + goodsInf);
              SdkFeeActivity.getHuafubao(this.outer.activity).setRequest(map, true, PayType.HFB);
    }
   else {
        if (!CardType.CHINA_TELECOM.equals(cardtype)) 
          if (CardType.CHINA_UNICOM.equals(cardtype))
          {
        	  return;
          }
          else
        	  return;
      }
  }
}
