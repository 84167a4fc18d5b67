// Stand-in for Minecraft's SystemToast: a titled message toast, replaced in place when its id is shown again.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class SystemToast implements Toast {
    public static class SystemToastId {
        /** Toasts here stay until replaced, so the display time is not kept. */
        public SystemToastId(long displayTime) {
        }
    }

    private final SystemToastId id;
    private Component title;
    private @Nullable Component message;

    public SystemToast(SystemToastId id, Component title, @Nullable Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public @Nullable Component getMessage() { return message; }

    public static void addOrUpdate(ToastManager manager, SystemToastId id, Component title, @Nullable Component message) {
        for (Toast toast : manager.toasts()) {
            if (toast instanceof SystemToast system && system.id == id) {
                system.title = title;
                system.message = message;
                return;
            }
        }
        manager.addToast(new SystemToast(id, title, message));
    }

    @Override
    public String toString() {
        return title.getString() + (message == null ? "" : ": " + message.getString());
    }
}
