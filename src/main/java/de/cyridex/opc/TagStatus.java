/*
 * Severity levels, each with a portal mapping code and a separate weight. Every comparison here,
 * including worst and comparator, uses only the weight. As a result NOTIFY (weight 10) ranks
 * between OK and WARN, even though its mapping code is 3.
 */
package de.cyridex.opc;

import java.util.Comparator;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public enum TagStatus {
    UNDEF(-1, -1),
    OK(0, 0),
    NOTIFY(3, 10),
    WARN(1, 20),
    ALARM(2, 30);

    @Getter
    private final int portalMapping;
    private final int weight;

    public boolean isWorseThan(TagStatus state) {
        return weight > state.weight;
    }

    public boolean isEqualOrWorseThan(TagStatus state) {
        return weight >= state.weight;
    }

    public static TagStatus worst(TagStatus... states) {
        // Returns the heaviest state, e.g. worst(OK, ALARM, WARN) is ALARM. With no arguments it
        // throws.
        return Stream.of(states)
                .max(comparator())
                .orElseThrow(() -> new IllegalArgumentException("No tags provided"));
    }

    public static Comparator<? super TagStatus> comparator() {
        return Comparator.comparingInt(s -> s.weight);
    }
}
