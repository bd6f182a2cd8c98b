/*
 * Besides init and dispose, its only operation is checkForExpansionFiles, which takes and returns
 * nothing.
 */
package com.hg.framework.manager;

/**
 * An expansion file back-end, created by ExpansionFileManager.create.
 */
public interface ExpansionFileBackend {
	public void init();
	public void dispose();
	public void checkForExpansionFiles();
}
