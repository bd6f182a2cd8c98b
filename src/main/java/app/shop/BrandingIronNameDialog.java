/*
 * Shows the rename dialog for a branded sheep once it is posted to the UI thread. run inflates the
 * name layout, fills the text field with the sheep's current name, shows one of two gender icons
 * and attaches three handlers. Each handler keeps this object so it can reach the sheep, the
 * pasture and the item price. OK queues the rename for the GL thread, while back and cancel refund
 * the price.
 */
package app.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.creature2.BattleUnit;
import app.game.Pasture;

import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.offline.pid.R;

class BrandingIronNameDialog implements Runnable
{
  BrandingIronNameDialog(ShopItems.BrandingIronItem item, MainGroup mainGroup, 
      BattleUnit sheep, Pasture pasture)
  {
    this.item = item;
    this.mainGroup = mainGroup;
    this.sheep = sheep;
    this.pasture = pasture;
  }
  
  @Override
  public void run()
  {
    LayoutInflater factory = (LayoutInflater) mainGroup.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View textEntryView = factory.inflate(R.layout.layout_item_name_sheep, 
        (ViewGroup) mainGroup.findViewById(R.id.layoutId_item_name_sheep));
    
    dialogBuilder = MainGroup.createAlertBuilder(mainGroup);
    dialogBuilder.setView(textEntryView);
    
    final EditText nameInput = (EditText)textEntryView.findViewById(R.id.text_item_name_sheep);
    nameInput.setText(sheep.getName());
    // Selecting the pre-filled name lets the first keystroke replace it instead of appending to
    // it.
    nameInput.selectAll();
    
    ImageView femaleIcon = (ImageView)textEntryView.findViewById(R.id.image_item_name_sheep_female);
    ImageView maleIcon = (ImageView)textEntryView.findViewById(R.id.image_item_name_sheep_male);
    
    // Frame value 2 shows only the female icon; any other value shows only the male icon.
    if (sheep.getAnimationFrame() == 2)
    {
      femaleIcon.setVisibility(View.VISIBLE);
      maleIcon.setVisibility(View.GONE);
    }
    else
    {
      femaleIcon.setVisibility(View.GONE);
      maleIcon.setVisibility(View.VISIBLE);
    } 
    
    dialogBuilder.setTitle(R.string.T_ACTION_NAME_SHEEP);
    dialogBuilder.setPositiveButton(R.string.T_MENU_OK, new NameOkListener(this, nameInput));    
    dialogBuilder.setNegativeButton(R.string.T_MENU_BACK, new NameCancelListener(this));
    // Both the back button and a cancel refund the price, but only the OK path applies a name.
    dialogBuilder.setOnCancelListener(new NameDismissListener(this));
    
    dialogBuilder.create().show();
  }
  
  AlertDialog.Builder dialogBuilder;
  final ShopItems.BrandingIronItem item;
  final MainGroup mainGroup;
  final BattleUnit sheep;
  final Pasture pasture;
}
