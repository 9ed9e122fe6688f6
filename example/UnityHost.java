package org;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Does Unity's part on Robolectric: starts the game's activity, installs the Play Store stand-in
 * and runs the session file named by -Dsession, one call a line:
 * {@code <Class> <method> [arguments]} or {@code new <Class> [arguments]} (package org unless
 * qualified), {@code play <sku> <inapp|subs> <price>} (the store's catalogue) and
 * {@code press <button>} (a button of the dialog on screen).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * The last purchase request already answered. getLastIntentSenderRequest keeps returning the
     * same request, so without this each later settle would deliver its result again.
     */
    private static ShadowActivity.IntentSenderRequest answered;

    /**
     * The game's activity, started as Unity starts it.
     */
    public static Activity start() {
        // setup() drives the activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Makes the stand-in the device's Play Store billing service.
     */
    public static PlayStoreStandIn installStore(Activity activity) {
        PlayStoreStandIn store = new PlayStoreStandIn(activity.getApplication());
        // The ResolveInfo makes the package manager list a service for the billing BIND intent,
        // which IabHelper.startSetup checks before binding; without it, setup reports billing
        // unavailable.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(
                "com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending"), info);
        // Binding to the Play Store's InAppBillingService component then connects to store itself.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    /**
     * Runs the main looper idle; a purchase screen that was opened answers unpaid.
     */
    public static void settle(Activity activity) {
        // Runs everything posted so far, including IabHelper's posted inventory and consume work.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // A request seen before is skipped, so each purchase screen is answered once.
        if (request != null && request != answered) {
            answered = request;
            // The result goes through the activity's onActivityResult, which MainActivity offers
            // to WYIapHelper first.
            shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED,
                    PlayStoreStandIn.unpaidAnswer());
            // Idles again so work posted while the result was handled runs before the next line.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Messages logged under the tag, for example AdSdk from Logger, in the order ShadowLog holds
     * them.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void run() throws Exception {
        // Sends every android.util.Log call to standard output, beside the echoed script lines.
        ShadowLog.stream = System.out;
        Activity activity = start();
        PlayStoreStandIn store = installStore(activity);
        AlertDialog shown = null;
        boolean finishing = false;
        // The script path comes from -Dsession, else example/session.txt relative to the working
        // directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("session", "example/session.txt")))) {
            // Only a # in the first column marks a comment line; an indented one is run as a call.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Words are split on single spaces, so doubled spaces give empty words.
            String[] words = line.trim().split(" ");
            // Taken before the step, so press acts on the dialog that earlier steps left up; with
            // none yet, the null dialog makes the press print failed.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            try {
                if (words[0].equals("play")) {
                    store.add(words[1], words[2], words[3]);
                } else if (words[0].equals("press")) {
                    for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                        // A button is chosen by its label, so "press Yes" confirms
                        // SDKAgent.showExit's dialog.
                        if (dialog.getButton(button).getText().toString().equals(words[1])) {
                            dialog.getButton(button).performClick();
                        }
                    }
                } else {
                    call(line.trim());
                }
            } catch (InvocationTargetException e) {
                // A member that threw has its own exception printed as threw; anything else, from
                // an unknown class to a bad number, prints failed and the session goes on.
                System.out.println("  threw " + e.getCause());
            } catch (Exception e) {
                System.out.println("  failed: " + e);
            }
            // Settling follows every line, failed ones included.
            settle(activity);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            // shown keeps a dialog from being printed again on each later line while it stays up.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("  dialog: " + shadowOf(dialog).getMessage() + " ["
                        + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                        + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
            }
            Intent started;
            // Drains the started-activity queue, so each started intent is printed once.
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("  started: " + started.getAction() + " " + started.getData());
            }
            // finishing makes the message print once, though isFinishing stays true afterwards.
            if (activity.isFinishing() && !finishing) {
                finishing = true;
                System.out.println("  finishing: " + activity.getClass().getName());
            }
        }
    }

    /**
     * An Activity parameter gets UnityPlayer.currentActivity; the others take the line's words in
     * order, the last one the rest of the line.
     */
    private static void call(String line) throws Exception {
        // Example: for a method (Activity, String, int), "Shop buy gold 3" splits into Shop, buy
        // and "gold 3"; wordCount is 2, given is gold and 3, and the arguments are
        // currentActivity, "gold" and 3.
        boolean construct = line.startsWith("new ");
        String[] parts = (construct ? line.substring(4) : line).split(" ", construct ? 2 : 3);
        // A name without a dot is looked up in package org.
        Class<?> type = Class.forName(parts[0].contains(".") ? parts[0] : "org." + parts[0]);
        // A constructor call uses whichever constructor getConstructors lists first.
        Executable target = construct ? type.getConstructors()[0] : null;
        // With overloads, the last matching name in getMethods' order is used. Methods are invoked
        // with a null receiver, so they must be static.
        for (Method method : type.getMethods()) {
            if (!construct && method.getName().equals(parts[1])) {
                target = method;
            }
        }
        // With no words after the name, rest is empty.
        String rest = parts.length > (construct ? 1 : 2) ? parts[construct ? 1 : 2] : "";
        Class<?>[] types = target.getParameterTypes();
        int wordCount = 0;
        for (Class<?> t : types) {
            if (!Activity.class.isAssignableFrom(t)) {
                wordCount++;
            }
        }
        // The split limit leaves extra words in the last argument: "Hi there you" for two
        // parameters gives Hi and "there you". An empty rest still yields one empty word.
        String[] given = wordCount == 0 ? new String[0] : rest.split(" ", wordCount);
        Object[] args = new Object[types.length];
        for (int i = 0, next = 0; i < types.length; i++) {
            if (Activity.class.isAssignableFrom(types[i])) {
                args[i] = UnityPlayer.currentActivity;
                continue;
            }
            String word = given[next++];
            // Only int, float and boolean are converted; any other parameter gets the word as a
            // String. Boolean.valueOf gives false for every word but true, in any case.
            args[i] = types[i] == int.class ? Integer.valueOf(word)
                    : types[i] == float.class ? Float.valueOf(word)
                    : types[i] == boolean.class ? Boolean.valueOf(word) : word;
        }
        if (construct) {
            ((Constructor<?>) target).newInstance(args);
        } else if (((Method) target).getReturnType() != void.class) {
            System.out.println("  = " + ((Method) target).invoke(null, args));
        } else {
            ((Method) target).invoke(null, args);
        }
    }
}
