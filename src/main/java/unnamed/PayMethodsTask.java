/*
 * Fetches the pay methods enabled for a game on a background thread, filters and expands them into
 * PayChannelItem entries, and stores the list with ElvarenFee.setPayMethods. It returns "true"
 * once the list is stored, and null when the server code is not "0000" or anything throws. This
 * class defines no onPostExecute, so the stored list is its only effect.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.elvaren.ElvarenFee;
import com.elvaren.webfee.ElvarenFeeChannel;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付渠道查询
 */
public final class PayMethodsTask extends AsyncTask {
	private int gameId;

	@Override
    protected final Object doInBackground(Object... params) {
    	return loadPayMethods();
    }

    public PayMethodsTask(final int gameId, final Context context) {
        super();
        this.gameId = gameId;
    }

    private String loadPayMethods() {
        try {
            String request = RequestBuilder.buildPayMethodsRequest(gameId);
            String response = PayChannelItem.sendRequest(request);
            response = Crypto.decrypt(response, Crypto.getKey());
            JSONObject jsonRes = new JSONObject(response);
            if (jsonRes.optString("RESCODE").equals("0000")) {
                JSONArray jlist = jsonRes.getJSONArray("PAYMETHODLIST");
                List<PayChannelItem> ncList = new ArrayList<PayChannelItem>();
                for (int i = 0; i < jlist.length(); i++) {
                    JSONObject jPayCode = jlist.getJSONObject(i);
                    String payCode = jPayCode.optString("PAYCODE");
                    String payName = jPayCode.optString("PAYNAME");
                    // Looked up on every pass; the operator only decides whether the SMS entry
                    // below is dropped.
                    CardType ct = CardType.fromOperator(FeeEnvironment.getOperator());
                    // SMS payment is only offered on China Mobile
                    if (payCode.equals(ElvarenFeeChannel.SMS.getEnName()) && !CardType.CHINA_MOBILE.equals(ct)) {
                        continue;
                    }
                    // Server code "02" is not shown as one entry. It is expanded into three card
                    // entries, one per carrier, with codes 0201, 0203 and 0202, and their names
                    // are fixed here rather than decoded from PAYNAME.
                    if (payCode.equals("02")) {
                        ncList.add(new PayChannelItem("0201", "移动充值卡"));
                        ncList.add(new PayChannelItem("0203", "联通充值卡"));
                        ncList.add(new PayChannelItem("0202", "电信充值卡"));
                    } else {
                        ncList.add(new PayChannelItem(payCode, URLDecoder.decode(payName, "gbk")));
                    }
                }

                ElvarenFee.setPayMethods(ncList);

                return "true";
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
