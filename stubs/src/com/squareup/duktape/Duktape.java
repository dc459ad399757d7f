// Stand-in for Duktape (com.squareup.duktape): the served library carries only Android's native
// libraries, which do not load here, so this one hands scripts on to Rhino (org.mozilla:rhino).
package com.squareup.duktape;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class Duktape {

    private ScriptableObject scope;

    private Duktape() {
        Context cx = enter();
        try {
            scope = cx.initSafeStandardObjects();
        } finally {
            Context.exit();
        }
    }

    public static Duktape create() {
        return new Duktape();
    }

    /** A Context for the calling thread, interpreted (no class generation). */
    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    public Object evaluate(String script) {
        Context cx = enter();
        try {
            Object result = cx.evaluateString(scope, script, "?", 1, null);
            return result instanceof Undefined ? null : result;
        } finally {
            Context.exit();
        }
    }

    /**
     * The global object `name` as a T whose methods call the object's functions of the same name;
     * results come back as Strings (null for null/undefined). Null when there is no such object.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String name, Class<T> type) {
        Object value = ScriptableObject.getProperty(scope, name);
        if (!(value instanceof Scriptable)) {
            return null;
        }
        final Scriptable object = (Scriptable) value;
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                Context cx = enter();
                try {
                    Object result = ScriptableObject.callMethod(cx, object, method.getName(),
                            args == null ? new Object[0] : args);
                    return result == null || result instanceof Undefined ? null : Context.toString(result);
                } finally {
                    Context.exit();
                }
            }
        });
    }

    public void close() {
        scope = null;
    }
}
