package com.selvevel.dogshitskillsofdoomanddespair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the mod through the launcher, in process, as `launcher.Launcher` does from the command line. */
class LaunchTest {
    private static final List<String> SKILLS = List.of("liminality", "terminus", "nihil", "kiritsugu",
            "assassin_emiya", "genesis", "principal", "vanta", "king_of_no_killing", "demon_king_of_salvation",
            "oldest_dream");

    @Test
    void modLoadsInTheLauncher(@TempDir Path gameDir) throws Exception {
        try (Launcher.Session session = Launcher.start(gameDir)) {
            ClassLoader loader = session.classLoader();
            // The game, the stand-ins and the mod are the launcher's child-first classes, mixins applied.
            assertEquals(loader, loader.loadClass(TensuraNoBuenoSkills.class.getName()).getClassLoader());
            assertTrue(loader.loadClass("com.selvevel.dogshitskillsofdoomanddespair.mixin.MouseHandlerAccessor")
                    .isAssignableFrom(loader.loadClass("net.minecraft.client.MouseHandler")));

            Set<String> skills = new TreeSet<>();
            for (Object skill : (Iterable<?>) callStatic(loader, "io.github.manasmods.manascore.skill.api.SkillAPI",
                    "getSkillRegistry")) {
                skills.add(String.valueOf(call(skill, "getRegistryName")));
            }
            for (String id : SKILLS) {
                assertTrue(skills.contains("tensuranobuenoskills:" + id), "skill " + id + " in " + skills);
            }

            Set<String> payloads = new TreeSet<>();
            for (Object payload : (List<?>) callStatic(loader,
                    "net.neoforged.neoforge.network.registration.NetworkRegistry", "all")) {
                payloads.add(String.valueOf(call(call(payload, "type"), "id")));
            }
            assertTrue(payloads.containsAll(Set.of("tensuranobuenoskills:hud", "tensuranobuenoskills:vfx")),
                    "payloads " + payloads);

            Object dispatcher = call(call(call(session.game(), "server"), "getCommands"), "getDispatcher");
            assertNotNull(call(call(dispatcher, "getRoot"), "getChild", "tensuranobueno"));

            assertTrue(session.run("tick 20").contains("ticked 20"));
            assertEquals(List.of("unknown command"), session.run("dance wildly"));
            assertTrue(session.run("quit").contains("stopped"));
            assertTrue(session.isClosed());
        }
    }

    private static Object callStatic(ClassLoader loader, String className, String method) throws Exception {
        return loader.loadClass(className).getMethod(method).invoke(null);
    }

    /** Calls a public method by name on an object of the launcher's loaded classes. */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length
                        && java.lang.reflect.Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
                    return method.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(target.getClass() + "." + name);
    }
}
