/*
 * Back-button handler: closes the dialog, resumes the director and refunds the branding iron's
 * price to the pasture's happy points.
 */
package app.shop;

import android.content.DialogInterface;

import com.hg.android.cocos2d.CCDirector;

class NameCancelListener implements DialogInterface.OnClickListener
{
  NameCancelListener(BrandingIronNameDialog that)
  {
    dialog = that;
  }
  
  @Override
  public void onClick(DialogInterface dialogInterface, int which)
  {
    dialogInterface.dismiss();
    CCDirector.sharedDirector().resume();
    
    dialog.pasture.happyPoints.addPoints(dialog.item.price);
  }

  final BrandingIronNameDialog dialog;
}
