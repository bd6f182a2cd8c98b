/*
 * Instant cocos2d action that applies the entered name when it starts on its target, then plays
 * the branding sound and a haptic pulse. It reaches the sheep through the runnable, that
 * runnable's listener and the dialog.
 */
package app.shop;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionInstant;

import app.audio.SoundManager;
import app.behaviors.HapticPattern;
import app.creature2.BattleUnit;

final class NameApplyAction extends CCActionInstant
{
  NameApplyAction(NameRunnable runnable, String newName)
  {
    this.runnable = runnable;
    name = newName;
  }
  
  @Override
  public void startWithTarget(NSObject target)
  {
    super.startWithTarget(target);
    
    BattleUnit sheep = runnable.listener.dialog.sheep;
    
    if (sheep.setLabelText(name))
    {
      sheep.setPaused(true);
    }
    
    SoundManager.getInstance().playRandomSound(SoundManager.brandingIronSoundIds, false, sheep, (float)1.0, (float)0.0, 90);
    HapticPattern.create(26, 44, 44, 4, (float)0.0).start();
  }
  
  final NameRunnable runnable;
  final String name;
}
