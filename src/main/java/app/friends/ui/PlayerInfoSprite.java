package app.friends.ui;

import android.graphics.Paint;

import app.config.RemoteConfig;
import app.loading.MainMenuScene;
import app.loading.UiSpriteFrames;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.offline.pid.R;

import app.ui.LabelFactory;
import signin.SignInClient;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Menu panel showing the sign-in prompt or the signed-in player's name and avatar.
 */
public class PlayerInfoSprite extends CCSprite {
  public PlayerInfoSprite(MainMenuScene host, UiSpriteFrames spriteFrames, RemoteConfig fontRemoteConfig) {
    //Create the info sprite container.
    this.host = host;
    frames = spriteFrames;
    fonts = fontRemoteConfig;
  }

  @Override
  public void init() {
    // The background must come first, since both the label and the avatar attach to iconSprite.
    super.init();

    //Create the actual panel.
    float width = 154.0F, height = 45.0F;
    setContentSize(width, height);
    setBackground();

    //create the label
    showPlayerName();

    //Add the avatar.
    addAvatar();
  }

  private void addAvatar() {
    //Set the fixed size and the position of the icon.
    avatarNode = new AvatarSprite();
    avatarNode.init();
    this.avatarNode.setPosition(8.5F, 11.5F);
    CCSpriteFrame avatarFrame = frames.getDefaultPicture();
    this.avatarNode.setDisplayFrame(avatarFrame);
    this.avatarNode.setAnchorPoint(0.0F, 0.0F);
    // The avatar is a child of iconSprite, so it moves with the background frame.
    iconSprite.addChild(this.avatarNode);

    //Initial hiding state.
    GamesManager manager = host.getActivity().googleLogin;
    // Hidden while signed out; updateState changes this when the sign-in state changes.
    if (manager.getClient() == null || !manager.getClient().isSignedIn()) {
      avatarNode.setVisible(false);
    } else {
      avatarNode.setVisible(true);
    }
  }

  private void setBackground() {
    //Set the sprites background.
    SignInClient client = host.getActivity().googleLogin.getClient();
    // Picks the background frame from the sign-in state at the time of construction.
    iconSprite = CCSprite.spriteWithSpriteFrame(client == null || !client.isSignedIn() ?
      frames.getFacebookLogin1() : frames.getFacebookProfile3());
    iconSprite.setPosition(0.0F, 0.0F);
    iconSprite.setAnchorPoint(0.0F, 0.0F);
    iconSprite.setContentSize(154.0F, 154.0F);
    addChild(iconSprite, 0);
  }

  private void showPlayerName() {
    //Set the player name or the taunt if we aren't logged in.
    CCTypes.ccColor3B color = new CCTypes.ccColor3B(225, 255, 255);
    GamesManager manager = host.getActivity().googleLogin;
    if (manager.getClient() == null || !manager.getClient().isSignedIn()) {
      //Create the google login string.
      String label = ResHandler.getString(R.string.T_GOOGLE_LOGIN);
      this.nameLabel = createLabel(label, 16, 105.0F, 34.0F, color);
      iconSprite.addChild(this.nameLabel);
    } else {
      //Signed in: show the player's display name.
      final MainGroup activity = host.getActivity();
      // Signed in: the name label exists only after getCurrentPlayer succeeds or a state update
      // sets the text, so nameLabel stays null until then.
      GoogleSignInAccount account = manager.client.getSignedInAccount();
      Games.getPlayersClient(activity, account).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
        @Override
        public void onSuccess(final Player player) {
          host.getActivity().runOnGlThread(new Runnable() {
            @Override
            public void run() {
              // A state update may already have created the label.
              if (nameLabel != null) return;
              //Create the text label.
              String text = player.getDisplayName();
              nameLabel = createLabel(text, 16, 105.0F, 34.0F, color);
              iconSprite.addChild(nameLabel);
            }
          });
        }
      });
    }
  }

  /**
   * Builds a centred label at (89, 25) with a black shadow at 64/255 opacity drawn behind it.
   */
  private LabelFactory createLabel(String string, int textSize, float maxWidth, float maxHeight, CCTypes.ccColor3B color) {
    //Create the label with the specified font directly.
    LabelFactory trimmedLabel = LabelFactory.create(string,
      maxWidth, maxHeight, Paint.Align.CENTER, fonts.titleTypeface, textSize);

    //Configure the label.
    trimmedLabel.setAnchorPoint(0.5F, 0.5F);
    trimmedLabel.setPosition(89.0F, 25.0F);
    trimmedLabel.setColor(color);

    // Overwrites shadowLabel on every call, so setNameText updates only the most recent shadow.
    shadowLabel = LabelFactory.create(string, maxWidth, maxHeight, Paint.Align.CENTER, fonts.titleTypeface, textSize);
    shadowLabel.setAnchorPoint(0.0F, 0.0F);
    shadowLabel.setPosition(0.0F, 0.0F);
    shadowLabel.setColor(0, 0, 0);
    shadowLabel.setOpacity(64);
    trimmedLabel.addChild(shadowLabel, -1);
    return trimmedLabel;
  }

  /**
   * Runs on the GL thread; creates nameLabel if it does not exist yet.
   */
  private void setNameText(final String name) {
    //Update the labels from the gl thread.
    host.getActivity().runOnGlThread(new Runnable() {
      @Override
      public void run() {
        if (nameLabel == null) {
          nameLabel = createLabel(name, 16, 105.0F, 34.0F, new CCTypes.ccColor3B(255, 255, 255));
          iconSprite.addChild(nameLabel);
          return;
        }
        // The name text is always reset to white here, whatever colour it was created with.
        nameLabel.setString(name);
        nameLabel.setColor(255, 255, 255);
        shadowLabel.setString(name);
      }
    });
  }

  private void loadPlayerIcon() {
    //Load the image for the icon.
    CCSpriteFrame icon = this.frames.getFacebookProfile3();
    // The frame is switched only when the profile frame is not already shown.
    if (iconSprite.displayedFrame() != icon) iconSprite.setDisplayFrame(icon);

    //Get the google play client.
    final SignInClient client = host.getActivity().googleLogin.getClient();
    // The frame has already been switched above, even when there is no client.
    if (client == null) return;
    Games.getPlayersClient(host.getActivity(), client.getSignedInAccount()).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
      @Override
      public void onSuccess(final Player player) {
        //Load the image for the icon.
        host.getActivity().runOnGlThread(new Runnable() {
          @Override
          public void run() {
            // Without an icon image, the default picture is scaled to fit the avatar's current
            // size.
            if (player.hasIconImage()) {
              avatarNode.setIconUri(player.getIconImageUri());
              GamesManager.loadNodeIcon(host.getActivity(), avatarNode);
              avatarNode.setVisible(true);
            } else {
              //Get the size of the node.
              float width = avatarNode.contentSize().width;
              float height = avatarNode.contentSize().height;

              //Use the default picture instead.
              CCSpriteFrame icon = frames.getDefaultPicture();
              avatarNode.setDisplayFrame(icon);
              avatarNode.setVisible(true);

              //Set the sprites scale to the calculated scale.
              CGGeometry.CGSize frameSize = icon.rect().size;
              // Example: an 80×80 node showing a 160×100 frame gives scales 0.5 and 0.8, so it
              // uses 0.5 times the current scale.
              float scaleX = width / frameSize.width;
              float scaleY = height / frameSize.height;
              float scale = Math.min(scaleX, scaleY) * avatarNode.scale();
              avatarNode.setScale(scale);
            }
          }
        });

        //Set the player's name from the gl thread.
        final String text = player.getDisplayName();
        setNameText(text);
      }
    });
  }

  private void showSignInPrompt() {
    //Load the sprite frame.
    CCSpriteFrame icon = this.frames.getFacebookLogin1();
    iconSprite.setDisplayFrame(icon);
    avatarNode.setVisible(false);

    //Set the Text.
    String text = ResHandler.getString(R.string.T_GOOGLE_LOGIN);
    setNameText(text);
  }

  /**
   * State 2 (sign-in in progress) changes nothing shown.
   */
  public void updateState(int signInState) {
    //Set the contents.
    switch (signInState) {
    case 0: //signed out
      showSignInPrompt();
      break;
    case 1: //signed in
      loadPlayerIcon();
      break;
    }
  }

  /**
   * The info sprites host.
   */
  private MainMenuScene host;

  /**
   * The sprite holding the icon frame image.
   */
  private CCSprite iconSprite = null;

  /**
   * The fixed size for the image node.
   */
  private AvatarSprite avatarNode = null;

  /**
   * The generated label showing the player's name or the taunt.
   */
  private LabelFactory shadowLabel;
  private LabelFactory nameLabel = null;

  /**
   * The text size.
   */
  private final int fontSize = 16;

  /**
   * The atlas sprite frames used at this sprite.
   */
  private UiSpriteFrames frames;

  /**
   * The fonts needed for this sprite.
   */
  private RemoteConfig fonts;
}
