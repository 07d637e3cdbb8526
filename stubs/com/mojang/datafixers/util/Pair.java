// Stand-in for the host library DataFixerUpper (not served): its Pair, as a plain two-value record.
package com.mojang.datafixers.util;

public record Pair<F, S>(F getFirst, S getSecond) {

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }
}
