package ru.obvenix.pydroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.install.FirstTimeRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Test
    public void startInstallsTheRuntime() throws Exception {
        System.out.println("ABIS " + java.util.Arrays.toString(Build.SUPPORTED_ABIS));
        MainActivity activity = TestApp.start(null);
        File files = activity.getFilesDir();
        for (String f : new File(files, "python/bin").list()) System.out.println(f);
        System.out.println(new String(java.nio.file.Files.readAllBytes(new File(files, "python/bin/pip3").toPath())));
        System.out.println(new String(java.nio.file.Files.readAllBytes(new File(files, "python/lib/pkgconfig/python-3.13.pc").toPath())));
        System.out.println(new String(java.nio.file.Files.readAllBytes(new File(files, "toolchain/mybrowser").toPath())));
        assertFalse(FirstTimeRunner.needsSetup(activity));
    }
}
