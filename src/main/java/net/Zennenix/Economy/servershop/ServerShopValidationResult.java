/*
 * Collects server shop validation problems, each with a translation key and arguments for
 * player-facing text plus a separate server-log message, and renders them for either use.
 */
package net.Zennenix.Economy.servershop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Collected validation problems for the server shop. */
public final class ServerShopValidationResult {
    private final List<Entry> errors = new ArrayList<>();

    public void addError(String translationKey, String logMessage, Object... args) {
        // Entries with a null or blank key or log message are dropped silently, so they never make
        // isValid return false.
        if (translationKey == null || translationKey.isBlank()
                || logMessage == null || logMessage.isBlank()) {
            return;
        }

        errors.add(new Entry(translationKey, logMessage, args));
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    public List<Entry> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    public String toLogString() {
        // Only the log messages are joined with newlines; the arguments are not applied here.
        return errors.stream().map(Entry::logMessage).collect(Collectors.joining("\n"));
    }

    /**
     * Each key is translated with its own arguments, and the entries are separated by literal
     * newline components; the result is empty when the check is valid.
     */
    public Component toComponent() {
        MutableComponent component = Component.empty();

        for (int index = 0; index < errors.size(); index++) {
            if (index > 0) {
                component.append(Component.literal("\n"));
            }

            Entry entry = errors.get(index);
            component.append(Component.translatable(entry.translationKey(), entry.args()));
        }

        return component;
    }

    public record Entry(String translationKey, String logMessage, Object[] args) {
    }
}
