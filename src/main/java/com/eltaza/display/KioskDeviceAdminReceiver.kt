package com.eltaza.display

import android.app.admin.DeviceAdminReceiver

/**
 * The display's device admin component; KioskManager names it when the app is the device owner.
 */
class KioskDeviceAdminReceiver : DeviceAdminReceiver()
