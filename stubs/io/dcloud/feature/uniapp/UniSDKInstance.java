// Stand-in for the DCloud uni-app runtime instance (not served by any registry): the object behind
// UniModule.mUniSDKInstance. It does the runtime's part for native modules: creates a module bound
// to a context (an activity), calls a @UniJSMethod by name with JSON arguments and the page's
// callback, delivers global events to the page's listeners and hands activity and permission
// results back to every module.
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UniSDKInstance {
    private final Context context;
    private final List<UniModule> modules = new ArrayList<>();
    private final Map<String, List<UniJSCallback>> globalListeners = new HashMap<>();

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public <T extends UniModule> T createModule(Class<T> moduleClass) {
        try {
            T module = moduleClass.getDeclaredConstructor().newInstance();
            module.mUniSDKInstance = this;
            modules.add(module);
            return module;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create module " + moduleClass.getName(), e);
        }
    }

    /**
     * Calls the module's @UniJSMethod named methodName. Arguments are taken in order from args and
     * converted to the parameter types; a UniJSCallback parameter receives callback. A uiThread
     * method called off the main thread is posted to it and answers null; otherwise the method's
     * return value is answered.
     */
    public Object callModuleMethod(final UniModule module, String methodName, JSONArray args, UniJSCallback callback) {
        final Method method = findMethod(module, methodName);
        Type[] types = method.getGenericParameterTypes();
        Class<?>[] classes = method.getParameterTypes();
        final Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (classes[i] == UniJSCallback.class) {
                values[i] = callback;
                continue;
            }
            Object raw = args != null && next < args.size() ? args.get(next) : null;
            next++;
            if (raw == null && classes[i].isPrimitive()) {
                raw = 0;
            }
            values[i] = TypeUtils.cast(raw, types[i], ParserConfig.getGlobalInstance());
        }
        if (method.getAnnotation(UniJSMethod.class).uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> invoke(method, module, values));
            return null;
        }
        return invoke(method, module, values);
    }

    private static Method findMethod(UniModule module, String methodName) {
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(UniJSMethod.class)) {
                return m;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + methodName + " in " + module.getClass().getName());
    }

    private static Object invoke(Method method, Object target, Object[] values) {
        try {
            return method.invoke(target, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page registers a listener for a global event (uni.$on / globalEvent.addEventListener). */
    public void addGlobalEventListener(String eventName, UniJSCallback listener) {
        List<UniJSCallback> list = globalListeners.get(eventName);
        if (list == null) {
            list = new ArrayList<>();
            globalListeners.put(eventName, list);
        }
        list.add(listener);
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        List<UniJSCallback> list = globalListeners.get(eventName);
        if (list != null) {
            for (UniJSCallback listener : list) {
                listener.invoke(params);
            }
        }
    }

    /** The host activity's onActivityResult goes to every module, as the runtime does. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (UniModule module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (UniModule module : modules) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
