/*
 * Keeps the activity's selected amount in step with the China Unicom card spinner: selecting
 * position n stores the price of mChinaUnicomCards[n], and losing the selection stores 0, so the
 * spinner labels must follow that array's order.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.elvaren.webfee.ElvarenFeeCode;
import com.elvaren.webfee.ui.SdkFeeActivity;

final class UnicomCardSpinnerListener
  implements AdapterView.OnItemSelectedListener
{
  public final void onItemSelected(AdapterView parent, View view, int position, long id)
  {
    SdkFeeActivity.setSelectedAmount(this.outer.activity, ElvarenFeeCode.mChinaUnicomCards[position].getPrice());
  }

  public final void onNothingSelected(AdapterView parent)
  {
    SdkFeeActivity.setSelectedAmount(this.outer.activity, 0);
  }
  private FeeChannelClickListener outer;

  UnicomCardSpinnerListener(FeeChannelClickListener outer)
  {
      this.outer = outer;
  }
}
