// The Unity host: launches the game activity under Robolectric as Android would, then plays Unity's
// part line by line from a script file (./unity-host SCRIPT; README.md lists the lines).
package com.dfjz.moba.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melveren.gsdk.net.shadow.ShadowGameSdkMnaServiceImpl;
import com.melveren.gsdk.net.shadow.ShadowGameSdkMpaServiceImpl;
import com.privotix.unityplugin.MobaGameUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs as a JUnit test so that Robolectric can build the Android environment. The two shadows
 * stand in for the named SDK service classes. instrumentedPackages lets Robolectric rewrite that
 * package's classes so the shadows can apply. Native graphics mode makes Bitmap and Canvas draw
 * real pixels for the screenshot line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGameSdkMnaServiceImpl.class, ShadowGameSdkMpaServiceImpl.class},
        instrumentedPackages = "com.melveren.gsdk.net.impl")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The JDK's TLS serves the https calls (the CLS log service on 127.0.0.1); Conscrypt would break it.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UnityHost {

    // Takes exactly one argument, the script path. JUnit builds the test instance itself with no
    // arguments, so the path travels through the unity.script system property. The exit status is
    // 2 for bad usage, 1 if the run threw (each failure's trace is printed), and 0 otherwise.
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: ./unity-host SCRIPT");
            System.exit(2);
        }
        System.setProperty("unity.script", args[0]);
        Result result = new JUnitCore().run(UnityHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Thrown when an argument does not fit a parameter; the next overload is tried. */
    private static class NoMatch extends Exception {
    }

    // Script variables, keyed without the leading $. activity and application are preset. A new
    // line stores its object under its second token, and a $name = call line stores the call's
    // result. A variable that holds null still counts as defined.
    private final Map<String, Object> vars = new HashMap<>();
    /** Unity calls Java from its own thread, not from Android's main thread. */
    private final ExecutorService unityThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "UnityMain"));
    private Activity activity;

    // Builds and starts the game activity, makes it Unity's current activity, plays the script
    // line by line, then tears the activity down. An exception from any line ends the run and
    // fails the test.
    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so the app's log lines appear among the echoed
        // script lines.
        ShadowLog.stream = System.out;
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("unity.script")), StandardCharsets.UTF_8);
        ActivityController<MobaGameUnityActivity> controller = Robolectric.buildActivity(MobaGameUnityActivity.class);
        controller.setup();
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
        vars.put("activity", activity);
        vars.put("application", activity.getApplication());
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            play(tokens(line));
            // Runs everything the line posted to the main looper at the current clock, such as a
            // dialog shown through runOnUiThread, before the next line starts.
            idle();
        }
        activity.finish();
        // After finish, pause, stop and destroy are driven by hand so the activity's callbacks
        // still run. shutdownNow interrupts anything left on the Unity thread.
        controller.pause().stop().destroy();
        unityThread.shutdownNow();
    }

    // Strips an optional $name = prefix, which only the call command uses. Arguments are the
    // tokens from the fourth on: for call $a getFoo 1 x, t is call, $a, getFoo and args is 1, x.
    // Math.min keeps subList in range for short lines: for wait 500 it gives empty args.
    private void play(List<String> line) throws Exception {
        boolean keeps = line.size() > 2 && line.get(0).startsWith("$") && line.get(1).equals("=");
        String keep = keeps ? line.get(0).substring(1) : null;
        List<String> t = keeps ? line.subList(2, line.size()) : line;
        List<String> args = t.subList(Math.min(3, t.size()), t.size());
        switch (t.get(0)) {
            case "new": {
                // new NAME CLASS ARGS runs the constructor on the Unity thread and stores the
                // object under NAME as written, to be used later as $NAME. If the constructor
                // throws, the failure is printed and null is stored.
                Class<?> cls = Class.forName(t.get(2));
                vars.put(t.get(1), onUnityThread(() -> call(cls, null, null, args)));
                break;
            }
            case "call": {
                // A first token starting with $ calls an instance method on the variable's runtime
                // class or its superclasses. Any other first token is a class name, and only its
                // static methods are tried.
                Object target = t.get(1).startsWith("$") ? value(t.get(1)) : null;
                Class<?> cls = target != null ? target.getClass() : Class.forName(t.get(1));
                // The lambda cannot assign locals, so the result comes out through this array and
                // the matched Method is the lambda's return value. A failed call leaves both null:
                // nothing is printed, and a kept variable gets null.
                Object[] result = {null};
                Method method = onUnityThread(() -> {
                    Method[] found = new Method[1];
                    result[0] = call(cls, target, t.get(2), args, found);
                    return found[0];
                });
                // => is printed for every non-void method, even when the result is null. Void
                // methods print nothing.
                if (method != null && method.getReturnType() != void.class) {
                    System.out.println("=> " + result[0]);
                }
                if (keep != null) {
                    vars.put(keep, result[0]);
                }
                break;
            }
            case "result":
                // result REQUEST RESULT [JSON] delivers onActivityResult to the game activity,
                // with the JSON keys as intent extras. Without JSON the data intent is null.
                shadowOf(activity).callOnActivityResult(Integer.parseInt(t.get(1)), Integer.parseInt(t.get(2)),
                        t.size() > 3 ? intent(new Intent(), t.get(3)) : null);
                break;
            case "start": {
                // start CLASS [JSON] launches another activity from the game activity, with
                // optional JSON extras. If that activity finishes itself in onCreate, the
                // remaining lifecycle steps are skipped.
                Class<? extends Activity> cls = Class.forName(t.get(1)).asSubclass(Activity.class);
                Intent intent = new Intent(activity, cls);
                ActivityController<? extends Activity> started =
                        Robolectric.buildActivity(cls, t.size() > 2 ? intent(intent, t.get(2)) : intent).create();
                if (!started.get().isFinishing()) {
                    started.start().postCreate(null).resume().visible();
                }
                break;
            }
            case "device":
                // device NAME hands the name and the application to PhoneMaker.install.
                PhoneMaker.install(activity.getApplication(), t.get(1));
                break;
            case "location": {
                // the device's GPS: a fix at LAT LON (provider on), or "off"
                LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                // location LAT LON enables the GPS provider and delivers a fix stamped with the
                // current time, for example location 31.2 121.5. location off disables the
                // provider and delivers nothing.
                shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, !t.get(1).equals("off"));
                if (!t.get(1).equals("off")) {
                    Location fix = new Location(LocationManager.GPS_PROVIDER);
                    fix.setLatitude(Double.parseDouble(t.get(1)));
                    fix.setLongitude(Double.parseDouble(t.get(2)));
                    fix.setTime(System.currentTimeMillis());
                    shadowOf(lm).simulateLocation(fix);
                }
                break;
            }
            case "crash": {
                // an uncaught Java exception on a new thread
                String message = String.join(" ", t.subList(1, t.size()));
                // join waits until the thread has died, so whatever uncaught-exception handler is
                // installed has finished before the next line runs.
                Thread crash = new Thread(() -> {
                    throw new RuntimeException(message);
                }, "crash");
                crash.start();
                crash.join();
                break;
            }
            case "wait":
                // the main looper's clock follows the real time that passes
                long start = System.currentTimeMillis();
                // wait MS sleeps in 10 ms steps and advances the main looper's clock by the real
                // time that has passed, so delayed posts fire about when they would on a device.
                // wait 100 takes roughly ten turns.
                for (long last = start, now; last - start < Long.parseLong(t.get(1)); last = now) {
                    Thread.sleep(10);
                    now = System.currentTimeMillis();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                }
                break;
            case "microphone": {
                // 16 kHz 16-bit mono PCM (a WAV's 44-byte header skipped) in real time, then silence
                byte[] pcm = Files.readAllBytes(Paths.get(t.get(1)));
                // A file starting with RIFF has its first 44 bytes skipped; any other file is read
                // as raw PCM from byte 0. The read position lives in a one-element array because
                // the anonymous class cannot change a local variable.
                int[] at = {new String(pcm, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") ? 44 : 0};
                ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
                        try {
                            // 16000 two-byte samples a second make 32 bytes per millisecond, so a
                            // read of 3200 bytes sleeps 100 ms, like a live microphone. If the
                            // sleep is interrupted, the read returns 0.
                            Thread.sleep(size / 32);
                        } catch (InterruptedException e) {
                            return 0;
                        }
                        // Once the file is used up, n is 0 and the whole buffer is zeroed. size is
                        // still returned, so the recorder keeps getting silence and never sees an
                        // end of data.
                        int n = Math.max(0, Math.min(size, pcm.length - at[0]));
                        System.arraycopy(pcm, at[0], audioData, offset, n);
                        Arrays.fill(audioData, offset + n, offset + size, (byte) 0);
                        at[0] += n;
                        return size;
                    }
                });
                break;
            }
            case "screenshot":
                screenshot(t.get(1));
                break;
            case "collector":
                // collector INT STRING [INT] passes its values to ClsCollector.collector; the last
                // value defaults to 200.
                ClsCollector.collector(Integer.parseInt(t.get(1)), t.get(2), t.size() > 3 ? Integer.parseInt(t.get(3)) : 200);
                break;
            default:
                // An unknown command throws out of run, which ends the script and fails the test.
                throw new IllegalArgumentException("unknown script line: " + String.join(" ", t));
        }
    }

    /** The device's screen: draws each window where it shows, the top one (e.g. a dialog) last, to a PNG. */
    private void screenshot(String file) throws Exception {
        // The decor view's size sets the bitmap size. Each window is drawn in
        // WindowManagerGlobal's order, translated to its screen location. save and restore undo
        // the translation before the next window.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    // Runs all main-looper tasks that are due at the current clock, without moving the clock
    // forward.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a call on the Unity thread while the main looper keeps running what it is posted. */
    private <T> T onUnityThread(Callable<T> call) throws Exception {
        Future<T> future = unityThread.submit(call);
        while (!future.isDone()) {
            idle();
            Thread.sleep(2);
        }
        try {
            return future.get();
        } catch (java.util.concurrent.ExecutionException e) {
            // Reflection wraps the callee's exception in InvocationTargetException, so it is
            // unwrapped to print the real cause. The failure is printed after !! and null is
            // returned, so a failing call never stops the script.
            Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
            System.out.println("!! " + cause);
            return null;
        }
    }

    private Object call(Class<?> cls, Object target, String name, List<String> args) throws Exception {
        return call(cls, target, name, args, new Method[1]);
    }

    /** Unity's Call/CallStatic (name null: its constructor), matched by name and argument count. */
    private Object call(Class<?> cls, Object target, String name, List<String> args, Method[] found) throws Exception {
        List<Executable> candidates = new ArrayList<>();
        if (name == null) {
            candidates.addAll(Arrays.asList(cls.getDeclaredConstructors()));
        } else {
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && (target != null || Modifier.isStatic(m.getModifiers()))) {
                        candidates.add(m);
                    }
                }
            }
        }
        for (Executable e : candidates) {
            Object[] values;
            try {
                values = arguments(e, args);
            } catch (NoMatch noMatch) {
                continue;
            }
            e.setAccessible(true);
            if (e instanceof Constructor) {
                return ((Constructor<?>) e).newInstance(values);
            }
            found[0] = (Method) e;
            return ((Method) e).invoke(target, values);
        }
        throw new NoSuchMethodException(cls.getName() + "." + (name == null ? "<init>" : name) + " with " + args.size() + " arguments");
    }

    // A plain method needs exactly as many tokens as it has parameters. A varargs method needs at
    // least the fixed count and packs the rest into a new array of the component type. For
    // m(String, Object...) with tokens "a" 1 2.5, fixed is 1 and the array is Object[] {1, 2.5},
    // holding an Integer and a Double.
    private Object[] arguments(Executable e, List<String> args) throws NoMatch {
        Class<?>[] types = e.getParameterTypes();
        int fixed = e.isVarArgs() ? types.length - 1 : types.length;
        if (e.isVarArgs() ? args.size() < fixed : args.size() != fixed) {
            throw new NoMatch();
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < fixed; i++) {
            values[i] = convert(args.get(i), types[i]);
        }
        if (e.isVarArgs()) {
            Class<?> component = types[fixed].getComponentType();
            Object rest = Array.newInstance(component, args.size() - fixed);
            for (int i = fixed; i < args.size(); i++) {
                Array.set(rest, i - fixed, convert(args.get(i), component));
            }
            values[fixed] = rest;
        }
        return values;
    }

    private Object convert(String token, Class<?> type) throws NoMatch {
        Class<?> boxed = boxed(type);
        if (token.equals("null")) {
            if (type.isPrimitive()) {
                throw new NoMatch();
            }
            return null;
        }
        if (token.equals("proxy") && type.isInterface()) {
            return proxy(type);
        }
        Object value;
        if (token.startsWith("$")) {
            value = value(token);
        } else if (token.startsWith("\"") || token.startsWith("{") || token.startsWith("[")) {
            value = JSON.parse(token);
            if (value instanceof String && type == byte[].class) {
                return ((String) value).getBytes(StandardCharsets.UTF_8);
            }
            if (value instanceof JSONObject && type == org.json.JSONObject.class) {
                try {
                    return new org.json.JSONObject(token);
                } catch (org.json.JSONException e) {
                    throw new NoMatch();
                }
            }
            if (value instanceof JSONObject && type == HashMap.class) {
                return new HashMap<>((JSONObject) value);
            }
            if (value instanceof JSONArray && (type.isArray() || type == ArrayList.class)) {
                return ((JSONArray) value).toJavaObject(type);
            }
        } else if (token.equals("true") || token.equals("false")) {
            value = Boolean.valueOf(token);
        } else if (token.matches("-?\\d+")) {
            // A whole number takes the parameter's numeric type, falling back to Integer. 7 gives
            // Long 7 for a long, 7.0 for a double, and Integer 7 for int or Object. For a String
            // parameter the Integer fails the check below.
            value = number(new BigDecimal(token), boxed, Integer.class);
        } else if (token.matches("-?\\d*\\.\\d+")) {
            // A decimal such as 1.5 gives a Float for a float and a Double for a double or Object.
            // For an int parameter it stays a BigDecimal and fails the check below.
            value = number(new BigDecimal(token), boxed, Double.class);
        } else {
            // An unrecognized token, including proxy for a non-interface parameter, throws
            // IllegalArgumentException rather than NoMatch. The call then stops without trying
            // other overloads.
            throw new IllegalArgumentException("bad argument: " + token);
        }
        // The check is against the boxed type, so an Integer fits an int parameter. A $ variable
        // of the wrong class makes this overload not match.
        if (value != null && !boxed.isInstance(value)) {
            throw new NoMatch();
        }
        return value;
    }

    // longValue, shortValue and byteValue drop high bits rather than fail. In the fallback, a
    // scale-0 value goes through intValueExact, which throws ArithmeticException for a value such
    // as 3000000000. A value with a fraction stays a BigDecimal.
    private static Object number(BigDecimal n, Class<?> type, Class<?> otherwise) {
        if (type == Long.class) return n.longValue();
        if (type == Short.class) return n.shortValue();
        if (type == Byte.class) return n.byteValue();
        if (type == Float.class) return n.floatValue();
        if (type == Double.class || (type == Object.class && otherwise == Double.class)) return n.doubleValue();
        return n.scale() == 0 ? (Object) n.intValueExact() : n;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    /** Unity's AndroidJavaProxy: prints each call it gets. */
    private static Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return self == args[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return "proxy " + type.getSimpleName();
                }
            }
            System.out.println("proxy " + type.getSimpleName() + "." + method.getName() + "("
                    + (args == null ? "" : Arrays.deepToString(args).replaceAll("^\\[|\\]$", "")) + ")");
            Class<?> ret = method.getReturnType();
            if (ret == boolean.class) return false;
            if (ret.isPrimitive() && ret != void.class) return ret == char.class ? (Object) '\0' : number(BigDecimal.ZERO, boxed(ret), Integer.class);
            return null;
        });
    }

    private Object value(String token) {
        String name = token.substring(1);
        // Uses containsKey rather than a null check, so only an undefined name fails.
        if (!vars.containsKey(name)) {
            throw new IllegalArgumentException("unknown variable: " + token);
        }
        return vars.get(name);
    }

    /** Puts each key of a JSON object into the intent's extras, keeping the value's type. */
    private static Intent intent(Intent intent, String json) {
        for (Map.Entry<String, Object> e : JSON.parseObject(json).entrySet()) {
            Object v = e.getValue();
            if (v instanceof Integer) intent.putExtra(e.getKey(), (int) (Integer) v);
            else if (v instanceof Long) intent.putExtra(e.getKey(), (long) (Long) v);
            else if (v instanceof Boolean) intent.putExtra(e.getKey(), (boolean) (Boolean) v);
            else if (v instanceof BigDecimal) intent.putExtra(e.getKey(), ((BigDecimal) v).doubleValue());
            else intent.putExtra(e.getKey(), String.valueOf(v));
        }
        return intent;
    }

    /** Splits a line on spaces, keeping quoted strings and JSON brackets whole. */
    static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (line.charAt(i) == ' ' || line.charAt(i) == '\t') {
                i++;
                continue;
            }
            int start = i;
            int depth = 0;
            boolean quoted = false;
            for (; i < line.length(); i++) {
                char c = line.charAt(i);
                if (quoted) {
                    if (c == '\\') i++;
                    else if (c == '"') quoted = false;
                } else if (c == '"') {
                    quoted = true;
                } else if (c == '{' || c == '[') {
                    depth++;
                } else if (c == '}' || c == ']') {
                    depth--;
                } else if ((c == ' ' || c == '\t') && depth == 0) {
                    break;
                }
            }
            out.add(line.substring(start, i));
        }
        return out;
    }
}
