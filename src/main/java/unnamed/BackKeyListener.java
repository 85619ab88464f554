/*
 * Closes the dialog when the back key is pressed and reports the key as handled; any other key
 * passes through unhandled.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener
  implements DialogInterface.OnKeyListener
{
  BackKeyListener(FeeChannelClickListener outer)
  {
  }

  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      dialog.dismiss();
      return true;
    }
    return false;
  }
}
