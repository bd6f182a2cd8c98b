/*
 * Gives the menu and pause screens named access to sprite frames in the shared CCSpriteFrameCache,
 * plus two frame animations. Every getter looks its frame up again on each call, so the result
 * depends on what is in the frame cache at that moment. The list getters build a fresh list each
 * time, in the order of their name arrays. loadAnimation builds an animation once and then serves
 * it from CCAnimationCache. initSettings requests five groups from SpriteCache, and getInstance
 * hands out one shared instance created on first use.
 */
package app.loading;

import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import app.config.SpriteCache;

import java.util.ArrayList;

/**
 * Looks up the sprite frames and animations of the menus by name.
 */
public class UiSpriteFrames {
	
	static public UiSpriteFrames instance;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards, unless the
	 * public field is reassigned.
	 */
	static public UiSpriteFrames getInstance(){
		if(instance==null){
			instance = new UiSpriteFrames();
		}
		return instance;
	}

	protected ArrayList<CCSpriteFrame> flowerFrames = null;
	/**
	 * Fourteen names: two flower_, four grass_ and eight stonesmall_ frames, in the order
	 * getFlowerFrames returns them.
	 */
	private static final String[] flowerFrameNames = {
		"flower_1.png",
		"flower_2.png",
		"grass_1.png",
		"grass_2.png",
		"grass_3.png",
		"grass_4.png",
		"stonesmall_1.png",
		"stonesmall_2.png",
		"stonesmall_3.png",
		"stonesmall_4.png",
		"stonesmall_5.png",
		"stonesmall_6.png",
		"stonesmall_7.png",
		"stonesmall_8.png",
	};
	
	public ArrayList<CCSpriteFrame> getFlowerFrames(){
		// A new list per call, so callers may add or remove entries without affecting later calls;
		// entry i is the frame for flowerFrameNames[i].
		ArrayList<CCSpriteFrame> flowerFrames = new ArrayList<CCSpriteFrame>();
		for(int i=0;i<flowerFrameNames.length;i++){
			flowerFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(flowerFrameNames[i]));
		}
		return flowerFrames;
	}
	
	/**
	 * Also the frame the dance animation passes through at positions 6 and 12.
	 */
	public CCSpriteFrame getSheepBodyCenter(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_main_sheep_body_center.png");
	}
	
	/**
	 * The first and last frame of the blink sequence, so a finished blink ends on this frame.
	 */
	public CCSpriteFrame getSheepEyes(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_main_sheep_body_eyes1.png");
	}

	public CCSpriteFrame getSheepHead(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_main_sheep_body_head1.png");
	}

	public CCSpriteFrame getMainShadow(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_main_shadow.png");
	}

	public CCSpriteFrame getMainSign(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_main_sign.png");
	}
	
	public CCSpriteFrame getMainSun(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_main_sun.png");
	}

	public CCSpriteFrame getPausePanel2(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_panel2.png");
	}
	
	/**
	 * ConfirmDialogScene uses this frame for its no button.
	 */
	public CCSpriteFrame getShopButtonNo(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_shop_button_no.png");
	}
	
	public CCSpriteFrame getShopButtonMenu(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_shop_button_menu.png");
	}

	/**
	 * ConfirmDialogScene uses this frame for its ok button; getShopButtonConfirm looks up the very
	 * same name.
	 */
	public CCSpriteFrame getShopButtonOk(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_shop_button_ok1.png");
	}
	
	public CCSpriteFrame getShopButtonOptions(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_shop_button_options.png");
	}

	public CCSpriteFrame getShopButtonPlay(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_shop_button_play.png");
	}

	public CCSpriteFrame getShopButtonStats(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_shop_button_stats.png");
	}

	/**
	 * This frame and the hover, zzz, pause shadow and tail frames below are the parts
	 * ConfirmDialogScene stacks into its sleep icon.
	 */
	public CCSpriteFrame getSleepDefault(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_sleepdefault01.png");
	}
	
	public CCSpriteFrame getSleepHover(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_sleep_h01.png");
	}

	public CCSpriteFrame getSleepZzz(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_zzz1.png");
	}
	
	public CCSpriteFrame getPauseShadow(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_shadow.png");
	}

	public CCSpriteFrame getPauseTail(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_tail01_normal.png");
	}
	
	public CCSpriteFrame getShopButtonExit(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_shop_button_exit.png");
	}

	public CCSpriteFrame getStartButtonDelete(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_start_button_delete.png");
	}

	/**
	 * Same frame name as getShopButtonOk, so both return the same lookup result.
	 */
	public CCSpriteFrame getShopButtonConfirm(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_shop_button_ok1.png");
	}

	/**
	 * Four cloud frame names, in the order getCloudFrames returns them.
	 */
	private static final String[] cloudFrameNames = {
		"menu_clouds1.png",
		"menu_clouds2.png",
		"menu_clouds3.png",
		"menu_clouds4.png",
	};

	protected ArrayList<CCSpriteFrame> cloudFrames = null;
	/**
	 * 
	 * @return A new ArrayList with the cloud frames.
	 */
	public ArrayList<CCSpriteFrame> getCloudFrames(){
		// Built locally per call, like getFlowerFrames, so each caller gets its own list of four
		// entries.
		ArrayList<CCSpriteFrame> cloudFrames = new ArrayList<CCSpriteFrame>();
		for(int i=0;i<cloudFrameNames.length;i++){
			cloudFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(cloudFrameNames[i]));
		}
		return cloudFrames;
	}
	
	/**
	 * The start menu getters come in on/off pairs for the sheep, the star and slots 1 to 3.
	 */
	public CCSpriteFrame getStartSheepOn(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_start_sheep_on.png");
	}
		
	public CCSpriteFrame getStartSheepOff(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_start_sheep_off.png");
	}
	
	public CCSpriteFrame getStartStarOn(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_start_star_on.png");
	}

	public CCSpriteFrame getStartStarOff(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_start_star_off.png");
	}
	
	/**
	 * Returns the cached animation of the given name, or builds it from the
	 * given frames and adds it to the animation cache.
	 * @param animationName The name of the animation in the animation cache.
 	 * @param delay The delay between the frames.
	 * @param frameNames The names of the frames.
	 * @return The animation for the name, either new or from cache. 
	 */
	CCAnimation loadAnimation(String animationName, float delay, String[] frameNames){
		// The cache is keyed by animationName alone, so a later call with the same name but other
		// frames or another delay returns the first animation unchanged.
		CCAnimation animation = CCAnimationCache.sharedAnimationCache().animationByName(animationName);
		if(animation==null){
			// Frames are added in array order, so a name listed twice is shown twice.
			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(frameNames.length);
			for(int i=0;i<frameNames.length;i++){				
				frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameNames[i]));
			}
			animation = CCAnimation.animationWithFrames(CCAnimation.class, frames, delay);
			// Registering under the name makes later calls take the else branch instead of
			// rebuilding.
			CCAnimationCache.sharedAnimationCache().addAnimation(animation, animationName);
		}else{
			// A cached animation gets an extra retain on every hit, while a freshly built one is
			// returned without it.
			animation.retain();
		}
		return animation;
	}

	public CCSpriteFrame getStartSlotOn1(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_start_slot_on1.png");
	}

	/**
	 * Eyes 1 to 4 and back through 2 to 1: six frames, starting and ending on the frame
	 * getSheepEyes returns.
	 */
	private static final String[] sheepEyeFrameNames = {
		"menu_main_sheep_body_eyes1.png",
		"menu_main_sheep_body_eyes2.png",
		"menu_main_sheep_body_eyes3.png",
		"menu_main_sheep_body_eyes4.png",
		"menu_main_sheep_body_eyes2.png",
		"menu_main_sheep_body_eyes1.png",
		};

	/**
	 * @return The blinking animation of the sheep's eyes.
	 */
	public CCAnimation getBlinkAnimation(){
		// Six frames at 0.0990099 s each give one pass of about 0.594 s.
		return loadAnimation("menu_anim_sheep_eyes_blinking",0.0990099f,sheepEyeFrameNames);
	}

	public CCSpriteFrame getStartSlotOff1(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_start_slot_off1.png");
	}

	/**
	 * Swings left 1-2-3-2-1, center, right 1-2-3-2-1 and center again: twelve frames per cycle.
	 */
	private static final String[] sheepBodyFrameNames = {
		"menu_main_sheep_body_left1.png",
		"menu_main_sheep_body_left2.png",
		"menu_main_sheep_body_left3.png",
		"menu_main_sheep_body_left2.png",
		"menu_main_sheep_body_left1.png",
		"menu_main_sheep_body_center.png",
		"menu_main_sheep_body_right1.png",
		"menu_main_sheep_body_right2.png",
		"menu_main_sheep_body_right3.png",
		"menu_main_sheep_body_right2.png",
		"menu_main_sheep_body_right1.png",
		"menu_main_sheep_body_center.png",
		};

	public CCAnimation getDanceAnimation(){
		// Twelve frames at the same delay as the blink take about 1.188 s per pass; the cache name
		// differs from the blink's, so both animations are kept.
		return loadAnimation("menu_anim_sheep_body_dancing",0.0990099f,sheepBodyFrameNames);
	}

	public CCSpriteFrame getStartSlotOn2(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_start_slot_on2.png");
	}

	public CCSpriteFrame getFacebookProfile3(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("facebook_profile3.png");
	}

	public CCSpriteFrame getStartSlotOff2(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_start_slot_off2.png");
	}

	public CCSpriteFrame getFacebookLogin1(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("facebook_login1.png");
	}

	public CCSpriteFrame getStartSlotOn3(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_start_slot_on3.png");
	}

	public CCSpriteFrame getFacebookProfile2(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("facebook_profile2.png");
	}
	
	public CCSpriteFrame getStartSlotOff3(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_start_slot_off3.png");
	}
	
	public CCSpriteFrame getDefaultPicture(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("default_picture.png");
	}

	/**
	 * Requests the sprite cache groups 0, 9, 10, 7 and 16.
	 */
	public void initSettings(){
		SpriteCache spriteCache = SpriteCache.getInstance();
		spriteCache.requestGroup(0);
		spriteCache.requestGroup(9);
		spriteCache.requestGroup(10);
		spriteCache.requestGroup(7);
		spriteCache.requestGroup(16);
	}

	/**
	 * The five friend list background getters differ only in the number in the frame name.
	 */
	public CCSpriteFrame getFriendListBackground1() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("friendlist_background1.png");
	}

	public CCSpriteFrame getFriendListBackground4() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("friendlist_background4.png");
	}

	public CCSpriteFrame getFriendListBackground3() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("friendlist_background3.png");
	}

	public CCSpriteFrame getFriendListBackground2() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("friendlist_background2.png");
	}

	public CCSpriteFrame getFriendListBackground5() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("friendlist_background5.png");
	}
	
	public CCSpriteFrame getFacebookPush1() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("facebook_push1.png");
	}

	public CCSpriteFrame getFacebookPush2() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("facebook_push2.png");
	}

	public CCSpriteFrame getFacebookPush3() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("facebook_push3.png");
	}

	public CCSpriteFrame getFeatureCloudsAndSheep2() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("feature_cloudsandsheep2.png");
	}

	public CCSpriteFrame getHelpArrowLeft() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_help_arrow_left.png");
	}

	public CCSpriteFrame getHelpArrowRight() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_help_arrow_right.png");
	}

	public CCSpriteFrame getAchievementsButton() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("play_button_achivements.png");
	}
	
	public CCSpriteFrame getFacebookButton() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_main_button_facebook.png");
	}

	public CCSpriteFrame getHighscoreButton() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("play_button_highscore.png");
	}

	public CCSpriteFrame getYoutubeButton() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_main_button_youtube.png");
	}

	public CCSpriteFrame getMainHill(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_main_hill.png");
	}
	
	/**
	 * The panel ConfirmDialogScene centers behind its buttons; getPausePanel2 looks up the
	 * separate pause_panel2 frame.
	 */
	public CCSpriteFrame getPausePanel(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_panel.png");
	}

}
