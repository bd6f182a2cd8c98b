/*
 * Receives the response status code together with the raw body bytes.
 */
package com.hg.framework;

/**
 * Told when FrameworkWrapper's asynchronous HTTP request has finished.
 */
public interface HttpRequestCallback {
	public void onRequestFinished(int statusCode, byte[] data);
}
