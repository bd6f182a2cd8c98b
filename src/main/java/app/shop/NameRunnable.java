/*
 * Runs on the GL thread: reads the typed name, trims it and runs a NameApplyAction on the sheep.
 */
package app.shop;

import com.hg.android.cocos2d.CCActionInstant;

class NameRunnable implements Runnable
{
  NameRunnable(NameOkListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void run()
  {
    // Trimming turns " Cloud " into "Cloud", and an entry of only spaces becomes empty.
    final String newName = listener.text.getText().toString().trim();
    CCActionInstant getNewName = new NameApplyAction(this, newName);
    getNewName.init();
    listener.dialog.sheep.runAction(getNewName);
  }
  
  final NameOkListener listener;
}
