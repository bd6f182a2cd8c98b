package com.hg.framework.input;

import android.annotation.SuppressLint;
import android.hardware.input.InputManager;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.cocos2dx.Application;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.IActivityLifecycleListener;
import com.hg.framework.IInputListener;
import com.hg.framework.PluginRegistry;
import com.hg.framework.manager.InputBackend;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tracks connected gamepads and forwards key, axis and connect/disconnect events to the framework
 * InputManager, tagged with the device id as a string.
 */
public class InputBackendSystem implements InputBackend, IInputListener, IActivityLifecycleListener {
    private final String backendName;
    private final boolean debugLogs;
    /**
     * Stays false after the constructor, so update() never polls; device changes come only from
     * the InputDeviceListener callbacks.
     */
    private boolean ready = true;

    /**
     * Per device, one slot per axis index 0 to 24 holding its last reported value.
     */
    private HashMap<Integer, float[]> deviceAxisValues = new HashMap<Integer, float[]>();
    private ArrayList<Integer> connectedDeviceIds;
    private ArrayList<Integer> pendingAddedDeviceIds;
    private ArrayList<Integer> pendingRemovedDeviceIds;

    /**
     * Create a new InputBackendSystem with the requested name, using the requested properties.
     *
     * @param name The name given to the instance.
     * @param properties The properties for this back-end.
     */
    @SuppressLint("NewApi")
    public InputBackendSystem(String name, HashMap<String, String> properties) {
        this.backendName = name;
        debugLogs = FrameworkWrapper.getBooleanProperty("system.debug.logs", properties, false);
        if (debugLogs) {
            FrameworkWrapper.logDebug("InputBackendSystem(" + backendName + "): init()\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // setup all fields
        connectedDeviceIds = new ArrayList<Integer>();
        pendingAddedDeviceIds = new ArrayList<Integer>();
        pendingRemovedDeviceIds = new ArrayList<Integer>();

        // polling in update() stays disabled
        ready = false;

        // run all inits on UI thread
        Application.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // listen for device connects and disconnects
                ((InputManager) Application.getInstance().getSystemService("input")).registerInputDeviceListener(
                        new InputManager.InputDeviceListener() {

                            @Override
                            public void onInputDeviceRemoved(int deviceId) {
                                // Queued rather than removed right away so removal goes through
                                // the same flush as polling does.
                                pendingRemovedDeviceIds.add(deviceId);
                                com.hg.framework.manager.InputManager.fireOnDeviceDisconnected(backendName, String.valueOf(deviceId));
                                flushDeviceChanges(); // input device removed, flush changes right away.
                            }

                            @Override
                            public void onInputDeviceChanged(int deviceId) {}

                            @Override
                            public void onInputDeviceAdded(int deviceId) {
                                // getDevice may return null for a device that has already left,
                                // which registerDevice does not check.
                                InputDevice device = InputDevice.getDevice(deviceId);
                                if (device != null) {
                                    registerDevice(device);
                                }
                                flushDeviceChanges(); // new input device added, flush changes right away.
                            }
                        }, null);

                // Get the current connections as it is possible that devices are already connected
                int[] deviceIds = InputDevice.getDeviceIds();
                for (int i = 0; i < deviceIds.length; i++) {
                    InputDevice device = InputDevice.getDevice(deviceIds[i]);
                    if (device != null) {
                        registerDevice(device);
                    }
                }
                flushDeviceChanges(); // Initial device update happened, flush changes.
            }
        });

        // register plugin listeners
        PluginRegistry.registerInputListener(this);
        PluginRegistry.registerActivityLifecycleListener(this);
    }

    // -----------------------------------------------------------------------------------------------------
    // Private
    // -----------------------------------------------------------------------------------------------------

    @SuppressLint("NewApi")
    private String getNativeProductIdForDevice(InputDevice device) {
        // Counts earlier-connected devices with the same name, giving a zero-based instance index
        // so identical controllers map to distinct native ids.
        int[] deviceIds = InputDevice.getDeviceIds();
        String deviceName = device.getName();

        int deviceCount = 0;
        for (int i = 0; i < deviceIds.length; i++) {
            InputDevice lowerDevice = InputDevice.getDevice(deviceIds[i]);
            // getDevice can return null if a device goes away during the loop.
            if (lowerDevice != null && device.getId() > lowerDevice.getId() && deviceName.equals(lowerDevice.getName())) {
                deviceCount++;
            }
        }

        return com.hg.framework.manager.InputManager.getNativeProductId(backendName, deviceName, deviceCount);
    }

    @SuppressLint("NewApi")
    private String getNativeVendorIdForDevice(InputDevice device) {
        int[] deviceIds = InputDevice.getDeviceIds();
        String deviceName = device.getName();

        int deviceCount = 0;
        for (int i = 0; i < deviceIds.length; i++) {
            InputDevice lowerDevice = InputDevice.getDevice(deviceIds[i]);
            if (lowerDevice != null && device.getId() > lowerDevice.getId() && deviceName.equals(lowerDevice.getName())) {
                deviceCount++;
            }
        }

        return com.hg.framework.manager.InputManager.getNativeVendorId(backendName, deviceName, deviceCount);
    }

    /**
     * Regsiter the current device as one of the connected devices.
     *
     * @param device The device that get's added to the list.
     */
    @SuppressLint("NewApi")
    private boolean registerDevice(InputDevice device) {
        int deviceId = device.getId();
        boolean success = false;
        // first check if the device is already connected
        if (!connectedDeviceIds.contains(deviceId)) {
            // Only devices that report the gamepad source bit are tracked; keyboards and other
            // devices are ignored here.
            boolean isGamepad = ((device.getSources() & InputDevice.SOURCE_GAMEPAD) != 0);

            // skip devices with vendor id 1638 and the "uinput-fpc" device
            if (isGamepad && device.getVendorId() != 1638 && !device.getName().equals("uinput-fpc")) {
                // collect device ids and names
                String idString = String.valueOf(deviceId);
                String productId = "";
                String vendorId = "";
                // getVendorId and getProductId need API 19, so older systems fall back to the
                // native lookup below.
                if (Build.VERSION.SDK_INT >= 19) {
                    vendorId = Integer.toHexString(device.getVendorId());
                    // Left-pads to four hex digits, for example 0x45e becomes "045e".
                    while (vendorId.length() < 4) {
                        vendorId = "0" + vendorId;
                    }

                    productId = Integer.toHexString(device.getProductId());
                    while (productId.length() < 4) {
                        productId = "0" + productId;
                    }
                }

                // make sure both ids are either two hex values with 4 digits or none
                if (vendorId.length() == 0 || productId.length() == 0) {
                    vendorId = getNativeVendorIdForDevice(device);
                    productId = getNativeProductIdForDevice(device);
                }

                // The id joins connectedDeviceIds only at the next flush, so a second registration
                // before that is not caught by the contains check.
                pendingAddedDeviceIds.add(deviceId);

                com.hg.framework.manager.InputManager.fireOnDeviceConnected(backendName, idString, device.getName(), vendorId, productId);
                success = true;
            }
        }
        return success;
    }

    /**
     * Moves the collected pending gamepad device changes to the main list to make it up to date
     */
    private void flushDeviceChanges() {
        // First remove the disconnected devices, then register the new ones.
        int removedSize = pendingRemovedDeviceIds.size();
        for (int i = 0; i < removedSize; i++) {
            // Boxed Integer, so remove(Object) drops the matching id rather than the element at
            // that index.
            connectedDeviceIds.remove(pendingRemovedDeviceIds.get(i));
        }
        // Removal runs first so a device id that is removed and added in the same batch ends up
        // connected.
        pendingRemovedDeviceIds.clear();

        connectedDeviceIds.addAll(pendingAddedDeviceIds);
        pendingAddedDeviceIds.clear();
    }

    // -----------------------------------------------------------------------------------------------------
    // Override : InputBackend
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void dispose() {
        if (debugLogs) {
            FrameworkWrapper.logDebug("InputBackendSystem(" + backendName + "): dispose()\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        PluginRegistry.unregisterInputListener(this);
        PluginRegistry.unregisterActivityLifecycleListener(this);
    }

    @Override
    public void init() {}

    @Override
    @SuppressLint("NewApi")
    public void update() {
        if (ready) {
            // check for new connects
            int[] deviceIds = InputDevice.getDeviceIds();
            // Devices already in the connected list are skipped inside registerDevice.
            for (int deviceId : deviceIds) {
                InputDevice device = InputDevice.getDevice(deviceId);
                if (device != null) {
                    registerDevice(device);
                }
            }

            // now check for disconnects - look for all deviceIds already connected in the static InputDevice deviceIds list.
            // if not found, add it to pendingRemovedDeviceIds
            int currentConnectedCnt = connectedDeviceIds.size();
            int connectedDeviceCnt = deviceIds.length;
            // go through each current connected device device and find it in the new list
            for (int i = 0; i < currentConnectedCnt; i++) {
                int currentDeviceId = connectedDeviceIds.get(i);
                boolean foundDevice = false;
                for (int j = 0; j < connectedDeviceCnt; j++) {
                    // compare to system list
                    if (deviceIds[j] == currentDeviceId) {
                        foundDevice = true;
                        break;
                    }
                }

                // if connected device is not in current list, it has disconnected
                if (!foundDevice) {
                    // add the id to the pending removed id list.
                    // remove will happen on calling flush
                    pendingRemovedDeviceIds.add(currentDeviceId);
                    com.hg.framework.manager.InputManager.fireOnDeviceDisconnected(backendName, String.valueOf(currentDeviceId));
                }
            }

            flushDeviceChanges();
        }
    }

    // -----------------------------------------------------------------------------------------------------
    // Override : IInputListener
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (debugLogs) {
            FrameworkWrapper.logVerbose("InputBackendSystem(" + backendName + "): onKeyDown()\n"
                    + "    KeyCode: " + keyCode + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        InputDevice device = event.getDevice();
        // A null device falls through to the gamepad branch and is reported under its device id.
        if (device != null && ((device.getSources() & InputDevice.SOURCE_GAMEPAD) == 0)) {
            // non-gamepad device: report as "<internal>" with the key code as button
            com.hg.framework.manager.InputManager.fireOnButtonPressed(backendName, "<internal>", event.getKeyCode(), event.getKeyCode());
        } else {
            // Gamepads report the scan code as the button and also pass the key code.
            com.hg.framework.manager.InputManager.fireOnButtonPressed(backendName, String.valueOf(event.getDeviceId()), event.getScanCode(), event.getKeyCode());
        }
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent event) {
        if (debugLogs) {
            FrameworkWrapper.logVerbose("InputBackendSystem(" + backendName + "): onKeyUp()\n"
                    + "    KeyCode: " + keyCode + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        InputDevice device = event.getDevice();
        if (device != null && ((device.getSources() & InputDevice.SOURCE_GAMEPAD) == 0)) {
            // non-gamepad device: report as "<internal>" with the key code as button
            com.hg.framework.manager.InputManager.fireOnButtonReleased(backendName, "<internal>", event.getKeyCode(), event.getKeyCode());
        } else {
            com.hg.framework.manager.InputManager.fireOnButtonReleased(backendName, String.valueOf(event.getDeviceId()), event.getScanCode(), event.getKeyCode());
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onGenerericMotionEvent(MotionEvent event) {
        if (debugLogs) {
            FrameworkWrapper.logVerbose("InputBackendSystem(" + backendName + "): onGenerericMotionEvent()\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // we are interested in motion events from gamepads only
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) != 0) {
            // Only move actions carry axis changes; other actions are ignored.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                int deviceId = event.getDeviceId();
                float[] lastValues = deviceAxisValues.get(deviceId);
                if (lastValues == null) {
                    lastValues = new float[25];
                    deviceAxisValues.put(deviceId, lastValues);
                }

                // go through all axes and fire event if it's value has changed
                for (int i = 0; i < 25; i++) {
                    float value = event.getAxisValue(i);
                    // Only changed values are fired, which stops repeated events for axes holding
                    // still.
                    if (value != lastValues[i]) {
                        lastValues[i] = value;
                        if (debugLogs) {
                            FrameworkWrapper.logVerbose("fireOnAxisChanged: (" + i + ")" + value);
                        }
                        com.hg.framework.manager.InputManager.fireOnAxisChanged(backendName, String.valueOf(deviceId), i, value);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {
        // reset key states of all connected devices
        for (int id : connectedDeviceIds) {
            com.hg.framework.manager.InputManager.fireOnResetKeys(backendName, String.valueOf(id));
        }
    }

    @Override
    public void onCreate() {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onRestart() {}

    @Override
    public void onDestroy() {}
}
