// Stand-in for Minecraft's TickTask (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.server;

/** A task queued on the server, tagged with the tick it was made on. */
public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override public void run() { runnable.run(); }
}
