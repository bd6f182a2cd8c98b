package com.hg.framework.googleplayservices;

public final class BuildConfig {}
