/*
 * OK-button handler that queues the rename for the GL thread, then closes the dialog and resumes
 * the director.
 */
package app.shop;

import android.content.DialogInterface;
import android.widget.EditText;

import com.hg.android.cocos2d.CCDirector;

class NameOkListener implements android.content.DialogInterface.OnClickListener
{
  NameOkListener(BrandingIronNameDialog dialog, EditText text)
  {
    this.dialog = dialog;
    this.text = text;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // the name is applied on the GL thread
    CCDirector.sharedDirector().openGLView().queueEvent(new NameRunnable(this));
    dialog.dismiss();
    CCDirector.sharedDirector().resume();
  }
  
  final BrandingIronNameDialog dialog;
  final EditText text;
}
