package com.hg.framework.core;

public final class BuildConfig
{
	public BuildConfig()
	{
	}
}
