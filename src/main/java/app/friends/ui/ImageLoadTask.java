package app.friends.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.common.images.ImageManager;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.cloudsandsheep.MainGroup;

import java.util.ArrayList;

/**
 * AsyncTask loading images on demand. Specify a list of AvatarSprite instances, whose image should
 * be loaded. Then the iteration will be kicked off and start loading images. If there is no image,
 * then an AvatarSprite will be set to "loaded" state, and nothing is done.
 *
 */
public class ImageLoadTask extends AsyncTask<AvatarSprite, Void, Void> {
    /**
     * Main activity.
     */
    private MainGroup activity = null;

    /**
     * Image manager used to load images.
     */
    ImageManager imageManager = null;

    /**
     * List of listeners waiting for image loads to finish.
     */
    ArrayList<ImageManager.OnImageLoadedListener> pendingListeners = new ArrayList<>();

    /**
     * Request loading an image from an URI. The request is handed over to the UI thread.
     * @param uri Uri to load image from.
     * @param sprite Sprite that receives the image.
     * @return Always null; the image is delivered asynchronously.
     */
    private Bitmap requestImage( Uri uri, AvatarSprite sprite ){
        // Switch over to UI thread and return state.
        activity.runOnUiThread(new ImageLoadRequest(this, sprite,uri));

        // Image will be returned asynchronously.
        return null;
    }

    /**
     * Apply loaded bitmap to the given sprite.
     * @param sprite Sprite to show the bitmap.
     * @param bitmap Loaded bitmap or null.
     */
    protected void applyBitmap(final AvatarSprite sprite, final Bitmap bitmap) {
        // Runs on the GL thread because the texture and sprite geometry are touched here, while
        // this method is reached from the ImageManager callback on the UI thread.
        activity.runOnGlThread( new Runnable() {
            @Override
            public void run() {
                // A null bitmap still stops the spinner but leaves the sprite not loaded.
                if( bitmap == null )
                {
                    sprite.stopSpinner( 0.3f );
                    return;
                }
                sprite.stopSpinner( 0.3f );
                // The sprite's size before the new texture is applied is the box the image must
                // fit into.
                float width = sprite.contentSize().width;
                float height = sprite.contentSize().height;

                CCTexture2D tex = new CCTexture2D();
                tex.initWithImage( bitmap );

                sprite.setTexture( tex );

                // Adjust scaling.
                CGGeometry.CGRect rect = new CGGeometry.CGRect();
                CGGeometry.CGSize size = tex.contentSizeInPixels();
                // Pixel sizes are divided by the content scale factor to get points; with a factor
                // of 2, a 96x96 pixel image becomes 48x48 points.
                float upscaling = CCDirector.ccContentScaleFactor();
                rect.set( 0, 0, size.width, size.height );
                sprite.setTextureRectInPixels(rect, false, rect.size );
                sprite.updateTextureCoords(rect);
                CGGeometry.CGSize contentSize = new CGGeometry.CGSize();
                contentSize.set( rect.size.width / upscaling, rect.size.height / upscaling );
                // Fit inside the old box while keeping the aspect ratio, multiplied by the current
                // scale. For example, an old box of 40x40 with a 48x32 point image gives
                // min(0.833, 1.25) = 0.833 times the scale.
                float scaling = Math.min(width / contentSize.width, height / contentSize.height) * sprite.scale();
                sprite.setScale( scaling );
                // The content size is set after the scale is computed, because the box values were
                // read before it changed.
                sprite.setContentSize(contentSize);
                sprite.setLoaded( true );
            }
        });
    }

    @Override
    protected Void doInBackground(AvatarSprite... sprites) {
        // Keep track of the not-yet-loaded sprites and display a spinner.
        for(int i=0; i<sprites.length; i++ )
        {
            // The first pass marks every sprite before any request is made. The second pass then
            // picks up only those with a URI.
            final AvatarSprite sprite = sprites[i];
            // A sprite with no icon URI counts as loaded right away and never gets a spinner.
            if( sprite.getIconUri() == null )
            {
                sprite.setLoaded(true );
            }
            else
            {
                sprite.setLoaded(false);
                // The spinner is started on the GL thread, because this method runs on the
                // AsyncTask worker thread.
                activity.runOnGlThread( new Runnable() {
                    @Override
                    public void run() {
                        sprite.startSpinner(0.3f);
                    }
                });
            }
        }

        // Hand over to UI thread to request the images that are not loaded yet.
        for( int i=0; i<sprites.length; i++) {
            AvatarSprite sprite = sprites[i];
            // This checks the flag set in the first pass. A sprite already loaded by then is
            // skipped.
            if(!sprite.isLoaded()){
                requestImage(sprite.getIconUri(), sprite);
            }
        }
        // Every load finishes later through callbacks, so there is nothing to return to
        // onPostExecute.
        return null;
    }

    /**
     * Attach main activity to task.
     * @param activity Activity to attach.
     */
    public void attachActivity( MainGroup activity ){
        this.activity = activity;
        // attachActivity must be called before execute, because both activity and imageManager are
        // used without null checks.
        imageManager = ImageManager.create( activity.getApplicationContext() );
    }

    /**
     * Requests the image on the Android UI thread.
     */
    class ImageLoadRequest implements Runnable {
        final ImageLoadTask task;
        final AvatarSprite sprite;
        final Uri uri;
        ImageLoadRequest( ImageLoadTask task, AvatarSprite sprite, Uri uri){
            super();
            this.task = task;
            this.sprite = sprite;
            this.uri = uri;
        }

        @Override
        public void run(){
            // The listener is added to pendingListeners here, which keeps a strong reference to it
            // until onImageLoaded removes it.
            ImageLoadListener listener = new ImageLoadListener(this);
            task.imageManager.loadImage( listener, uri );
            task.pendingListeners.add( listener );
        }

        /**
         * Listener that is called by ImageManager when an image has been loaded.
         */
        class ImageLoadListener implements ImageManager.OnImageLoadedListener {
            final ImageLoadRequest request;
            ImageLoadListener(ImageLoadRequest request){
                super();
                this.request = request;
            }

            /**
             * This is called on the UI thread. Any drawable that is not a BitmapDrawable,
             * including null, only stops the spinner.
             */
            @Override
            public void onImageLoaded(Uri loadedUri, Drawable drawable, boolean requested) {
                // Unregister.
                request.task.pendingListeners.remove(this);

                // Process image.
                if( drawable instanceof BitmapDrawable)
                {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    request.task.applyBitmap(request.sprite,bitmap);
                }
                else{
                    // could not be loaded (or is still not loaded?).
                    request.task.applyBitmap(request.sprite, null);
                }
            }
        }
    }
}
