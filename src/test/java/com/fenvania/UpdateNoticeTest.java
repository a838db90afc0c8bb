/*
 * Checks that once the update checker has found a newer release, an op who joins is told and a
 * non-op is not. Reflection reaches the checker's private notifier and its onUpdate callback,
 * which is called with a 9.0.0 version.
 */
package com.fenvania;

import com.fenvania.libs.updaterapi.UpdateVersion;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class UpdateNoticeTest extends ServerTest {

    @Test
    @SuppressWarnings("unchecked")
    void adminJoiningAfterFoundUpdateIsTold() throws Exception {
        // The callback the checker gave its notifier, as a check that found 9.0.0 calls it.
        Object notifier = field(plugin.getUpdateChecker(), "notifier");
        ((Consumer<UpdateVersion>) field(notifier, "onUpdate"))
                .accept(new UpdateVersion("9.0.0", "FenvaNia.jar", "http://127.0.0.1:1/FenvaNia.jar", 1, "test"));

        server.op("Admin");
        String notice = String.join("\n", server.join("Admin").messages());
        assertTrue(notice.contains("FenvaNia 9.0.0 is available (running 1.0.0)"), notice);
        assertTrue(server.join("Alex").messages().stream().noneMatch(m -> m.contains("9.0.0")));
    }

    /**
     * Looks only at fields declared on the object's own class, so an inherited field would throw
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
