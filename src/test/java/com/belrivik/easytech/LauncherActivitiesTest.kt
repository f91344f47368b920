/*
 * Checks that the app exposes the hardware and software activities as its only launcher entries,
 * and that each one survives setup without finishing.
 */
package com.belrivik.easytech

import android.app.Activity
import android.content.Intent
import com.belrivik.easytech.Activity.HardwareActivity
import com.belrivik.easytech.Activity.SoftwareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LauncherActivitiesTest {
    @Test
    fun eachLauncherActivityOpens() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Sorted by class name so the comparison does not depend on the order the package manager
        // returns.
        val names = app.packageManager.queryIntentActivities(launcher, 0).map { it.activityInfo.name }.sorted()
        assertEquals(listOf(HardwareActivity::class.java.name, SoftwareActivity::class.java.name), names)
        for (name in names) {
            // The cast is unchecked because the class comes from a name; setup runs the activity
            // through create, start and resume.
            @Suppress("UNCHECKED_CAST")
            assertFalse(Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get().isFinishing)
        }
    }
}
