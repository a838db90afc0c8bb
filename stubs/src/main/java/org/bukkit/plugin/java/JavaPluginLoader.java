// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Loads plugins from a jar (or, with a null jar, from the classpath's plugin.yml) and switches them on and off. */
public final class JavaPluginLoader {

    /**
     * Unlike Bukkit, where the plugin class loader hands these values to the new plugin, this
     * thread-local carries them from loadPlugin into JavaPlugin's constructor.
     */
    private static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();

    private final Server server;
    private final List<URLClassLoader> loaders = new ArrayList<>();

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /** Resources of a jar plugin come from its own jar only, as on the real server. */
    private static final class PluginClassLoader extends URLClassLoader {

        PluginClassLoader(URL jar, ClassLoader parent) {
            super(new URL[] {jar}, parent);
        }

        @Override
        public URL getResource(String name) {
            return findResource(name);
        }

        @Override
        public java.util.Enumeration<URL> getResources(String name) throws IOException {
            return findResources(name);
        }
    }

    public JavaPlugin loadPlugin(File jar, File pluginsFolder) throws InvalidPluginException {
        ClassLoader loader;
        if (jar != null) {
            if (!jar.isFile()) {
                throw new InvalidPluginException(new FileNotFoundException(jar.getPath() + " does not exist"));
            }
            try {
                PluginClassLoader own = new PluginClassLoader(jar.toURI().toURL(), getClass().getClassLoader());
                loaders.add(own);
                loader = own;
            } catch (IOException e) {
                throw new InvalidPluginException(e);
            }
        } else {
            loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = getClass().getClassLoader();
            }
        }
        URL yml = loader.getResource("plugin.yml");
        if (yml == null) {
            throw new InvalidPluginException(new FileNotFoundException("Jar does not contain plugin.yml"));
        }
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        } catch (IOException | InvalidDescriptionException e) {
            throw new InvalidPluginException(e);
        }
        Class<?> main;
        try {
            main = Class.forName(description.getMain(), true, loader);
        } catch (ClassNotFoundException e) {
            throw new InvalidPluginException("Cannot find main class `" + description.getMain() + "'", e);
        }
        if (!JavaPlugin.class.isAssignableFrom(main)) {
            throw new InvalidPluginException("main class `" + description.getMain() + "' does not extend JavaPlugin");
        }
        File file = jar;
        if (file == null) {
            try {
                file = new File(main.getProtectionDomain().getCodeSource().getLocation().toURI());
            } catch (Exception e) {
                file = null;
            }
        }
        PENDING.set(new Object[] {server, description, new File(pluginsFolder, description.getName()), file, loader});
        try {
            return (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new InvalidPluginException("Abnormal plugin type", e);
        } finally {
            PENDING.remove();
        }
    }

    static void initPending(JavaPlugin plugin) {
        Object[] p = PENDING.get();
        if (p != null) {
            PENDING.remove();
            plugin.init((Server) p[0], (PluginDescriptionFile) p[1], (File) p[2], (File) p[3], (ClassLoader) p[4]);
        }
    }

    /** Sets up a plugin object made outside this loader (the stand-ins of other plugins). */
    public <T extends JavaPlugin> T initialize(T plugin, PluginDescriptionFile description, File dataFolder) {
        plugin.init(server, description, dataFolder, null, plugin.getClass().getClassLoader());
        return plugin;
    }

    /**
     * Unlike Bukkit, which logs the step, fires a PluginEnableEvent and catches what onEnable
     * throws, this only calls setEnabled, so an exception from onEnable reaches the caller.
     */
    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    /**
     * Likewise fires no PluginDisableEvent and lets exceptions from onDisable through.
     */
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }

    /** Closes the class loaders of the jars loaded so far. */
    public void close() {
        for (URLClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
        loaders.clear();
    }
}
