package com.hg.framework;

import com.hg.android.cocos2dx.Application;

/**
 * The framework's host activity without the game: Application.onCreate runs FrameworkWrapper.startup.
 */
public class TestHost extends Application {
}
