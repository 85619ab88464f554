package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Closes the SMS fee dialog on back and consumes only that key.
 */
final class BackKeyListener
  implements DialogInterface.OnKeyListener
{
  BackKeyListener(FeeChannelClickListener outer)
  {
  }

  // Back key (code 4) closes the dialog.
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    if (keyCode == 4)
    {
      dialog.dismiss();
      return true;
    }
    return false;
  }
}
