package com.eltaza.kitchen

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.device.Device

@RunWith(RobolectricTestRunner::class)
class KitchenAppTest {
    @Test
    fun launchShowsTheBoardTitle() {
        val device = Device(Device.launcherIntent(MainActivity::class.java))
        device.step(300)
        assertTrue("后厨看板" in device.texts())
    }
}
