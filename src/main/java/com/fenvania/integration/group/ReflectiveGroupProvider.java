package com.fenvania.integration.group;

import com.fenvania.api.group.GroupProvider;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/**
 * Base of the group providers that reach their plugin by reflection (no compile dependency). The
 * provider binds once, lazily, when its plugin is enabled; any reflection failure disables it.
 */
public abstract class ReflectiveGroupProvider implements GroupProvider {

    protected final Plugin plugin;
    private final String pluginName;
    /**
     * Keyed by target class, method name and argument classes, so each overload and each
     * implementation class is resolved once.
     */
    private final Map<String, Method> methods = new ConcurrentHashMap<>();
    /**
     * Volatile because call reads these flags without holding the lock that isAvailable uses.
     */
    private volatile boolean bound;
    private volatile boolean disabled;

    protected ReflectiveGroupProvider(Plugin plugin, String pluginName) {
        this.plugin = plugin;
        this.pluginName = pluginName;
    }

    /** Looks up the plugin's API objects; called once, when the plugin is first available. */
    protected abstract void bind() throws ReflectiveOperationException;

    @Override
    public synchronized boolean isAvailable() {
        // Looked up on every call, because the plugin can be disabled after binding; a disabled
        // plugin answers false but stays bound.
        Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName);
        if (disabled || target == null || !target.isEnabled()) {
            return false;
        }
        if (!bound) {
            // If bind throws, bound stays false, but disable makes that permanent, so bind is
            // never retried.
            try {
                bind();
                bound = true;
            } catch (ReflectiveOperationException | LinkageError e) {
                disable(e);
                return false;
            }
        }
        return true;
    }

    /**
     * Calls the public method with this name whose parameters accept the arguments (matched by
     * instance, so a Player implementation fits a Player parameter, and overloads are told apart).
     */
    protected Object call(Object target, String methodName, Object... args) throws ReflectiveOperationException {
        if (disabled || target == null) {
            throw new ReflectiveOperationException(pluginName + " is not bound");
        }
        // e.g. "Impl#getGroup,java.lang.String"; a null argument adds "null", so it gets its own
        // entry.
        StringBuilder key = new StringBuilder(target.getClass().getName()).append('#').append(methodName);
        for (Object arg : args) {
            key.append(',').append(arg == null ? "null" : arg.getClass().getName());
        }
        Method method = methods.get(key.toString());
        if (method == null) {
            method = find(target.getClass(), methodName, args);
            // Two threads may both resolve the same key; the later put stores an equivalent
            // method.
            methods.put(key.toString(), method);
        }
        return method.invoke(target, args);
    }

    private static Method find(Class<?> type, String name, Object[] args) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && accepts(method.getParameterTypes(), args)) {
                // Implementation classes are often not public; a public method of theirs still
                // needs access granted to be invoked.
                method.trySetAccessible();
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.length + " argument(s)");
    }

    private static boolean accepts(Class<?>[] params, Object[] args) {
        for (int i = 0; i < params.length; i++) {
            // A primitive parameter is checked against its wrapper, because an int argument
            // arrives boxed as an Integer.
            Class<?> param = params[i].isPrimitive() ? MethodType.methodType(params[i]).wrap().returnType() : params[i];
            // A null argument fits any reference parameter but no primitive one.
            if (args[i] == null ? params[i].isPrimitive() : !param.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** Turns the provider off for good and logs why, once. */
    protected void disable(Throwable e) {
        if (!disabled) {
            disabled = true;
            plugin.getLogger().log(Level.WARNING, pluginName + " groups are disabled: its API could not be used", e);
        }
    }
}
