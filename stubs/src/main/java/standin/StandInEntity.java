// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * The state every entity has (position, age, killer...). Mobs and items are proxies of their entity type's
 * interface backed by this class; what is specific to a kind (tamed, colour, item stack, TNT source) is a
 * property that its setX stores and its getX/isX reads back.
 */
public class StandInEntity {

    private final UUID uuid;
    private final EntityType type;
    private volatile Location location;
    private final boolean fromSpawner;
    private final Map<String, Object> properties = new ConcurrentHashMap<>();
    private final StandInDataContainer data = new StandInDataContainer();
    private Entity self;
    private volatile boolean dead;
    private Player killer;
    private boolean gliding;
    private int age;
    private EntityScheduler scheduler;

    protected StandInEntity(UUID uuid, EntityType type, Location location, boolean fromSpawner) {
        this.uuid = uuid;
        this.type = type;
        this.location = location.clone();
        this.fromSpawner = fromSpawner;
    }

    /** A new entity of that type: a proxy of the type's interface. */
    static Entity spawn(EntityType type, Location location, boolean fromSpawner) {
        StandInEntity base = new StandInEntity(UUID.randomUUID(), type, location, fromSpawner);
        if (type == EntityType.SHEEP) {
            base.properties.put("Color", DyeColor.WHITE);
        }
        base.self = (Entity) Proxy.newProxyInstance(Entity.class.getClassLoader(),
                new Class<?>[] {type.getEntityClass()}, base::invoke);
        return base.self;
    }

    private Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        switch (name) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return uuid.hashCode();
            case "toString":
                return type + "[" + uuid + "]";
            default:
                break;
        }
        try {
            return StandInEntity.class.getMethod(name, method.getParameterTypes()).invoke(this, args);
        } catch (NoSuchMethodException e) {
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Any other setter stores its argument under the name after "set", and any getter reads it
        // back or gives null or zero, so getHealth gives 0 until it is set, unlike Paper, whose
        // entities start with real values.
        if (name.startsWith("set") && args != null && args.length == 1) {
            if (args[0] == null) {
                properties.remove(name.substring(3));
            } else {
                properties.put(name.substring(3), args[0]);
            }
            return null;
        }
        Object value = properties.get(name.substring(name.startsWith("is") ? 2 : Math.min(3, name.length())));
        // Unset: null, or the zero of a primitive return type.
        return value != null ? value : MethodHandles.zero(method.getReturnType()).invoke();
    }

    /** This entity as the API sees it. */
    protected void setSelf(Entity self) {
        this.self = self;
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        // ZOMBIE_VILLAGER gives "Zombie villager"; a custom name set through setCustomName is
        // never returned here, unlike Paper, where getName prefers it.
        String n = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    public void sendMessage(String message) {
        // Mobs read nothing.
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    protected void setLocation(Location location) {
        this.location = location.clone();
    }

    public boolean teleport(Location to) {
        setLocation(to);
        return true;
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        // Depends only on remove(); in Paper an entity that is not in a loaded chunk is not valid
        // either.
        return !dead;
    }

    public void remove() {
        dead = true;
        if (getWorld() instanceof StandInWorld world) {
            world.removeEntity(self);
        }
    }

    public boolean fromMobSpawner() {
        return fromSpawner;
    }

    public synchronized EntityScheduler getScheduler() {
        if (scheduler == null) {
            scheduler = new StandInEntityScheduler(self);
        }
        return scheduler;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public boolean isGliding() {
        return gliding;
    }

    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    public boolean isAdult() {
        return age >= 0;
    }

    public void setBaby() {
        age = isAdult() ? -24000 : age;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
