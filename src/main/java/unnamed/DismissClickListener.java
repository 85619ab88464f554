/*
 * Closes the clicked dialog and does nothing more; the SMS confirmation dialog uses it for its
 * cancel button.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  DismissClickListener(FeeChannelClickListener outer)
  {
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
