package com.eltaza.display

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.device.Device

@RunWith(RobolectricTestRunner::class)
class DisplayAppTest {
    @Test
    fun launchShowsTheHeaderOfflineBeforeAnyServerAnswers() {
        val device = Device(Device.launcherIntent(MainActivity::class.java).putExtra("server", "127.0.0.1:9"))
        device.step(300)
        println(device.texts())
        assertTrue("终端服务器：离线" in device.texts())
    }
}
