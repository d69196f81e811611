/*
 * Checks SmartMedic start-up against the static flag SmartMedicJni.loaded, and its licence checks
 * against Constants.license_key. Both are static fields shared across tests. The first test
 * therefore puts loaded back to true in finally, whether or not init threw.
 */
package com.solrelia.smartmedic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartMedicTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initNeedsTheEngineLibraryAndThenTheEngineIsReady() throws Exception {
        // With the flag off, init must throw. Any Exception type counts as the expected failure.
        SmartMedicJni.loaded = false;
        try {
            SmartMedic.init(context);
            fail("started without the engine library");
        } catch (Exception expected) {
        } finally {
            SmartMedicJni.loaded = true;
        }

        // A second init with the flag on must succeed, and both the engine check and the overall
        // readiness check must then report true.
        SmartMedic.init(context);

        assertTrue(SmartMedic.isEngineReady(context, true));
        assertTrue(SmartMedic.isReady(context));
    }

    @Test
    public void theAppsEmptyLicenceKeyIsNoLicence() {
        Constants.license_key = "";
        assertFalse(SmartMedic.usesLicenseFile(context));
        assertFalse(SmartMedic.hasLicense(context));
    }
}
