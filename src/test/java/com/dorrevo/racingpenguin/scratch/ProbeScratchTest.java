package com.dorrevo.racingpenguin.scratch;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dorrevo")
public class ProbeScratchTest {
    @Test
    public void probe() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        System.out.println("TARGET " + c.getApplicationInfo().targetSdkVersion + " min " + c.getApplicationInfo().minSdkVersion);
        try {
            c.openFileOutput("rate.txt", Context.MODE_WORLD_READABLE).close();
            System.out.println("WROTE OK");
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }
}
