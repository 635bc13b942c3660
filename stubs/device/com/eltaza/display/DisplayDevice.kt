// Device stand-in run for the display app: launches its MainActivity as the launcher does, on a
// landscape kiosk screen, and reads a person's lines from standard input (see stubs.device.Device).
// Started by `stubs/run display`.
package com.eltaza.display

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.device.Device

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class DisplayDevice {
    @Test
    fun run() = Device(Device.launcherIntent(MainActivity::class.java), echo = true).run(System.`in`)
}
