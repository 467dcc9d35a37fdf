package com.zalvebex.mod

import android.content.Context
import android.provider.Settings
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** ZalvebexNet.sync against the stand-in, as NetBootGate calls it after MainActivity's init. */
@RunWith(AndroidJUnit4::class)
class ZalvebexNetTest {
    @get:Rule val env = TestEnv.Setup(before = { ctx ->
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "abcdef0123456")
        ZalvebexNet.init(ctx)
    })
    private val prefs get() = TestEnv.ctx.getSharedPreferences("zalvebex_net", Context.MODE_PRIVATE)
    private fun serverSecret() = Properties().apply {
        File(TestEnv.dataDir, "devices.properties").reader().use { load(it) } }.getProperty("game-abcdef0123")

    @Test
    fun registersThenKeepsItsSecret() {
        assertEquals("ok", ZalvebexNet.sync())
        val secret = prefs.getString("secret", "")
        assertEquals(serverSecret(), secret)
        assertEquals(TestEnv.baseUrl, ZalvebexNet.currentBase())
        assertEquals("ok", ZalvebexNet.sync())
        assertEquals(secret, prefs.getString("secret", ""))
    }

    @Test
    fun staleSecretIsRenewed() {
        assertEquals("ok", ZalvebexNet.sync())
        val old = prefs.getString("secret", "")
        File(TestEnv.dataDir, "devices.properties").writeText("game-abcdef0123=other\n")
        assertEquals("ok", ZalvebexNet.sync())
        assertNotEquals(old, prefs.getString("secret", ""))
        assertEquals(serverSecret(), prefs.getString("secret", ""))
    }

    @Test
    fun bannedDeviceAndNoServer() {
        File(TestEnv.dataDir, "banned.txt").writeText("game-abcdef0123\n")
        assertEquals("banned", ZalvebexNet.sync())
        ZalvebexNet.saveLan("127.0.0.1:9")
        assertEquals("nonet", ZalvebexNet.sync())
    }

    @Test
    fun withoutAServerAddressOnlyHttpsBasesAreTried() {
        ZalvebexNet.saveLan("")
        assertTrue(ZalvebexNet.serverBases().all { it.startsWith("https://") })
    }
}
