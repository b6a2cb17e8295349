// Replacement for the colour source of the letter-tile library that MessageAdapter and
// MessageActivity use, which is not served here: a.b is the shared instance and a() picks a
// colour at random from a fixed palette of distinct colours that white letters read well on.
package com.a.a.a;

import java.util.Random;

public class a {
    public static final a b = new a(new int[]{
            0xFFE53935, 0xFF8E24AA, 0xFF3949AB, 0xFF0277BD, 0xFF00796B,
            0xFF388E3C, 0xFFD84315, 0xFF6D4C41, 0xFF546E7A});

    private final int[] colors;
    private final Random random = new Random();

    private a(int[] colors) {
        this.colors = colors;
    }

    public int a() {
        return colors[random.nextInt(colors.length)];
    }
}
