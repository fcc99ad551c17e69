/*
 * Plays a text file of calls on the game's SDK singletons by reflection. Each line is split into
 * words by ARGUMENT. find picks the method by name and argument count, and convert turns each word
 * into that parameter's type. After each call, letQueuedWorkRun lets posted answers appear in the
 * log before the next line runs.
 */
package com.skyscraper.property.create;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garsavik.sdk.ainternal.NumOneIapSDK;
import com.garsavik.sdk.ainternal.NumOneUnitySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the Unity engine's part: starts the game's activity, then makes each call of the file named
 * by -Dcalls ("Class method arg...", an argument with spaces in double quotes) on
 * NumOneUnitySDK.Instance or NumOneIapSDK.Instance, and prints what it returned. The log, with
 * the UnitySendMessage lines under the tag "Unity", goes to standard output.
 * Run: mvn test -Dtest=UnityHostExample -Dcalls=examples/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Matches either a double-quoted run, with the quotes dropped (group 1, possibly empty), or a
     * run of non-space characters (group 2). For example, X Y "a b" 3 gives X, Y, a b and 3.
     */
    private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Test
    public void runCalls() throws Exception {
        // Robolectric's log is printed as it is written, so the Unity lines sit between the "> "
        // and "= " lines of the call that caused them.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        letQueuedWorkRun();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            // Blank lines and lines starting with # are skipped.
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            List<String> words = new ArrayList<>();
            Matcher matcher = ARGUMENT.matcher(line);
            while (matcher.find()) {
                words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
            }
            // Any first word other than NumOneIapSDK selects NumOneUnitySDK.Instance.
            Object target = words.get(0).equals("NumOneIapSDK") ? NumOneIapSDK.Instance : NumOneUnitySDK.Instance;
            System.out.println("> " + line);
            // Overloads with the same argument count cannot be told apart; whichever getMethods
            // lists first is used, and that order is not fixed.
            Method method = find(target, words.get(1), words.size() - 2);
            Object[] arguments = new Object[words.size() - 2];
            for (int i = 0; i < arguments.length; i++) {
                arguments[i] = convert(words.get(i + 2), method.getParameterTypes()[i]);
            }
            Object result = method.invoke(target, arguments);
            // Only methods that return something print an "= " line; a null result prints as "=
            // null".
            if (method.getReturnType() != void.class) {
                System.out.println("= " + result);
            }
            letQueuedWorkRun();
        }
    }

    /**
     * Searches public methods, inherited ones included. Throws IllegalArgumentException when no
     * name and count match.
     */
    private static Method find(Object target, String name, int arity) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arity) {
                return method;
            }
        }
        throw new IllegalArgumentException("no method " + name + " with " + arity + " arguments");
    }

    /**
     * Only int, long, double and boolean are parsed; any other type gets the raw text, so a
     * parameter that is not a String then fails at invoke. A malformed number throws
     * NumberFormatException. Any word but "true", in any case, gives false.
     */
    private static Object convert(String text, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == double.class) {
            return Double.parseDouble(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        }
        return text;
    }

    /** Runs what is queued on the main looper, with a short wait for background threads. */
    private static void letQueuedWorkRun() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
