/*
 * Runs one watch connection as a chain of steps. connect opens GATT, and the connected state
 * starts service discovery. Discovery starts the model read, the model answer starts the firmware
 * read, and the firmware answer stores DeviceInfo in Session and sets ready. makeDataLink and
 * syncCalibration need ready. Each request records what it waits for in a flag, such as linking or
 * syncing. handleMessage reports an answer only while that flag is set, so answers to writes
 * nobody asked about are dropped. Everything is handled on the main looper.
 */
package com.cynerix.goup.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.util.DLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Drives the watch for the screens: scans, connects, reads the watch's model and firmware into the
 * session, opens the data link, hands on the steps the watch counts and writes the calibration.
 * Every event, from Bluetooth or from a failed request, reaches the listener later on the main
 * thread, so a screen may call a request before it sets the listener that waits for its answer.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";

    /**
     * These delays are in milliseconds for the handler, so 10 s each.
     */
    public static final long SCAN_PERIOD = 10000;
    private static final long ANSWER_TIMEOUT = 10000;

    /**
     * The first byte of a data-characteristic packet gives its kind.
     */
    private static final byte CALIBRATION_PACKET = 0x01;
    private static final byte STEPS_PACKET = 0x02;

    /**
     * These are the what codes of the handler's messages. For the GATT ones, arg1 carries the
     * status and arg2 the new connection state.
     */
    private static final int SCAN_RESULT = 1;
    private static final int SCAN_END = 2;
    private static final int CONNECTION_STATE = 3;
    private static final int SERVICES_DISCOVERED = 4;
    private static final int CHARACTERISTIC_READ = 5;
    private static final int CHARACTERISTIC_WRITE = 6;
    private static final int DESCRIPTOR_WRITE = 7;
    private static final int CHARACTERISTIC_CHANGED = 8;
    private static final int ANSWER_TIMEOUT_REACHED = 9;

    /**
     * The base listener does nothing, so events are dropped when no screen is listening.
     */
    private static final DeviceManagerListener NO_LISTENER = new DeviceManagerListener();

    private static DeviceManager instance;

    private Context context;
    private DeviceManagerListener listener;
    /**
     * It holds the named devices seen in the current scan, without duplicates, and is cleared by
     * each discoverAll. getDiscoveredDevices hands out this same list.
     */
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private BLEService service;
    /**
     * This is the watch last passed to connect. It is kept after closeService so that a failure
     * can still be reported with it.
     */
    private BluetoothDevice device;
    /**
     * The model string is held between the model read and the firmware read that completes
     * DeviceInfo.
     */
    private String model;
    /**
     * A scan is running; results queued after it stops are dropped.
     */
    private boolean scanning;
    /**
     * This turns true on the connected state. On a disconnect it tells a dropped connection from a
     * failed attempt.
     */
    private boolean connected;
    /**
     * This is set only after the firmware read, and cleared by closeService.
     */
    private boolean ready;
    /**
     * A makeDataLink answer is awaited. Descriptor answers that come while this is false, such as
     * closing the link, are ignored.
     */
    private boolean linking;
    /**
     * Notifications are on; step packets are passed on only while this holds.
     */
    private boolean linked;
    /**
     * A syncCalibration answer is awaited; it is cleared by that answer or by the timeout.
     */
    private boolean syncing;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(DeviceManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Scans for SCAN_PERIOD. Each newly seen named device is reported; the period ends, with no
     * connection started, in onDeviceDiscover(false, null), as does Bluetooth being off.
     */
    public void discoverAll() {
        // The earlier scan is stopped and its pending SCAN_END removed, so an old timer cannot cut
        // this scan short.
        stopScan();
        devices.clear();
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            // This failure is also sent through the handler, so the listener hears about it later
            // and never inside this call.
            handler.sendEmptyMessage(SCAN_END);
            return;
        }
        scanning = true;
        adapter.getBluetoothLeScanner().startScan(scanCallback);
        handler.sendEmptyMessageDelayed(SCAN_END, SCAN_PERIOD);
    }

    public List<BluetoothDevice> getDiscoveredDevices() {
        return devices;
    }

    /**
     * Stops the scan, drops any other watch and connects to this one.
     */
    public void connect(BluetoothDevice device) {
        stopScan();
        closeService();
        this.device = device;
        service = new BLEService();
        // The callbacks refer to this.device, so the device is set before the connection starts.
        service.connect(context, device, gattCallback);
    }

    /**
     * True once the services of the watch at this address are discovered and it is still connected.
     */
    public boolean isReady(String address) {
        // When ready is false, the check stops before device is read, so this is safe before the
        // first connect.
        return ready && device.getAddress().equals(address);
    }

    /**
     * Turns the watch's data notifications on; an open link is reported open at once.
     */
    public void makeDataLink() {
        linking = true;
        if (linked) {
            // The answer is posted as a message, not called directly, so a listener set after this
            // call still receives it.
            handler.obtainMessage(DESCRIPTOR_WRITE, BluetoothGatt.GATT_SUCCESS, 0).sendToTarget();
        } else if (!ready || !service.setNotification(true)) {
            handler.obtainMessage(DESCRIPTOR_WRITE, BluetoothGatt.GATT_FAILURE, 0).sendToTarget();
        }
    }

    public void closeDataLinkIfNeeded() {
        if (linked) {
            // linked is cleared before the descriptor write, so step packets already queued are
            // ignored at once. linking stays false, so that write's answer is not reported.
            linked = false;
            service.setNotification(false);
        }
    }

    public void stopNotification() {
        closeDataLinkIfNeeded();
    }

    /**
     * Writes the session's strides; with no answer within ANSWER_TIMEOUT, onDeviceTimeout.
     */
    public void syncCalibration() {
        Calibration calibration = Session.getInstance().calibration;
        syncing = true;
        // Each stride goes into one byte, so only its low 8 bits are sent. For example, 65 is sent
        // as 0x41.
        if (ready && service.write(new byte[]{CALIBRATION_PACKET, (byte) calibration.walkStride,
                                              (byte) calibration.runStride})) {
            // A write answer removes this timer; if the timer fires first, syncing is cleared and
            // a late answer is ignored.
            handler.sendEmptyMessageDelayed(ANSWER_TIMEOUT_REACHED, ANSWER_TIMEOUT);
        } else {
            // A failed start is posted as a failed write, so the listener always gets
            // onCalibrationSync(false) later on the main thread.
            handler.obtainMessage(CHARACTERISTIC_WRITE, BluetoothGatt.GATT_FAILURE, 0).sendToTarget();
        }
    }

    private DeviceManagerListener listener() {
        return listener != null ? listener : NO_LISTENER;
    }

    private BluetoothAdapter getAdapter() {
        // context must have been set through setContext before this, or it throws
        // NullPointerException.
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private void stopScan() {
        handler.removeMessages(SCAN_END);
        if (scanning) {
            scanning = false;
            BluetoothLeScanner scanner = getAdapter().getBluetoothLeScanner();
            // getBluetoothLeScanner returns null while Bluetooth is off, so that case is skipped.
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        }
    }

    private void closeService() {
        if (service != null) {
            service.close();
        }
        // All connection flags return to their starting state, so isReady and makeDataLink treat
        // the watch as gone. device is kept.
        service = null;
        connected = false;
        ready = false;
        linking = false;
        linked = false;
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            boolean success = msg.arg1 == BluetoothGatt.GATT_SUCCESS;
            switch (msg.what) {
                case SCAN_RESULT:
                    BluetoothDevice found = (BluetoothDevice) msg.obj;
                    // Scans report the same device many times; contains and the name check keep
                    // one entry per named device.
                    if (scanning && found.getName() != null && !devices.contains(found)) {
                        devices.add(found);
                        listener().onDeviceDiscover(true, found);
                    }
                    break;
                case SCAN_END:
                    stopScan();
                    listener().onDeviceDiscover(false, null);
                    break;
                case CONNECTION_STATE:
                    if (success && msg.arg2 == BluetoothProfile.STATE_CONNECTED) {
                        connected = true;
                        listener().onDeviceConnect(true, device);
                        // The connection is reported first; a discovery that fails to start is
                        // then reported as a failed service discovery.
                        if (!service.discoverServices()) {
                            listener().onServiceDiscover(false);
                        }
                    } else if (msg.arg2 == BluetoothProfile.STATE_DISCONNECTED && service != null) {
                        // This must be read before closeService clears connected.
                        boolean wasConnected = connected;
                        closeService();
                        if (wasConnected) {
                            listener().onDeviceDisconected();
                        } else {
                            listener().onDeviceConnect(false, device);
                        }
                    }
                    break;
                case SERVICES_DISCOVERED:
                    // The model read starts only after discovery, and the firmware read only after
                    // the model answer, so one read is pending at a time.
                    if (!success || !service.read(BLEService.DEVICE_INFORMATION_SERVICE,
                                                  BLEService.MODEL_NUMBER)) {
                        listener().onServiceDiscover(false);
                    }
                    break;
                case CHARACTERISTIC_READ:
                    BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) msg.obj;
                    if (!success) {
                        listener().onServiceDiscover(false);
                    } else if (characteristic.getUuid().equals(BLEService.MODEL_NUMBER)) {
                        model = characteristic.getStringValue(0);
                        if (!service.read(BLEService.DEVICE_INFORMATION_SERVICE,
                                          BLEService.FIRMWARE_REVISION)) {
                            listener().onServiceDiscover(false);
                        }
                    } else {
                        // The firmware string is read as a whole number after trimming spaces.
                        int version = Integer.parseInt(characteristic.getStringValue(0).trim());
                        Session.getInstance().deviceInfo = new DeviceInfo(device.getAddress(),
                                device.getName(), model, version, new Date(), "");
                        // ready is set only once DeviceInfo is in the session, so
                        // isCurrentDeivceConnected never sees a ready watch without its info.
                        ready = true;
                        listener().onServiceDiscover(true);
                    }
                    break;
                case DESCRIPTOR_WRITE:
                    if (linking) {
                        linking = false;
                        // A failed descriptor write leaves the link closed, so the next
                        // makeDataLink tries again.
                        linked = success;
                        listener().onDeviceLink(success, device);
                    }
                    break;
                case CHARACTERISTIC_CHANGED:
                    byte[] value = (byte[]) msg.obj;
                    if (linked && value.length >= 3 && value[0] == STEPS_PACKET) {
                        // The count is a little-endian 16-bit number. Bytes 0x8C 0x00 give 140,
                        // and 0x10 0x27 give 10000. The & 0xff stops a byte above 0x7F from
                        // becoming negative.
                        listener().onStepCount((value[1] & 0xff) | (value[2] & 0xff) << 8);
                    }
                    break;
                case CHARACTERISTIC_WRITE:
                    if (syncing) {
                        syncing = false;
                        removeMessages(ANSWER_TIMEOUT_REACHED);
                        listener().onCalibrationSync(success);
                    }
                    break;
                case ANSWER_TIMEOUT_REACHED:
                    // This does not cancel the GATT write; it only stops its late answer from
                    // being reported.
                    syncing = false;
                    listener().onDeviceTimeout();
                    break;
                default:
                    break;
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The device is handed to the main thread, where dedup and naming are checked.
            handler.obtainMessage(SCAN_RESULT, result.getDevice()).sendToTarget();
        }
    };

    /**
     * Bluetooth calls these on its own thread; each is handed to the main thread.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Every state change is logged together with its GATT status.
            DLog.e(TAG, "connection state " + newState + ", status " + status);
            handler.obtainMessage(CONNECTION_STATE, status, newState).sendToTarget();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.obtainMessage(SERVICES_DISCOVERED, status, 0).sendToTarget();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            // The characteristic object is passed on, and its value is read on the main thread.
            handler.obtainMessage(CHARACTERISTIC_READ, status, 0, characteristic).sendToTarget();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status) {
            handler.obtainMessage(CHARACTERISTIC_WRITE, status, 0).sendToTarget();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            handler.obtainMessage(DESCRIPTOR_WRITE, status, 0).sendToTarget();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The bytes are taken here on the Bluetooth thread, so the main thread gets this
            // notification's value.
            handler.obtainMessage(CHARACTERISTIC_CHANGED, characteristic.getValue()).sendToTarget();
        }
    };
}
