/*
 * Events are named by string id, optionally with an int value, a key with an int or string value,
 * or a key, a string value and an extra int; enterView takes a view name.
 */
package com.hg.framework.manager;

/**
 * An analytics back-end, created by AnalyticsManager.create.
 */
public interface AnalyticsBackend {
	public void init();
	public void dispose();
	public void enterView(String viewName);
	public void logEvent(String eventId);
	public void logEvent(String eventId, int value);
	public void logEvent(String eventId, String key, int value);
	public void logEvent(String eventId, String key, String value);
	public void logEvent(String eventId, String key, String value, int n);
}
