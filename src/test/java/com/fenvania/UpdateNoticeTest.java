package com.fenvania;

import com.fenvania.libs.updaterapi.UpdateVersion;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Consumer;

import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class UpdateNoticeTest extends ServerTest {

    /** Stands for the server's operator list: Admin is an operator from the moment of joining. */
    @Override
    protected void prepare(File dataFolder) {
        server.getPluginManager().registerEvent(PlayerJoinEvent.class, new Listener() { }, EventPriority.LOWEST,
                (listener, event) -> ((PlayerJoinEvent) event).getPlayer()
                        .setOp(((PlayerJoinEvent) event).getPlayer().getName().equals("Admin")),
                server.addStandInPlugin("Ops"), false);
    }

    @Test
    @SuppressWarnings("unchecked")
    void adminJoiningAfterFoundUpdateIsTold() throws Exception {
        // The callback the checker gave its notifier, as a check that found 9.0.0 calls it.
        Object notifier = field(plugin.getUpdateChecker(), "notifier");
        ((Consumer<UpdateVersion>) field(notifier, "onUpdate"))
                .accept(new UpdateVersion("9.0.0", "FenvaNia.jar", "http://127.0.0.1:1/FenvaNia.jar", 1, "test"));

        String notice = String.join("\n", server.join("Admin").messages());
        assertTrue(notice.contains("FenvaNia 9.0.0 is available (running 1.0.0)"), notice);
        assertTrue(server.join("Alex").messages().stream().noneMatch(m -> m.contains("9.0.0")));
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
