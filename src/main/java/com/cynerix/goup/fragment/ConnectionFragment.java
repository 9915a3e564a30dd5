/*
 * Base for screens that must reach the device before acting. checkAndMakeConnection records the
 * requesting host in the session and installs a listener that walks through discovery, connection,
 * service discovery and data linking. It shows a progress dialog for each step and an alert on
 * failure. When the device is already connected, or once the data link succeeds with a host still
 * set, peroformActionWhenConnectionSuccess runs. Subclasses override it, calling the base first,
 * which clears the listener and resets the host.
 */
package com.cynerix.goup.fragment;

import android.bluetooth.BluetoothDevice;

import com.cynerix.adao.go.R;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.Session.ConnectionHost;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;

/**
 * This fragment is used for those which need to make connection with device
 */
public class ConnectionFragment extends BaseFragment {

    protected Session.ConnectionHost connectionHost;

    /**
     * The host must be set before discovery starts, because the service and link callbacks
     * continue only while it is not UNKNOWN. A device that is already connected skips discovery,
     * and the action runs at once.
     */
    protected void checkAndMakeConnection(ConnectionHost connectionHost) {
        Session.getInstance().connectionHost = connectionHost;
        DeviceManager.getInstance().setListener(deviceManagerListener);
        if (ConnectionManager.getInstance().isCurrentDeivceConnected()) {
            peroformActionWhenConnectionSuccess();
        } else {
            UIUtils.showDialog(context, R.string.discovering);
            DeviceManager.getInstance().discoverAll();
        }
    }

    /**
     * Detaches the listener and resets the host; overrides call it first and then install their
     * own listener if they start further work.
     */
    protected void peroformActionWhenConnectionSuccess() {
        DeviceManager.getInstance().setListener(null);
        Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
    }

    private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {

        @Override
        public void onDeviceDiscover(boolean success, BluetoothDevice device) {
            DLog.e("BaseFragment", "onDeviceDiscover" + success);
            if (success) {
                // The connecting dialog replaces the discovering one only when a connection to a
                // device matching the current user was started.
                boolean connect = ConnectionManager.getInstance().connectIfMatchCurrentUser();
                if (connect) {
                    UIUtils.hideDialog();
                    UIUtils.showDialog(context, R.string.connecting);
                }
            } else {
                UIUtils.hideDialog();
                UIUtils.showAlert(R.string.error, R.string.device_not_found, context);
            }
        }

        @Override
        public void onDeviceConnect(boolean success, BluetoothDevice device) {
            // A successful connect shows nothing here; the flow continues in onServiceDiscover.
            if (!success) {
                UIUtils.hideDialog();
                UIUtils.showAlert(R.string.error, R.string.connect_failed, context);
            }
        }

        @Override
        public void onServiceDiscover(boolean success) {
            UIUtils.hideDialog();

            if (success) {
                // The screen that asked for the connection goes on to open a data link. With no
                // such host the dialog is simply closed.
                if (Session.getInstance().connectionHost != Session.ConnectionHost.UNKNOWN) {
                    UIUtils.showDialog(context, R.string.linking);
                    DeviceManager.getInstance().makeDataLink();
                }
            } else {
                UIUtils.showAlert(R.string.error, R.string.connect_failed, context);
            }

        }

        @Override
        public void onDeviceLink(boolean success, BluetoothDevice device) {
            UIUtils.hideDialog();
            if (success) {
                // Likewise, that screen's action runs after linking.
                if (Session.getInstance().connectionHost != Session.ConnectionHost.UNKNOWN) {
                    peroformActionWhenConnectionSuccess();
                }
            } else {
                UIUtils.showAlert(R.string.error, R.string.link_failed, context);
            }

            DLog.e("BaseFragment", "onDeviceLink" + success);
        }

        // Shows an alert and closes any progress dialog, leaving the host and listener as they
        // are.
        @Override
        public void onDeviceDisconected() {
            UIUtils.showAlert(R.string.error, R.string.device_disconnected, context);
            UIUtils.hideDialog();
        }

        // A timeout ends the flow with an alert after closing the progress dialog.
        @Override
        public void onDeviceTimeout() {
            UIUtils.hideDialog();
            UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
        }

    };

}
