package com.hg.android.cocos2d;

import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CGPointExtension;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Menu item is either plain text or an image which can be used for cocos2d menus.
 */
public class CCMenuItem extends CCNode {
	
	//
	// Superclass Overrides
	//
	
	@Override
	public void
	init()
	{
		throw new IllegalStateException("MenuItemInit: Init not supported. Use InitFromString");
	}

	@Override
	public void
	dealloc()
	{
		invocation = null;
		super.dealloc();
	}
	
	//
	// Class Methods
	//
	
	/**
	 * Returns a CCMenuItem with a target/selector.
	 * The selector names a public method of the target which takes either
	 * one Object parameter (the menu item is passed in) or no parameter.
	 * 
	 * @param obj					Callback object (may be null, then nothing is invoked)
	 * @param selector 				Name of the method to invoke on the callback object
	 * @return						A CCMenuItem object
	 */
	public static CCMenuItem
	itemWithTarget(Object obj, String selector)
	{
		CCMenuItem item = new CCMenuItem();
		item.initWithTarget(obj, selector);
	
		return item;
	}
	
	//
	// Constructors
	//
	
	/**
	 * These methods do not use a target/selector pair. <br>
	 * To set a callback, derive this class and override the activate() method.
	 */
	public CCMenuItem(){ super(); }
	
	//
	// Menu Item Methods
	//
    
    /**
     * Initializes a CCMenuItem with a target/selector.<br>
     * 
     * (Also see the class method for details)<br>
     * 
     * @param obj					Callback object (may be null, then nothing is invoked)
	 * @param selector 				Name of the method to invoke on the callback object
     */
    public void
    initWithTarget(Object obj, String selector)
    {
    	super.init();    
    	
        // Centers the anchor so position refers to the item's middle, which rect() depends on.
        anchorPoint_ = CGPointExtension.ccp(0.5f, 0.5f);
        
        if( obj != null && selector != null ) {
        	try
        	{
        		// target is assigned before the lookup, so it stays set even when the lookup
        		// throws.
        		target = obj;
        		// The one-argument form is looked up first and wins when the target has both
        		// overloads. getMethod only finds public methods, including inherited ones.
        		this.invocation = obj.getClass().getMethod(selector, Object.class);
        		isVoidSelector = false;
        	} 
        	catch (NoSuchMethodException e) 
        	{
        		try
        		{
        			// Falls back to a no-argument method. If neither form exists the item cannot
        			// be built, and the IllegalArgumentException wraps the second lookup's
        			// failure.
        			this.invocation = obj.getClass().getMethod(selector);
	        		isVoidSelector = true;
        		}
        		catch(NoSuchMethodException e2)
        		{
            		throw new IllegalArgumentException(e2);
        		}
        	}
        }
        
        isEnabled_ = true;
        isSelected_ = false;
    }


    /**
     * Returns the outside box.
     * 
     * @return	The bounding box in Points
     */
    public CGGeometry.CGRect 
    rect()
    {
        // Uses the anchor point to turn position into the lower-left corner: position (100, 50),
        // size 40x20 and anchor (0.5, 0.5) give a rect at (80, 40), 40x20.
        return CGGeometry.CGRectMake(
        		position.x - contentSize_.width * anchorPoint_.x,
        		position.y - contentSize_.height * anchorPoint_.y,
        		contentSize_.width, contentSize_.height);
    }

    /**
     * Activate a menu item.
     * Will call the callback defined in init(), if there is one.
     */
    public void
    activate()
    {
    	// subclass to change the default action
    	if( isEnabled_ ) {
    		if (invocation != null) {
	    		try { 
	    			if (isVoidSelector) {
	    				invocation.invoke(target);
	    			}
	    			else {
	    				invocation.invoke(target, this);
	    			}
	    		}
	    		catch (java.lang.Exception x) {
	    			// Failures inside the callback, including exceptions it throws itself, are
	    			// only logged and never reach the menu.
	    			CCMacros.CCLOGERROR("Cannot invoke " + invocation, x);
	    		}
    		}
    	}
    }

    /**
     * Does nothing by default.
     */
    public void dragToPoint(CGGeometry.CGPoint point)
    {
    }

    /**
     * Sets whether or not the item is enabled.
     * 
     * @param bEnabled		The enabled flag (boolean)
     */
    public void setIsEnabled(boolean bEnabled)
    {
        isEnabled_ = bEnabled;
    }

    /**
     * Returns whether or not the item is enabled.
     * 
     * @return	True if the item is enabled
     */
    public boolean isEnabled(){ return isEnabled_; }

    /**
     * Marks the item as selected.
     */
    public void selected()
    {
        isSelected_ = true;
    }

    /**
     * Marks the item as unselected.
     */
    public void unselected()
    {
        isSelected_ = false;
    }

    /**
     * Returns whether or not the item is selected.
     * 
     * @return	True if the item is selected
     */
    public boolean isSelected(){ return isSelected_; }
	
	//
	// Members
	//
    
    public static final int kItemSize                             = 32;
    protected static final int kCurrentItem                       =-1061138431;
    /**
     * The zoom action tag is one above the child tag, so the two tags never clash on the same
     * node.
     */
    protected static final int kZoomActionTag                     =kCurrentItem+1;
    
    protected Object target;
    protected Method invocation;
    
    protected boolean isVoidSelector;
    protected boolean isEnabled_;
    protected boolean isSelected_;
    
    // Font Properties
    protected static String _fontName = "Marker Felt";
    protected static boolean _fontNameRelease= false;
    protected static int _fontSize = kItemSize;
    
	//
	// protocols
	//
	
	/** A menu item that wraps a label node. */
	public static class
	CCMenuItemLabel extends CCMenuItem
	implements CCProtocols.CCRGBAProtocol
	{
		//
		// Properties
		//
	    public void setString(String label)
	    {
	    	((CCProtocols.CCLabelProtocol)label_).setString(label);
	        setContentSize(label_.contentSize());
	    }

	    //
	    // CCRGBAProtocol
	    //
	    public int opacity() {
	    	return ((CCProtocols.CCRGBAProtocol)label_).opacity(); 
	    }
	    
	    public void setOpacity(int anOpacity) {
	    	((CCProtocols.CCRGBAProtocol)label_).setOpacity(anOpacity); 
	    }
	    
	    public void setColor(CCTypes.ccColor3B aColor) {
	    	setColor(aColor.r, aColor.g, aColor.b);
	    }

	    public void setColor(int r, int g, int b) {
	        ((CCProtocols.CCRGBAProtocol)label_).setColor(r, g, b);
	    }

	    public void setOpacityModifyRGB(boolean aVal) {
	    }
	    
	    public boolean doesOpacityModifyRGB() {
	        return false;
	    }
	    
	    @SuppressWarnings("unchecked")
	    public <T extends CCNode & CCProtocols.CCLabelProtocol & CCProtocols.CCRGBAProtocol>
	    T label() { return (T) label_; }
	    
	    @SuppressWarnings("unchecked")
	    public <T extends CCNode & CCProtocols.CCLabelProtocol & CCProtocols.CCRGBAProtocol>
	    void setLabel(T label) {
	    	
	        if( label_ != null ) label_.release();
	            
	        // The new label is retained before its size is copied. The item's content size always
	        // follows the label's size at the time it was set.
	        label_ = (CCNode) label.retain();
	        setContentSize(label_.contentSize());
	    }
	    
	    public CCTypes.ccColor3B disabledColor() { return disabledColor_; }
	    public void setDisabledColor(CCTypes.ccColor3B var) {
	    	disabledColor_.r = var.r; 
	    	disabledColor_.g = var.g; 
	    	disabledColor_.b = var.b; 
	    }
	    
	    //
	    // Constructor
	    //
	    public CCMenuItemLabel() { }
	    
	    //
	    // Overrides
	    //
	    
	    @Override
	    public void 
	    dealloc()
	    {   
	        // Assumes a label has been set. An item that was never given a label throws
	        // NullPointerException here.
	        label_.release();
	        super.dealloc();
	    }
	    
	    @Override
	    public void
	    draw() {
	    	label_.draw();
	    }
	    
	    @Override
	    public void setIsEnabled(boolean bEnabled)
	    {
	        if( isEnabled_ != bEnabled ) {
	        	if( !bEnabled ) {
	        		// remember the current color so it can be restored on enabling
	        		colorBackup.set(((CCProtocols.CCRGBAProtocol)label_).color());
	        		((CCProtocols.CCRGBAProtocol)label_).setColor(disabledColor_);
	        	} else {
	        		((CCProtocols.CCRGBAProtocol)label_).setColor(colorBackup);
	        	}
	        }
	        // The flag is updated last, because the check above compares the new value against the
	        // old state.
	        super.setIsEnabled(bEnabled);
	    }
	    
	    @Override
	    public void activate()
	    {
	        if(isEnabled_ == true) {
	            // Stops a pending zoom and resets the scale before the callback, so the callback
	            // sees the unzoomed size.
	            stopAllActions();	// Remove Previous Actions 
	            
	            this.setScale(originalScale_);	// SetScale back to normal
	            
	            super.activate();
	        }
	    }
	    
	    @Override
	    public void selected()
	    {
	        // subclass to change the default action
	        if(isEnabled_){
	            super.selected();

	            // Stops any zoom still running so two scale actions never fight over the scale.
	            stopActionByTag(kZoomActionTag);

	            // The current scale is stored before zooming so unselected() and activate() can
	            // restore it. The zoomed scale is 1.2 times it, for example 1.0 becomes 1.2.
	            originalScale_ = this.scale();
	            float zf = originalScale_*1.2f;
	            CCAction zoomAction = CCActionInterval.CCScaleTo.actionWithDuration(
	            		CCActionInterval.CCScaleTo.class, 0.1f, zf);
	            zoomAction.setTag(kZoomActionTag);
	            runAction(zoomAction);
	        }
	    }

	    @Override
	    public void unselected()
	    {
	        // A disabled item ignores unselected(), so an item disabled while selected keeps its
	        // selected flag and its zoom.
	        if( isEnabled_ ) {
	            super.unselected();
	            
	            stopActionByTag(kZoomActionTag);
	            CCAction zoomAction = CCActionInterval.CCScaleTo.actionWithDuration(
	            		CCActionInterval.CCScaleTo.class, 0.1f, originalScale_);
	            zoomAction.setTag(kZoomActionTag);
	            runAction(zoomAction);
	        }
	    }
	    


		// CCRGBAProtocol


		public CCTypes.ccColor3B color() { 
			return ((CCProtocols.CCRGBAProtocol)label_).color();
		}
		
		public void reloadTextures() {
			super.reloadTextures();
			if (label_ != null) 
				label_.reloadTextures();
		}
		
		
	    //
	    // Ivars
	    //
	    
	    CCNode label_;
	    CCTypes.ccColor3B colorBackup = new CCTypes.ccColor3B();
	    CCTypes.ccColor3B disabledColor_ = new CCTypes.ccColor3B();
	    float originalScale_;
	    
		//
		// Constructor
		//
		@SuppressWarnings("unchecked")
	    public <T extends CCNode & CCProtocols.CCLabelProtocol & CCProtocols.CCRGBAProtocol>
	    void initWithLabel(T label, Object target, String selector)
	    {
	        super.initWithTarget(target, selector);
	        
	        originalScale_ = 1.0f;
	        colorBackup.set(CCTypes.ccWHITE);
	        // Disabled labels use a mid gray, and the backup starts as white. This runs before
	        // setLabel, so an item disabled before it is ever enabled gets white back when
	        // re-enabled.
	        disabledColor_.set(126, 126, 126);
			this.setLabel(label);
			
	    }
	    
	    /**
	     * @param target	Callback object (may be null, then nothing is invoked)
		 * @param selector 	Name of the method to invoke on the callback object
		 */
		@SuppressWarnings("unchecked")
	    public static <T extends CCNode & CCProtocols.CCLabelProtocol & CCProtocols.CCRGBAProtocol>
	    CCMenuItemLabel
		itemWithLabel(T label, Object target, String selector) 
		{
			CCMenuItemLabel o = new CCMenuItemLabel();
			o.initWithLabel(label, target, selector);
			return o;
		}

	}
	
	public static class
	CCMenuItemSprite extends CCMenuItem
	implements CCProtocols.CCRGBAProtocol {
	
		//
		// Properties
		//
	
		/** data used when the sprite is selected */
		public CCNode selectedImage() {
			return selectedImage_;
		}

		@SuppressWarnings("unchecked")
		public <T extends CCNode & CCProtocols.CCRGBAProtocol> 
		void setSelectedImage(T selectedImage) {
			this.selectedImage_ = selectedImage;
		}

		/** data used when the sprite is unselected */
		public CCNode normalImage() {
			return normalImage_;
		}

		@SuppressWarnings("unchecked")
		public <T extends CCNode & CCProtocols.CCRGBAProtocol> 
		void setNormalImage(T normalImage) {
			this.normalImage_ = normalImage;
		}

		/** data used when the sprite is disabled */
		public CCNode disabledImage() {
			return disabledImage_;
		}

		@SuppressWarnings("unchecked")
		public <T extends CCNode & CCProtocols.CCRGBAProtocol> 
		void setDisabledImage(T disabledImage) {
			this.disabledImage_ = disabledImage;
		}

		//
		// CCRGBAProtocol
		//
	    public int opacity() {
	    	return ((CCProtocols.CCRGBAProtocol)normalImage_).opacity(); 
	    }
	    
	    public void setOpacity(int anOpacity) {
	    	((CCProtocols.CCRGBAProtocol)normalImage_).setOpacity(anOpacity); 
	    	((CCProtocols.CCRGBAProtocol)selectedImage_).setOpacity(anOpacity); 			
	    	if (disabledImage_ != null) 
	    		((CCProtocols.CCRGBAProtocol)disabledImage_).setOpacity(anOpacity); 
	    }
	    
	    public void setColor(CCTypes.ccColor3B aColor) {
	    	setColor(aColor.r, aColor.g, aColor.b);
	    }

	    public void setColor(int r, int g, int b) {
	        ((CCProtocols.CCRGBAProtocol)normalImage_).setColor(r, g, b);
	        ((CCProtocols.CCRGBAProtocol)selectedImage_).setColor(r, g, b);
	        if (disabledImage_ != null) 
	        	((CCProtocols.CCRGBAProtocol)disabledImage_).setColor(r, g, b);
	    }

	    public void setOpacityModifyRGB(boolean aVal) {
	    }

		// CCRGBAProtocol

		public CCTypes.ccColor3B color() { 
			return ((CCProtocols.CCRGBAProtocol)normalImage_).color();
		}
	    
		public void 
		dealloc()
		{
			if( normalImage_ != null ) normalImage_.release();
			if( selectedImage_ != null ) selectedImage_.release();
			if( disabledImage_ != null ) disabledImage_.release();
			super.dealloc();
		}
		
		@Override
		public void
		draw()
		{
			// Chooses what to draw. An enabled item uses the selected image while selected and the
			// normal image otherwise. A disabled item uses the disabled image, or the normal image
			// when there is none.
			CCNode node = normalImage_;
			if( isEnabled_ ) {
				if( isSelected_ )
					node = selectedImage_;
			} else { // disabled
				if( disabledImage_ != null )
					node = disabledImage_;
			}
			
			node.draw();
		}

		public void reloadTextures() {
			super.reloadTextures();
			if (normalImage_ != null)
				normalImage_.reloadTextures();
			if (disabledImage_ != null)
				disabledImage_.reloadTextures();
			if (selectedImage_ != null)
				selectedImage_.reloadTextures();
		}
		
		//
		// Constructor
		//
		
		public CCMenuItemSprite() { }
		
	    /**
	     * Initializes a menu item with a normal, selected and disabled image.
	     * 
	     * @param sprite			A normal image (a CCSprite)
	     * @param selected			The selected image (a CCSprite)
	     * @param disabled			The disabled image (a CCSprite)
	     * @param obj				Callback object (may be null, then nothing is invoked)
	 	 * @param selector 			Name of the method to invoke on the callback object
	     */
		@SuppressWarnings("unchecked")
		public <T extends CCNode & CCProtocols.CCRGBAProtocol>
		void initFromNormalSprite(T sprite, T selected, T disabled, 
				Object obj, String selector)
	    {
	        super.initWithTarget(obj, selector);
				        
	        this.setNormalImage(sprite);
	        this.setSelectedImage(selected);
	        this.setDisabledImage(disabled);
			
	        // The item takes its size from the normal image only. The normal image must not be
	        // null, and the selected image must not be null either, because setColor and
	        // setOpacity call it without a check.
	        setContentSize(normalImage_.contentSize());
	    }

	    public static <T extends CCNode & CCProtocols.CCRGBAProtocol>
	    CCMenuItemSprite itemFromNormalSprite(T sprite, T selectedSprite)
		{
			CCMenuItemSprite o = new CCMenuItemSprite();
			o.initFromNormalSprite(sprite, selectedSprite, null, null, null);
			return o;
		}

	    public static <T extends CCNode & CCProtocols.CCRGBAProtocol>
	    CCMenuItemSprite itemFromNormalSprite(T sprite, T selectedSprite, 
	    		T disabledSprite, Object target, String selector)
		{
			CCMenuItemSprite o = new CCMenuItemSprite();
			o.initFromNormalSprite(sprite, selectedSprite, 
					disabledSprite, target, selector);
			return o;
		}
		
	    public static <T extends CCNode & CCProtocols.CCRGBAProtocol>
	    CCMenuItemSprite itemFromNormalSprite(T sprite, T selectedSprite,
	    		Object target, String selector)
		{
			CCMenuItemSprite o = new CCMenuItemSprite();
			o.initFromNormalSprite(sprite, selectedSprite, null, target, selector);
			return o;
		}

	    public static <T extends CCNode & CCProtocols.CCRGBAProtocol,
	    				S extends CCMenuItemSprite>
	    S itemFromNormalSprite(Class<S> cls, T sprite, T selectedSprite)
		{
	    	S o = NSObject.alloc(cls);
			o.initFromNormalSprite(sprite, selectedSprite, null, null, null);
			return o;
		}

	    public static <T extends CCNode & CCProtocols.CCRGBAProtocol,
						S extends CCMenuItemSprite>
	    S itemFromNormalSprite(Class<S> cls, T sprite, T selectedSprite, 
	    		T disabledSprite, Object target, String selector)
		{
			S o = NSObject.alloc(cls);
			o.initFromNormalSprite(sprite, selectedSprite, 
					disabledSprite, target, selector);
			return o;
		}
		
	    public static <T extends CCNode & CCProtocols.CCRGBAProtocol,
						S extends CCMenuItemSprite>
	    S itemFromNormalSprite(Class<S> cls, T sprite, T selectedSprite,
	    		Object target, String selector)
		{
			S o = NSObject.alloc(cls);
			o.initFromNormalSprite(sprite, selectedSprite, null, target, selector);
			return o;
		}
			
		//
		// Ivars
		//
		protected CCNode normalImage_;
		protected CCNode selectedImage_;
		protected CCNode disabledImage_;
		
	}


	/**
	 * A CCMenuItemImage accepts images as items.<br/>
	 * The images must be CCSprite.
	 */
	public static class
	CCMenuItemImage extends CCMenuItemSprite {
				
		//
		// Constructor 
		//
		public CCMenuItemImage() { }
		
	    public static CCMenuItemImage 
	    itemFromNormalImage(String value, String value2)
		{
			CCMenuItemImage o = new CCMenuItemImage();
			o.initFromNormalImage(value, value2, null, null, null);
			return o;
		}

	    public static CCMenuItemImage 
	    itemFromNormalImage(String value, String value2, String value3)
		{
			CCMenuItemImage o = new CCMenuItemImage();
			o.initFromNormalImage(value, value2, value3, null, null);
			return o;
		}

	    public static CCMenuItemImage 
	    itemFromNormalImage(String normalImage, String selectedImage,
	    		Object target, String selector)
		{
			CCMenuItemImage o = new CCMenuItemImage();
			o.initFromNormalImage(normalImage, selectedImage, null, target, selector);
			return o;
		}

	    public static CCMenuItemImage 
	    itemFromNormalImage(String normalImage, String selectedImage, 
	    		String disabledImage, Object target, String selector)
		{
			CCMenuItemImage o = new CCMenuItemImage();
			o.initFromNormalImage(normalImage, selectedImage, 
					disabledImage, target, selector);
			return o;
		}

	    /**
	     * Initializes a menu item with a normal, selected  and disabled image with a callable object.
	     * 
	     * @param image				The normal image
	     * @param selectedImage		The selected image
	     * @param disabledImage		The disabled image (can be null)
	     * @param obj				A object to call the selector method on
	     * @param selector			The selector method
	     */
		public void 
		initFromNormalImage(String image, String selectedImage, String disabledImage,
				Object obj, String selector)
	    {					
			CCSprite normalSprite = CCSprite.spriteWithFile(image);
			CCSprite selectedSprite = CCSprite.spriteWithFile(selectedImage);
			CCSprite disabledSprite = null;
			if (disabledImage != null) 
				disabledSprite = CCSprite.spriteWithFile(disabledImage);
			
			initFromNormalSprite(normalSprite, selectedSprite, disabledSprite, obj, selector);
	    }

	}

	/**
	 * A CCMenuItemFont accepts Fonts as items.<br/>
	 * A Font item is a Label with a specific font type, size and color
	 */
	public static class
	CCMenuItemFont extends CCMenuItemLabel {
		
		//
		// Static (Properties)
		//

	    /** Font name used in all MenuItemFont objects */
	    public static String 
	    fontName(String value) { 
	    	// The argument is ignored; this only returns the shared font name.
	    	return _fontName; 
	    }

	    /** Font size used in all MenuItem objects */
	    public static int fontSize() { return _fontSize; }
	    
	    /**
		 * Sets the font name that will be shared by all the menu items.<br/> 
		 * Ex: CCMenuItemFont.setFontName("Arial");
	     *  
	     * @param value		A Font name
	     */
	    public static void 
	    setFontName(String value)
	    {
	        if( _fontNameRelease ) 
	            _fontName = null;
	        
	        // _fontName and _fontSize are static, so a change affects only items created
	        // afterwards; existing labels keep their font.
	        _fontName = value;
	        _fontNameRelease = true;
	    }
	    
	    /**
	     * Sets the font size that will be shared by all the menu items.<br/> 
	     * Ex: CCMenuItemFont.setFontSize(32);
	     * 
	     * @param value		A Font size
	     */
	    public static void setFontSize(int value) { _fontSize = value; }
	    
	    //
	    // Constructors
	    //
	    public CCMenuItemFont() 
	    {
	    }
	    
	    public static CCMenuItemFont itemFromString(String value)
		{
			CCMenuItemFont o = new CCMenuItemFont();
			o.initFromString(value, null, null);
			return o;
		}

	    public static CCMenuItemFont itemFromString(String value, 
	    		Object target, String selector)
		{
			CCMenuItemFont o = new CCMenuItemFont();
			o.initFromString(value, target, selector);
			return o;
		}
	    
		public void initFromString(String value, Object obj, String selector)
	    {
		    Typeface font = null;
			
		    try {
		    	// the font name is the filename
			    font = Typeface.createFromAsset(ResHandler.getContext().getAssets(), "fonts/" + _fontName + ".ttf");
		    }
		    catch (Exception e) {
		    }
		    
		    if (font == null) 
		    	font = Typeface.DEFAULT;
		    
	        CCLabelTTF label = CCLabelTTF.labelWithString(value, font, _fontSize);
	        
	        super.initWithLabel(label, obj, selector);
	    }
	}
	
	public static class CCMenuItemToggle extends CCMenuItem implements CCProtocols.CCRGBAProtocol
	{
		
		//
		// Properties
		//
		
		public ArrayList<CCMenuItem> subItems() {
			return subItems_;
		}
		public void setSubItems(ArrayList<CCMenuItem> subItems) {
			subItems_ = subItems;
		}
		
		public CCMenuItem selectedItem() { return subItems_.get(selectedIndex_); }
		public int selectedIndex() {
			return selectedIndex_;
		}
		
	    //
	    // CCRGBAProtocol
	    //
	    public int opacity() { return opacity_; }
	    
	    public void setOpacity(int anOpacity) {
	    	opacity_ = anOpacity; 
	    	
    		ArrayList<CCMenuItem> array = this.subItems_;
        	int len = array.size();
        		
        	for( int i=0; i<len;i++)
        		((CCProtocols.CCRGBAProtocol)array.get(i)).setOpacity(anOpacity);
	    }
	    
	    public void setColor(CCTypes.ccColor3B aColor) {
	    	setColor(aColor.r, aColor.g, aColor.b);
	    }
	    
	    public void setColor(int r, int g, int b) {
	        // color_ is created with the item, so the stored color can be updated here.
	        color_.set(r, g, b);
	        
	        // Update color of all sub items
	        ArrayList<CCMenuItem> array = this.subItems_;
        	int len = array.size();
        		
        	for( int i=0; i<len;i++)
        		((CCProtocols.CCRGBAProtocol)array.get(i)).setColor(r, g, b);
	    }

	    public void setOpacityModifyRGB(boolean aVal) {
	    }

	    //
		// CCRGBAProtocol
		//
		public CCTypes.ccColor3B color() {
			return color_;
		}
		

	    
		//
		// Constructor
		//
		public CCMenuItemToggle() 
	    {
		}

		@SuppressWarnings("unchecked")
	    public static CCMenuItemToggle 
	    itemWithTarget(Object obj, String selector, CCMenuItem ... items)
		{
			CCMenuItemToggle o = new CCMenuItemToggle();
			o.initWithTarget(obj, selector, items);
			return o;
		}
		
	    public void initWithTarget(Object obj, String selector, CCMenuItem ... items)
	    {
	        super.initWithTarget(obj, selector);
	        
	        subItems_ = new ArrayList<CCMenuItem>(2);
	        
	        // Items are taken in order up to the first null; anything after a null is ignored.
	        // With no items at all the list stays empty and setSelectedIndex(0) below throws
	        // IndexOutOfBoundsException.
	        for( CCMenuItem item : items) {
	            if( item == null )
	                break;
	            
	            subItems_.add(item);
	        }
	            
	        // Integer.MAX_VALUE can never equal 0, so the setSelectedIndex(0) call below always
	        // passes its change check and attaches the first sub item as the visible child.
	        // Leaving the field at its default 0 would skip that and show nothing.
	        selectedIndex_ = Integer.MAX_VALUE;
	        setSelectedIndex(0);		        
	    }
	        
		//
		// Overrides
		//
		
	    @Override
	    public void
	    activate()
	    {
	        // update index
		    if (isEnabled_)
		    {
		        // Advances cyclically: with three sub items, index 2 becomes (2 + 1) % 3 = 0. An
		        // empty item list makes the modulo throw ArithmeticException.
		        int newIndex = (selectedIndex_ + 1) % subItems_.size();
		        setSelectedIndex(newIndex);
		    }

	        // The index has already moved when the callback runs, so a callback reading
	        // selectedIndex() sees the newly shown item, not the one that was tapped.
	        super.activate();
	    }
	    
	    @Override
	    public void 
	    dealloc()
	    {
	        subItems_.clear();
	        super.dealloc();
	    }

	    @Override
	    public void selected()
	    {
	        super.selected();
	        // The sub item at the current index is the only one marked, so the visible child shows
	        // the selection.
	        subItems_.get(selectedIndex_).selected();
	    }
	    @Override
	    public void unselected()
	    {
	        super.unselected();
	        subItems_.get(selectedIndex_).unselected();
	    }
	    
	    @Override
	    public void setIsEnabled(boolean enabled)
	    {
	        super.setIsEnabled(enabled);
	        
	        // propagate to all sub items
	        ArrayList<CCMenuItem> array = subItems_;
	        // Each sub item gets the same enabled state, so label sub items switch to or back from
	        // their disabled color too.
	        int		 j = array.size();
	        CCMenuItem item;
	        for (int i=0; i < j; i++) {
	        	item = (CCMenuItem)array.get(i);
	        	item.setIsEnabled(enabled);
	        }
	    }

	    /**
	     * Sets the selected item and shows it as the current child.
	     * 
	     * @param index
	     */
	    public void
	    setSelectedIndex(int index)
	    {
	        // Selecting the index that is already current does nothing, so the child is not
	        // removed and added again.
	        if( index != selectedIndex_ ) {
	            selectedIndex_ = index;
	            // Only one sub item is a child at a time, found by the kCurrentItem tag. It is
	            // removed without cleanup so it keeps its actions and can be shown again later.
	            this.removeChildByTag(kCurrentItem, false);
	            
	            CCMenuItem item = (CCMenuItem) subItems_.get(selectedIndex_);
	            
	            this.addChild(item, 0, kCurrentItem);
	            
	            {
	            	CGGeometry.CGSize s = item.contentSize();
		            this.setContentSize(s);
		            // The toggle takes the size of the shown item and centers it, so a 64x32 item
		            // sits at (32, 16) and fills the toggle's bounds exactly.
		            item.setPosition(s.width / 2, s.height / 2);
	            }
	        }
	    }
		
	    public void reloadTextures() {
	    	super.reloadTextures();
	    	if (subItems_ != null) {
	    		ArrayList<CCMenuItem> array = subItems_;
	            Iterator<CCMenuItem> it = array.iterator();
		        while(it.hasNext()) {
		        	CCMenuItem  item = (CCMenuItem) it.next();
		    		item.reloadTextures();	        	
		        }
	    	}
	    }
	    

		

		//
		// Ivars (Properties)
		//
	    ArrayList<CCMenuItem> subItems_;
	    int selectedIndex_;
	    
	    int opacity_;
	    CCTypes.ccColor3B color_ = new CCTypes.ccColor3B();
	
	}
}
