/*
 * Cancel handler that refunds the item's price to the pasture's happy points, matching the
 * back-button refund.
 */
package app.shop;

import android.content.DialogInterface;

class NameDismissListener implements DialogInterface.OnCancelListener
{
  NameDismissListener(BrandingIronNameDialog that)
  {
    dialog = that;
  }
  
  @Override
  public void onCancel(DialogInterface dialogInterface)
  {
    dialog.pasture.happyPoints.addPoints(dialog.item.price);
  }
  
  final BrandingIronNameDialog dialog;
}
