/*
 * Drives the in-game photo sequence as a cocos2d scene whose update runs a state machine. It plays
 * a camera click and zoom pulse, fades quickly to white, waits until onBitmapReady delivers the
 * capture, fades back, then builds an Android caption editor on the UI thread. The editor buttons
 * and the back key call finish, which either saves the image to the gallery, after asking once for
 * storage permission, or discards it. It then fades the overlay layers out, and reset pops the
 * scene. While sceneVisible is set, visit draws the game beneath this scene's layers.
 */
package app.game;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.offline.pid.R;
import com.hg.cloudsandsheep.widgets.ScreenshotView;
import com.hg.cloudsandsheep.widgets.SpecialText;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.AdManager;
import app.audio.SoundManager;

import java.io.File;
import java.util.GregorianCalendar;

public class ScreenshotScene
extends CCScene {
    private Pasture game;
    /**
     * These Android views are found by id in showEditor and stay null until its UI-thread runnable
     * has run.
     */
    ViewGroup controlsView;
    SpecialText captionText;
    ScreenshotView screenshotView;
    /**
     * Phase of the update state machine, 0 through 8; reset sets 9, which no case handles, so
     * update then does nothing.
     */
    private int state = 0;
    /**
     * Seconds spent in the current phase; each timed phase sets it back to zero when it leaves.
     */
    private float stateTime = 0.0f;
    private CCLayer.CCLayerColor flashLayer;
    private CCLayer.CCLayerColor fadeLayer;
    private CCTypes.ccColor4B fadeColor;
    /**
     * Holds the capture handed over by onBitmapReady for display in the editor; reset clears it.
     */
    private Bitmap pendingBitmap = null;
    /**
     * When true, visit draws the game under this scene; it is cleared six seconds into the editor
     * and by reset.
     */
    private boolean sceneVisible = true;
    /**
     * timestampFileName returns this path as is and deleteTempFile removes the file; showEditor
     * clears it.
     */
    private String savedPath = null;
    private ImageButton shareButton;
    /**
     * Set after the first permission request so that a later save attempt goes ahead without
     * asking again.
     */
    private boolean permissionRequested = false;

    /**
     * JPEG gets .jpg; PNG and any other format get .png.
     */
    private String withFormatExtension(String withoutExt) {
        if (ScreenshotView.screenshotFormat == Bitmap.CompressFormat.JPEG) {
            return withoutExt + ".jpg";
        }
        if (ScreenshotView.screenshotFormat == Bitmap.CompressFormat.PNG) {
            return withoutExt + ".png";
        }
        return withoutExt + ".png";
    }

    /**
     * Builds a name from the current local time unless a saved path exists. Calendar fields 1, 2,
     * 5, 11, 12 and 13 are year, zero-based month, day of month, hour of day, minute and second.
     * Month index 2 becomes "03", the day is appended unpadded, and hour 9, minute 7, second 3
     * become "_090703".
     */
    private String timestampFileName() {
        String prefix = this.savedPath;
        if (prefix != null) {
            return prefix;
        }
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(1);
        int month = calendar.get(2);
        prefix = "CloudsAndSheep_" + year;
        String name;
        switch (month) {
            case 0: {
                name = prefix + "01";
                break;
            }
            case 1: {
                name = prefix + "02";
                break;
            }
            case 2: {
                name = prefix + "03";
                break;
            }
            case 3: {
                name = prefix + "04";
                break;
            }
            case 4: {
                name = prefix + "05";
                break;
            }
            case 5: {
                name = prefix + "06";
                break;
            }
            case 6: {
                name = prefix + "07";
                break;
            }
            case 7: {
                name = prefix + "08";
                break;
            }
            case 8: {
                name = prefix + "09";
                break;
            }
            case 9: {
                name = prefix + "10";
                break;
            }
            case 10: {
                name = prefix + "11";
                break;
            }
            case 11: {
                name = prefix + "12";
                break;
            }
            default: {
                name = prefix;
            }
        }
        String result = name + calendar.get(5) + "_";
        int hour = calendar.get(11);
        if (hour < 10) {
            result += "0";
        }
        result += hour;
        int minute = calendar.get(12);
        if (minute < 10) {
            result += "0";
        }
        result += minute;
        int second = calendar.get(13);
        if (second < 10) {
            result += "0";
        }
        result += second;
        return this.withFormatExtension(result);
    }

    /**
     * Acts only when a saved path exists. A SecurityException is logged rather than thrown, and
     * the boolean result of delete is ignored.
     */
    private void deleteTempFile() {
        if (this.savedPath == null) {
            return;
        }
        try {
            File toDelete = new File(this.savedPath);
            toDelete.delete();
        } catch (SecurityException e) {
            Log.e("C&S", "Couldn't delete screenshot", e);
        }
    }

    /**
     * Uses the timestamped name only when isStorageAvailable holds, otherwise a fixed name. A
     * saved file is passed to the media scanner so gallery apps index it; a failed save shows a
     * long toast.
     */
    private File saveToGallery() {
        String screenshotFileName;
        if (this.isStorageAvailable()) {
            screenshotFileName = this.timestampFileName();
        } else {
            screenshotFileName = this.withFormatExtension("Clouds_And_Sheep");
        }
        File result = this.screenshotView.saveScreenshot(screenshotFileName);
        MainGroup group = this.game.getGroup();
        if (result != null) {
            MediaScannerConnection.scanFile(group, new String[]{result.getAbsolutePath()}, null, null);
        } else {
            Toast.makeText(group, R.string.T_SCREENSHOT_SAVE_FAIL, 1).show();
        }
        return result;
    }

    /**
     * Sharing uses this, always with the fixed base name plus the format's extension.
     */
    private File saveToFile() {
        return this.screenshotView.saveScreenshot(this.withFormatExtension("Clouds_And_Sheep"));
    }

    /**
     * Sets game before init builds the color layers; constructing the scene through this method
     * ensures game is assigned.
     */
    public static ScreenshotScene create(Pasture game) {
        ScreenshotScene result = new ScreenshotScene();
        result.game = game;
        result.init();
        return result;
    }

    /**
     * Does all view work on the Android UI thread, which owns the views. The fields it fills
     * therefore stay null for any update frames that run before the runnable executes.
     */
    private void showEditor() {
        this.savedPath = null;
        this.game.getGroup().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                final ScreenshotView sv = (ScreenshotView) game.getGroup().findViewById(R.id.screenshot_view);
                sv.setImage(pendingBitmap, ScreenshotScene.this);
                sv.setVisibility(View.VISIBLE);
                sv.refreshShareHighlight();

                final float density = game.getGroup().screenDensity;
                sv.setupLayout(game.config, game.getGroup().screenDensity);

                sv.requestLayout();
                sv.setShowThumbnail(true);

                screenshotView = sv;
                controlsView = (ViewGroup) game.getGroup().findViewById(R.id.screenshot_controls);

                captionText = (SpecialText) game.getGroup().findViewById(R.id.edit_scr_text);
                captionText.setVisibility(View.VISIBLE);
                // Caps the caption at 50 characters and preloads a line chosen by the game's
                // captioner.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(50);
                captionText.setFilters(FilterArray);
                captionText.setText(game.captioner.pickCaption());

                ViewGroup.LayoutParams params = captionText.getLayoutParams();

                // The caption width is the display width in pixels minus 83 density-scaled units;
                // at density 3 on a 1080-pixel display that is 1080 - 249 = 831.
                params.width = Math.round(CCDirector.sharedDirector().displaySizeInPixels().width - 83.0f * density);
                captionText.setLayoutParams(params);
                captionText.requestLayout();

                // Passes the live Editable so the preview can draw the caption text as it is
                // typed.
                screenshotView.setEditable(captionText.getEditableText());
                captionText.addTextChangedListener(new TextWatcher(){

                    @Override
                    public void afterTextChanged(Editable arg0) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Redraws the preview on each keystroke so the overlaid caption stays
                        // current.
                        screenshotView.postInvalidate();
                    }
                });
                captionText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

                    // On the keyboard action key, shows the text overlay again, moves focus to the
                    // preview and takes it from the field. Returning false lets the default action
                    // handling run too.
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        screenshotView.setShowText(true);
                        screenshotView.postInvalidate();
                        screenshotView.requestFocusFromTouch();
                        captionText.clearFocus();
                        return false;
                    }
                });
                ImageButton textButton = (ImageButton)game.getGroup().findViewById(R.id.btn_scr_text);
                textButton.setOnClickListener(new View.OnClickListener(){

                    public void onClick(View v) {
                        // Hides the overlay while editing, then focuses the field and opens the
                        // soft keyboard.
                        screenshotView.setShowText(false);
                        captionText.requestFocus();
                        InputMethodManager manager = (InputMethodManager)v.getContext().getSystemService("input_method");
                        manager.showSoftInput(captionText, 0);
                    }
                });

                // Delete maps to finish(0), which discards, and continue maps to finish(1), which
                // saves.
                ImageButton deleteButton = (ImageButton)game.getGroup().findViewById(R.id.btn_scr_delete);
                deleteButton.setOnClickListener(new View.OnClickListener(){

                    public void onClick(View v) {
                        finish(0);
                    }
                });

                ImageButton continueButton = (ImageButton)game.getGroup().findViewById(R.id.btn_scr_continue);
                continueButton.setOnClickListener(new View.OnClickListener(){

                    public void onClick(View v) {
                        finish(1);
                    }
                });

                // Sharing is wired only when the photo.sharing feature is configured. Otherwise
                // the button is made invisible but keeps its layout space, and shareButton stays
                // null.
                if (Configuration.getFeature("photo.sharing") != null) {
                    shareButton = (ImageButton)game.getGroup().findViewById(R.id.btn_scr_share);
                    shareButton.setOnClickListener(new View.OnClickListener(){

                        public void onClick(View v) {
                            shareScreenshot();
                        }
                    });
                } else {
                    View shareView = game.getGroup().findViewById(R.id.btn_scr_share);
                    shareView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void deleteScreenshot() {
        this.finish(0);
    }

    public void continueGame() {
        this.finish(1);
    }

    /**
     * A result of 0 is PackageManager.PERMISSION_GRANTED.
     */
    public boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(MainGroup.getMainGroup(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            return true;
        }
        return false;
    }

    public ViewGroup getControlsView() {
        return this.controlsView;
    }

    public Pasture getGameScene() {
        return this.game;
    }

    /**
     * External storage counts as usable when it is mounted and either the API level is 19 or
     * higher or the write permission is granted.
     */
    public boolean isStorageAvailable() {
        if ("mounted".equals(Environment.getExternalStorageState()) && (Build.VERSION.SDK_INT >= 19 || this.hasStoragePermission())) {
            return true;
        }
        return false;
    }

    /**
     * Moves to the idle phase 9, hides both layers, stops drawing the game and sets the game state
     * back to 0. It pops the scene only if it is still the running one, so a repeated call does
     * not pop some other scene.
     */
    public void reset() {
        this.setFlashOpacity(0.0f);
        this.setFadeOpacity(0.0f);
        this.stateTime = 0.0f;
        this.state = 9;
        this.sceneVisible = false;
        this.fadeLayer.setVisible(false);
        this.flashLayer.setVisible(false);
        this.pendingBitmap = null;
        this.game.gameState = 0;
        if (CCDirector.sharedDirector().runningScene() == this) {
            CCDirector.sharedDirector().popScene();
        }
    }

    /**
     * With permission already granted this saves at once through continueGame; otherwise it asks
     * with request code 0 and returns.
     */
    public void requestStoragePermission() {
        if (this.hasStoragePermission()) {
            this.continueGame();
            return;
        }
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        ActivityCompat.requestPermissions(MainGroup.getMainGroup(), permissions, 0);
    }

    /**
     * Accepts a bitmap only while waiting in phase 2; earlier or later deliveries are ignored, so
     * each run takes one capture.
     */
    public void onBitmapReady(Bitmap bitmap) {
        if (this.state != 2) {
            return;
        }
        this.state = 3;
        this.pendingBitmap = bitmap;
    }

    /**
     * Maps 0..1 to alpha 0..255; 0.5 gives Math.round(127.5) = 128.
     */
    public void setFlashOpacity(float opacity) {
        this.flashLayer.setOpacity(Math.round(255.0f * opacity));
    }

    public void setFadeOpacity(float opacity) {
        this.fadeLayer.setOpacity(Math.round(255.0f * opacity));
    }

    /**
     * Saves under the fixed name and hands the absolute path to the framework share call; if the
     * save fails it shows the same toast as a gallery save.
     */
    public void shareScreenshot() {
        File sharedFile = this.saveToFile();
        if (sharedFile == null) {
            Toast.makeText(this.game.getGroup(), R.string.T_SCREENSHOT_SAVE_FAIL, 1).show();
            return;
        }
        FrameworkWrapper.share(-1, -1, null, null, sharedFile.getAbsolutePath());
    }

    /**
     * Raises the phase timer to at least five seconds; in phase 7 that leaves one second before
     * the game stops being drawn.
     */
    public void clampStateTime() {
        float fMinStateTime = 5.0f;
        if (this.stateTime < fMinStateTime) {
            this.stateTime = fMinStateTime;
        }
    }

    /**
     * Acts only in phase 7, so any tap after the first is ignored once phase 8 starts. A nonzero
     * mode saves: the first time without permission it only requests permission and stays in the
     * editor, and any later call saves. Mode 0 deletes a saved file if one exists. Then both
     * layers are shown over the drawn game for phase 8 to fade.
     */
    public void finish(final int mode) {
        if (this.state != 7) {
            return;
        }
        if (mode != 0) {
            if (!this.permissionRequested && !this.hasStoragePermission()) {
                this.requestStoragePermission();
                this.permissionRequested = true;
                return;
            }
            this.saveToGallery();
        } else if (this.savedPath != null) {
            this.deleteTempFile();
        }
        this.sceneVisible = true;
        this.flashLayer.setVisible(true);
        this.fadeLayer.setVisible(true);
        this.state = 8;
        this.stateTime = 0.0f;
        // Hides the editor views and clears the preview's image and owner on the UI thread.
        this.game.getGroup().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                screenshotView.setVisibility(View.GONE);
                screenshotView.setImage(null, null);
                controlsView.setVisibility(View.GONE);
                captionText.setVisibility(View.GONE);
                if (screenshotView.getShareHighlight() != null) {
                    screenshotView.getShareHighlight().setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void ccKeyUp(KeyEvent e, int code) {
        // Key code 4 is the back key. It acts like continue, but only while this scene is running,
        // and goes through the UI thread like the buttons do.
        if (code == 4) {
            if (CCDirector.sharedDirector().runningScene() == this) {
                this.game.getGroup().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        finish(1);
                    }
                });
            }
        } else {
            super.ccKeyUp(e, code);
        }
    }

    @Override
    public void init() {
        super.init();
        // The fade layer starts white and fully transparent above the scene's children; the opaque
        // flash layer sits below them and stays hidden until finish.
        this.fadeColor = new CCTypes.ccColor4B(255, 255, 255, 0);
        this.fadeLayer = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, this.fadeColor);
        this.flashLayer = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new CCTypes.ccColor4B(224, 209, 167, 255));
        this.flashLayer.setVisible(false);
        this.addChild(this.fadeLayer, 1);
        this.addChild(this.flashLayer, -1);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // The per-frame update drives the state machine. The named ad is hidden while the scene is
        // shown, and onExit shows it again.
        this.scheduleUpdate();
        AdManager.setAdVisibility("MyAds", false);
        // A share button from an earlier run is made clickable and fully opaque again.
        if (this.shareButton == null) {
            return;
        }
        this.game.getGroup().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                shareButton.setClickable(true);
                shareButton.setAlpha(255);
            }
        });
    }

    @Override
    public void onExit() {
        this.unscheduleUpdate();
        AdManager.setAdVisibility("MyAds", true);
        super.onExit();
    }

    @Override
    public void update(float dt) {
        switch (this.state) {
            case 0: {
                // Phase 0 lasts one frame. It plays the camera sound, stops the scene node's other
                // actions and pulses its scale to 0.8 and back over 0.5 seconds.
                this.state = 1;
                SoundManager.getInstance().playRandomSound(SoundManager.cameraClickSoundIds, false, null, 1.0f, 0.0f, 90);
                CCActionInterval.CCScaleTo scaleDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f, 0.8f);
                CCActionInterval.CCDelayTime delay = (CCActionInterval.CCDelayTime)CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f);
                CCActionInterval.CCScaleTo scaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f, 1.0f);
                CCActionInterval.CCSequence sequence = CCActionInterval.CCSequence.actions(scaleDown, delay, scaleUp);
                this.game.sceneNode.stopAllActions();
                this.game.sceneNode.runAction(sequence);
                break;
            }
            case 1: {
                // Fades white in over 0.1 s; at 0.05 s the opacity is 0.5. At full white it sets
                // game state 5, spawns effect 33 at the screen point for the view's horizontal
                // center, adds a score, then waits in phase 2.
                float newTime = this.stateTime + dt;
                this.stateTime = newTime;
                if (newTime >= 0.1f) {
                    this.setFadeOpacity(1.0f);
                    this.stateTime = 0.0f;
                    this.state = 2;
                    this.game.gameState = 5;
                    CGGeometry.CGPoint center = new CGGeometry.CGPoint();
                    this.game.scroller.toScreen(this.game.getViewSize().width / 2.0f, 0.0f, center);
                    this.game.effects.spawn(33, center.x, center.y, this.game.getViewSize().height / 2.0f);
                    this.game.addScore("CgkIzeTH_OgZEAIQFQ", 1);
                    break;
                }
                this.setFadeOpacity(newTime / 0.1f);
                break;
            }
            case 2: {
                // Stays here until onBitmapReady moves the machine to phase 3.
                break;
            }
            case 3: {
                this.state = 4;
                // Draws the game under the overlay again once the capture has arrived.
                this.sceneVisible = true;
                this.flashLayer.setVisible(false);
                // the capture jumps straight to the fade-out phase
                this.state = 6;
                break;
            }
            case 4: {
                float newTime = this.stateTime + dt;
                this.stateTime = newTime;
                if (newTime >= 0.1f) {
                    this.setFadeOpacity(0.0f);
                    this.fadeLayer.setVisible(false);
                    this.stateTime = 0.0f;
                    this.state = 5;
                    break;
                }
                this.setFadeOpacity(1.0f - newTime / 0.1f);
                break;
            }
            case 5: {
                float newTime = this.stateTime + dt;
                this.stateTime = newTime;
                if (newTime >= 1.0f) {
                    this.stateTime = 0.0f;
                    this.fadeLayer.setVisible(true);
                    this.fadeLayer.setColor(new CCTypes.ccColor3B(0, 0, 0));
                    this.state = 6;
                }
                break;
            }
            case 6: {
                // Fades the overlay from opaque to clear over 0.2 s; at 0.1 s the opacity is 0.5.
                // It then computes caption stats before showEditor picks a caption.
                float newTime = this.stateTime + dt;
                this.stateTime = newTime;
                if (newTime >= 0.2f) {
                    this.stateTime = 0.0f;
                    this.state = 7;
                    this.setFadeOpacity(0.0f);
                    this.fadeLayer.setVisible(false);
                    this.game.captioner.computeStats();
                    this.showEditor();
                    break;
                }
                this.setFadeOpacity(1.0f - newTime / 0.2f);
                break;
            }
            case 7: {
                float newTime = this.stateTime + dt;
                this.stateTime = newTime;
                // After six seconds in the editor the game is no longer drawn beneath it. The
                // preview animates only once the UI thread has assigned it.
                if (this.sceneVisible && newTime >= 6.0f) {
                    this.sceneVisible = false;
                }
                ScreenshotView ssv = this.screenshotView;
                if (ssv == null) break;
                ssv.animate(dt);
                break;
            }
            case 8: {
                // Fades both layers from opaque to clear over 0.7 s; at 0.35 s both are at 0.5. It
                // then resets and leaves the scene.
                float newTime = this.stateTime + dt;
                this.stateTime = newTime;
                if (newTime >= 0.7f) {
                    this.reset();
                    break;
                }
                this.setFlashOpacity(1.0f - newTime / 0.7f);
                this.setFadeOpacity(1.0f - this.stateTime / 0.7f);
                break;
            }
        }
    }

    @Override
    public void visit() {
        // Draws the game first, when enabled, so this scene's layers render over it.
        if (this.sceneVisible) {
            this.game.visit();
        }
        super.visit();
    }
}
