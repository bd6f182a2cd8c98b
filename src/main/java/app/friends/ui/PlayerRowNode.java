/*
 * Builds one 154 by 45 leaderboard row: a background sprite, an avatar, a name, a rank badge with
 * its number and a right-aligned score, with the name and score each getting an offset dark
 * shadow. bind must run before initHighlighted, because the layout steps read player, name, rank
 * and score. initHighlighted creates the frame sprite first, then attaches icon, name, rank and
 * score to it in that order. primaryColor and shadowColor are shared and reset by each step before
 * it builds labels.
 */
package app.friends.ui;

import android.graphics.Paint;

import com.google.android.gms.games.Player;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.MainGroup;

import app.config.RemoteConfig;
import app.loading.UiSpriteFrames;
import app.ui.LabelFactory;

/**
 * Displays the player icon, name, rank (icon + number) and highscore. 
 */
public class PlayerRowNode extends CCNode {
    
    // Feature specific helpers.
    private MainGroup mainGroup;
    private UiSpriteFrames frameFactory;
    
    // Fonts.
    private RemoteConfig fonts;

    // Background.
    private CCSprite frame;
    
    // Player.
    private Player player;
    private String playerId;
    private String name = "";
    
    // Icon sprite.
    private AvatarSprite icon;
    
    // Rank badge display.
    private CCSprite rankBadge;
    private LabelFactory rankLabel;
    
    // Label display.
    private CCTypes.ccColor3B primaryColor = new CCTypes.ccColor3B();;
    private CCTypes.ccColor3B shadowColor = new CCTypes.ccColor3B();
    
    private LabelFactory nameLabel;
    
    // Score.
    private long score;
    private long rank;
    private LabelFactory scoreLabel;
    
    private boolean highlighted;
    
    public PlayerRowNode(MainGroup mainGroup, UiSpriteFrames frameFactory, RemoteConfig fonts) {
        this.frameFactory = frameFactory;
        this.fonts = fonts;
        this.mainGroup = mainGroup;
    }
    
    /**
     * Passes shadowColor to LabelFactory.create, tints the label with primaryColor and anchors it
     * at its bottom edge with the given horizontal anchor.
     */
    private LabelFactory createLabel(String aText, int aSize, float aw, float ah, float anchorX, Paint.Align align) {
        LabelFactory label = LabelFactory.create(aText, aw, ah, align, fonts.titleTypeface, aSize, shadowColor);
        label.setAnchorPoint(anchorX, 0);
        label.setColor(primaryColor);
        return label;
    }
    
    /**
     * Adds a plain black copy of the text at opacity 64 of 255, offset 1.5 right and 1.5 down,
     * behind the given label at z -1.
     */
    private LabelFactory createShadow(String aText, int aSize, float aw, float ah, float anchorX, Paint.Align align, LabelFactory label) {
        LabelFactory label2 = LabelFactory.createPlain(aText, aw, ah, align, fonts.titleTypeface, aSize);
        label2.setAnchorPoint(anchorX, 0);
        label2.setPosition(1.5f, -1.5f);
        label2.setColor(0, 0, 0);
        label2.setOpacity(64);
        label.addChild(label2, -1);
        return label2;
    }

    private void layoutScore() {
        String mTextLabel = Long.toString(score);
        
        primaryColor.set(0xff, 0xff, 0xff);
        shadowColor.set(0x96, 0x86, 0x58);
        scoreLabel = this.createLabel(mTextLabel, 14, 60, 17, 0, Paint.Align.RIGHT);
        // Replaces createLabel's anchor so the label's right edge sits at x 144 and its centre at
        // size.height / 2 + 8.
        scoreLabel.setAnchorPoint(1, 0.5f);

        CGGeometry.CGSize size = scoreLabel.contentSize();
        scoreLabel.setPosition(144,  size.height * 0.5f + 8);
        frame.addChild(scoreLabel);
        
        // Shadow.
        createShadow(mTextLabel, 14, 60, 17, 0, Paint.Align.RIGHT, scoreLabel);
    }
    
    private void layoutName() {
        // The name defaults to empty, so without bind, or with an empty name, nameLabel stays null
        // and no name is shown.
        if (name.length() <= 0) return;

        primaryColor.set(0xff, 0xff, 0xff);
        shadowColor.set(0x96, 0x86, 0x58);
        nameLabel = this.createLabel(name, 14, 80, 17, 0, Paint.Align.LEFT);
        nameLabel.setPosition(44, 27);
        String mLabelString2 = name;
        // Drops two characters per pass while the label wraps taller than 17, rebuilding it each
        // time; a 9-character name tries 7, 5, 3 and then 1 character, stopping as soon as the
        // label fits. The shadow then uses the shortened text.
        while (nameLabel.contentSize().height > 17 && mLabelString2.length() > 2) {
            mLabelString2 = mLabelString2.substring(0, mLabelString2.length() - 2);
            nameLabel = null;
            nameLabel = this.createLabel(mLabelString2, 14, 80, 17, 0, Paint.Align.LEFT);
            nameLabel.setPosition(44, 27);
        }
        frame.addChild(nameLabel);
        
        // Shadow.
        createShadow(mLabelString2, 14, 80, 17, 0, Paint.Align.LEFT, nameLabel);
    }

    private void layoutIcon() {
        CCSpriteFrame defaultPic = frameFactory.getDefaultPicture();
        
        icon = new AvatarSprite();
        icon.init();
        icon.setDisplayFrame(defaultPic);
        icon.setAnchorPoint(0,0);
        icon.setPosition(8.5f, 11.5f);
        frame.addChild(icon);

        // Without an icon image the default picture stays; the URI is only stored for a caller to
        // load.
        if (this.player.hasIconImage() == true) {
            icon.setIconUri(this.player.getIconImageUri());
        }
    }

    private void layoutRank() {
        rankBadge = CCSprite.spriteWithSpriteFrame(frameForRank(rank));
        rankBadge.setAnchorPoint(0,0);
        rankBadge.setPosition(39, 4);
        frame.addChild(rankBadge);

        primaryColor.set(0xff, 0xff, 0xff);
        shadowColor.set(0xc0, 0xae, 0x7b);
        rankLabel = LabelFactory.createPlain(Long.toString(rank), 20, 15, Paint.Align.CENTER, fonts.titleTypeface, 14);
        rankLabel.setColor(primaryColor);
        rankLabel.setAnchorPoint(0.5f, 0);
        rankBadge.addChild(rankLabel);

        float ranklabelXPosition = 15.0f;
        // The number's centre moves right as the rank gains digits: 9.5 below 10, 12 for 10 to 99,
        // 15 from 100 up.
        if (rank < 10) ranklabelXPosition = 9.5f;
        else if (rank >= 10 && rank < 100) ranklabelXPosition = 12.0f; 

        rankLabel.setPosition(ranklabelXPosition, 4.5f);
    }
    
    /**
     * Chooses one of three badge frames by rank band: below 10 (zero and negative ranks included),
     * 10 to 99, and 100 upward.
     */
    public CCSpriteFrame frameForRank(long rank) {
        CCSpriteFrame frame = null;
        if (rank < 10) {
            frame = frameFactory.getFacebookPush1();
        } else if (rank >= 10 && rank < 100) {
            frame = frameFactory.getFacebookPush2(); 
        } else {
            frame = frameFactory.getFacebookPush3();
        }
        return frame;
    }
    
    public String getPlayerId() {
        return this.playerId;
    }
    
    public AvatarSprite getIcon() {
        return icon;
    }
    
    public long getRank() {
        return this.rank;
    }

    public void initHighlighted(boolean aHighlighted) {
        // The constructor only stores helpers, so the node is set up here; bind must have run
        // first.
        super.init();
        
        this.highlighted = aHighlighted;
        
        setAnchorPoint(0.5f, 0.5f);
        // With a centre anchor, y 22.5 is half the 45-point height, so the row's bottom edge lies
        // at the parent's y 0.
        setPosition(0, 22.5f);
        setContentSize(154, 45);
        
        // Background, anchored at its bottom-left corner.
        {
            frame = CCSprite.spriteWithSpriteFrame(highlighted ? frameFactory.getFacebookProfile3() : frameFactory.getFacebookProfile2());
            frame.setAnchorPoint(0, 0);
            frame.setPosition(0, 0);
            addChild(frame);
        }
        
        // Image.
        layoutIcon();
        
        // Label.
        layoutName();
        
        // Rank.
        layoutRank();
        
        // Score.
        layoutScore();
    }

    public void bind(Player aPlayer, String aPlayerName, long aScore, long aRank) {
        // Stores the frozen form of the player for layoutIcon. Nothing here redraws, so calling
        // bind after initHighlighted leaves the row as it was.
        this.player = aPlayer.freeze();
        this.playerId = aPlayer.getPlayerId();
        this.name = aPlayerName;
        this.score = aScore;
        this.rank = aRank;
    }
}
