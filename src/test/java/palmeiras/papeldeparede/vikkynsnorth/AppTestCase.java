/*
 * Base for the app's screen tests. Each test gets a temporary data folder served by ImageServer.
 * Its address is saved as the server setting before any activity starts, and versao.txt holds 1.0.
 * Subclasses move through screens with start, startNext, back, leave and comeBack, which share the
 * started stack of controllers so lifecycle calls come in Android's order. runFor and runUntil
 * advance the main looper in 100 ms steps with short real sleeps so background threads can answer.
 * startApp clears statics left by earlier tests, and stopApp unwinds the stack and resets the
 * process lifecycle.
 */
package palmeiras.papeldeparede.vikkynsnorth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.FullScreenAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ImageServer;

/**
 * Runs the app as Android would under Robolectric: the manifest's providers are created, the
 * launcher activity is started, started activities are created from their intents, and the clock
 * runs. The server setting points at the service stand-in over a data folder the test fills.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    protected MAplication app;
    protected ImageServer server;
    /**
     * Stack of the activities this base started, with the top last. start pushes, back pops, and
     * stopApp tears down what remains.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        // The app's statics outlive a test in the same class loader: back to a fresh process.
        reset(PreferencesManager.class, "instance", null);
        // The nested class is reached by name and reflection because it is not visible from here.
        reset(Class.forName(MAplication.class.getName() + "$AppOpenAdManager"), "appOpenAd", null);
        MAplication.isAdLoaded = false;
        MAplication.isAdLoading = false;
        MenuPrincipal.splashAd = null;
        MenuPrincipal.rewardedAd = null;
        MenuPrincipal.interstitialAd = null;
        FullScreenAd.grantReward = false;
        // FileProvider's static cache keeps per-authority path rules built from an earlier test's
        // context. Clearing it makes them rebuild for this test's app.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        app = (MAplication) RuntimeEnvironment.getApplication();
        // The device grants the manifest's install-time permission.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER);
        // Each provider in the package info is built and created with its own ProviderInfo, so its
        // authority matches the manifest. A provider class missing from the class path throws and
        // fails setup.
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        server = ImageServer.start(data.getRoot());
        // Must precede any launch so the app reads this test's server address.
        PreferencesManager.getInstance(app).setServer(server.address());
        // Version 1.0 is the one MainScreenTest expects to raise no update prompt.
        file("versao.txt", "1.0".getBytes());
    }

    /**
     * Sets a static field, hence the null target.
     */
    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * getDeclaredField looks only at the target's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @After
    public void stopApp() throws Exception {
        // Walks from the top down. Only the top activity is still resumed and needs pause and
        // stop, because start already stopped each one below.
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            if (i == started.size() - 1) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        // Stopped only after every activity is destroyed, so none of them is still using the
        // server.
        server.stop();
        // The next test is a new process, whose process lifecycle starts afresh.
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(owner, "mStartedCounter", 0);
        set(owner, "mResumedCounter", 0);
        set(owner, "mPauseSent", true);
        set(owner, "mStopSent", true);
        set(owner, "mRegistry", new LifecycleRegistry(owner));
    }

    /** Starts the launcher activity and follows it to the main screen. */
    protected MenuPrincipal launch() {
        // Up to 11 seconds of clock for the splash to open the main screen.
        Splash splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return startNext(splash, 11000);
    }

    /**
     * Creates, starts and resumes the activity that the intent names over the one on top, which
     * pauses before and stops after, as Android does.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit; a null
            // component throws here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<?> below = started.isEmpty() ? null : started.get(started.size() - 1);
            if (below != null) {
                below.pause();
            }
            // setup() creates, starts and resumes the new activity between the pause and stop of
            // the one below.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            if (below != null) {
                below.stop();
            }
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** An intent for the single-top activity on top goes to its onNewIntent. */
    protected void newIntent(Intent intent) {
        // Only the top activity receives it.
        started.get(started.size() - 1).newIntent(intent);
    }

    /** The activity on top has finished: Android destroys it and brings back the one below. */
    protected Activity back() {
        // Removed before the check. An empty stack throws IndexOutOfBoundsException, and so does a
        // stack left with nothing below.
        ActivityController<?> top = started.remove(started.size() - 1);
        if (!top.get().isFinishing()) {
            throw new AssertionError(top.get() + " did not finish");
        }
        top.pause();
        ActivityController<?> below = started.get(started.size() - 1);
        // The one below comes back before the finished one stops and is destroyed, as in Android's
        // order.
        below.restart().start().resume().postResume();
        top.stop().destroy();
        return below.get();
    }

    /** The user leaves the app: the activity on top pauses, saves its state and stops. */
    protected void leave() {
        // State is saved between pause and stop, where Android saves it.
        started.get(started.size() - 1).pause().saveInstanceState(new android.os.Bundle()).stop();
    }

    /** The user comes back to the activity on top. */
    protected void comeBack() {
        started.get(started.size() - 1).restart().start().resume().postResume();
    }

    /** Runs the clock until the activity starts another one, and starts that one. */
    protected <T extends Activity> T startNext(Activity from, long millis) {
        // A one-slot array lets the lambda keep the intent. getNextStartedActivity consumes it, so
        // only the call that saw it can hold it.
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        // Reached after the clock budget plus runUntil's five-second wait.
        if (next[0] == null) {
            throw new AssertionError("nothing was started");
        }
        return start(next[0]);
    }

    /** Waits for the list screen of that type on the main screen to show its grid of cards. */
    protected RecyclerView grid(MenuPrincipal menu, Class<? extends Fragment> screen, int cards) {
        RecyclerView[] grid = new RecyclerView[1];
        runUntil(() -> {
            Fragment list = menu.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            grid[0] = screen.isInstance(list) && list.getView() != null ? list.getView().findViewById(R.id.recy) : null;
            // Compares laid-out children, so cards must fit on screen. For cards equal to 0, an
            // attached adapter with no children satisfies it.
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getChildCount() == cards;
        }, 5000);
        // Checks the adapter's item count, not the child count, after the wait.
        if (grid[0] == null || grid[0].getAdapter().getItemCount() != cards) {
            throw new AssertionError("no grid of " + cards + " on " + screen.getSimpleName());
        }
        return grid[0];
    }

    /** Lets the main looper's clock run, giving background threads time to answer. */
    protected void runFor(long millis) {
        // Steps of 100 ms round up: 2100 gives 21 steps, and 150 gives 2 steps, so 200 ms.
        for (long t = 0; t < millis; t += 100) {
            step();
        }
    }

    /**
     * Runs the clock up to millis until the condition holds; then, without moving the clock, waits
     * up to five more seconds for background threads (service, image loads) to answer.
     */
    protected boolean runUntil(BooleanSupplier condition, long millis) {
        // Checked before any step, so a condition already met moves no clock.
        boolean met = condition.getAsBoolean();
        for (long t = 0; t < millis && !met; t += 100) {
            step();
            met = condition.getAsBoolean();
        }
        // Measured in real time; idle() runs tasks already due without advancing the looper's
        // clock.
        long deadline = System.currentTimeMillis() + 5000;
        while (!met && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(20);
            met = condition.getAsBoolean();
        }
        return met;
    }

    private void step() {
        // Advances the main looper's clock by 100 ms, then sleeps 10 ms of real time so other
        // threads can post results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pause(10);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than lost.
            Thread.currentThread().interrupt();
        }
    }

    /** Writes a file into the stand-in's data folder. */
    protected File file(String path, byte[] content) throws Exception {
        // Overwrites any existing file, which MainScreenTest relies on to change versao.txt
        // mid-test.
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    protected static byte[] png(int color) {
        // A 40 by 60 ARGB bitmap filled with one color, encoded as PNG bytes.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
