/*
 * Spreads dialog requests across several named dialog backends chosen by weighted random rotation,
 * and forwards each call to DialogManager with the chosen name. The constructor builds a shuffled
 * pool that holds each name once per weight unit. checkShowDialog walks that pool from a shared
 * rotation index and leaves the backend it asked last in currentBackend, and requestDialog and
 * sendDialogButtonPressed both act on that stored name.
 */
package com.hg.framework;

import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DialogBackendMetaConfig implements DialogBackend {
	
	private int rotationIndex = 0;
	private int maxAttempts = 0;
	private ArrayList<String> backendNames = new ArrayList<String>();
	private ArrayList<String> weightedBackends = new ArrayList<String>();
	private String currentBackend;
	
	/**
	 * Reads backend.0, backend.1 and so on until the first missing index, so a gap ends the scan.
	 * A name whose name.weight is missing or not above zero is skipped, but the scan goes on.
	 */
	public DialogBackendMetaConfig(String objectId, HashMap<String, String> configuration) {
		int i = 0;
		String item = FrameworkWrapper.getStringProperty("backend." + i, configuration, null);
		int weight;
		while (item != null) {
			weight = FrameworkWrapper.getIntegerProperty(item + ".weight", configuration, 0);
			if (weight > 0) {
				backendNames.add(item);
				for (int j = 0; j < weight; j++) {
					weightedBackends.add(item);
				}
			}
			i++;
			item = FrameworkWrapper.getStringProperty("backend." + i, configuration, null);
		}
		rotationIndex = 0;
		// Without any weighted backend the pool stays empty and no backend is selected.
		if (!weightedBackends.isEmpty()) {
			Collections.shuffle(weightedBackends);
			currentBackend = weightedBackends.get(rotationIndex);
			// Caps the tries per check at two distinct backends, or fewer if fewer are configured.
			maxAttempts = 2;
			if (maxAttempts > backendNames.size()) {
				maxAttempts = backendNames.size();
			}
		}
	}

	@Override
	public boolean checkShowDialog(DialogRequestType type) {
		// determine the current backend
		int attempts = maxAttempts;
		ArrayList<String> backendsChecked = new ArrayList<String>();
		while (attempts > 0) {
			currentBackend = weightedBackends.get(rotationIndex);
			rotationIndex++;
			if (rotationIndex >= weightedBackends.size()) {
				rotationIndex = 0;
			}
			// A repeat of a backend that already refused does not use up an attempt. With pool [a,
			// a, b] starting at index 0, a refuses, the second a is skipped, and b gets the last
			// attempt.
			if (backendsChecked.contains(currentBackend)) {
				continue;
			}
			attempts--;
			if (DialogManager.checkShowDialog(currentBackend, type.ordinal())) {
				return true;
			} else {
				backendsChecked.add(currentBackend);
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		backendNames.clear();
		weightedBackends.clear();
		backendNames = null;
		weightedBackends = null;
	}

	@Override
	public void init() {
		for (String item : backendNames) {
			DialogManager.init(item);
		}
	}

	@Override
	public boolean requestDialog(DialogRequestType type) {
		if (checkShowDialog(type)) {
			return DialogManager.requestDialog(currentBackend, type.ordinal());
		} else {
			return false;
		}
	}

	@Override
	public void sendDialogButtonPressed(int button) {
		DialogManager.sendDialogButtonPressed(currentBackend, button);		
	}

}
