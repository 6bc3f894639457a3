package com.obvevex.model.mini;

import android.os.Looper;

import com.google.firebase.remoteconfig.RemoteConfigServer;
import com.obvevex.model.mini.base.AppConfig;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import formwork.TemplateServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the template server stand-in on 127.0.0.1, points the app at it and clears the values
 * published on the remote-config stand-in.
 */
public class TemplateServerRule extends ExternalResource {
    public TemplateServer server;

    @Override
    protected void before() throws IOException {
        server = start(RuntimeEnvironment.getApplication().getPackageName());
        // Clears values published by an earlier test, so each test begins without them.
        RemoteConfigServer.clear();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static TemplateServer start(String signKey) throws IOException {
        TemplateServer server = new TemplateServer(new File("stubs/formwork"), signKey).start();
        // The caller owns the returned server and must stop it.
        AppConfig.baseUrl = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check so posted main-thread work runs; the sleep gives background
            // threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
