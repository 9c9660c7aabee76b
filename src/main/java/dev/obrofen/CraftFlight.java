/*
 * Moves a small object inside a w-by-h area, fleeing a nearby pointer and bouncing off the edges.
 * pointer sets the area size and pointer position and has to be called before step moves sensibly.
 * Each step advances the object one frame and keeps a trail of up to 12 recent positions, which
 * hit also counts as hits.
 */
package dev.obrofen;

import java.util.ArrayDeque;

public final class CraftFlight {
    public static final int DURATION = 120;

    public static final class Motion {
        /**
         * These defaults stand for a 176 by 166 area until pointer gives the real size; the
         * pointer starts far away so a step before any pointer call does not flee.
         */
        public double x = 124, y = 35, vx, vy;
        private double mouseX = -1000, mouseY = -1000;
        private int width = 176, height = 166;
        private boolean initialized;
        private final ArrayDeque<double[]> history = new ArrayDeque<>();

        public Motion(int seed) {
            // The low 8 bits of seed choose one of 256 directions; seed 64 gives angle π/2 and a
            // start velocity of (0, 1.2).
            double angle = (seed & 255) * Math.PI / 128;
            vx = Math.cos(angle) * 1.2;
            vy = Math.sin(angle) * 1.2;
        }

        public void pointer(int w, int h, double mx, double my) {
            // The first call places the object right of and above the centre, so w=320, h=240
            // gives (196, 72); a later size change scales the position proportionally. Both cases
            // clear the trail because old positions would no longer line up.
            if (!initialized) {
                x = w * 0.5 + 36;
                y = h * 0.5 - 48;
                initialized = true;
                history.clear();
            } else if (w != width || h != height) {
                x = x * w / width;
                y = y * h / height;
                history.clear();
            }
            width = w;
            height = h;
            mouseX = mx;
            mouseY = my;
            clamp();
        }

        public void step() {
            // Flee from a nearby pointer, otherwise slow down
            double dx = x + 8 - mouseX;
            double dy = y + 8 - mouseY;
            double d = Math.sqrt(dx * dx + dy * dy);
            // Within 110 of the point (x+8, y+8) the push is 2.4*(1-d/130), about 0.37 at d=110
            // and nearly 2.4 at d=0; a pointer almost on that point gets a fixed direction so
            // nothing divides by zero.
            if (d < 110) {
                if (d < .1) {
                    dx = 1;
                    dy = .4;
                    d = Math.sqrt(dx * dx + dy * dy);
                }
                double push = 2.4 * (1 - d / 130);
                vx += dx / d * push;
                vy += dy / d * push;
            } else {
                vx *= .95;
                vy *= .95;
            }
            double speed = Math.sqrt(vx * vx + vy * vy);
            // Speed is capped at 4.5 without changing direction.
            if (speed > 4.5) {
                vx *= 4.5 / speed;
                vy *= 4.5 / speed;
            }
            x += vx;
            y += vy;
            clamp();
            history.addLast(new double[]{x, y});
            // Only the 12 newest positions are kept for hit.
            while (history.size() > 12) {
                history.removeFirst();
            }
        }

        // Keep inside the screen, bouncing off the edges
        private void clamp() {
            if (x < 4) {
                x = 4;
                vx = Math.abs(vx) * .8;
            }
            if (y < 4) {
                y = 4;
                vy = Math.abs(vy) * .8;
            }
            // Each bounce keeps 80% of the speed; the right and bottom limits keep a margin of 20
            // from the edge.
            if (x > width - 20) {
                x = width - 20;
                vx = -Math.abs(vx) * .8;
            }
            if (y > height - 20) {
                y = height - 20;
                vy = -Math.abs(vy) * .8;
            }
        }

        // Recent trail positions count as hits too
        public boolean hit(double mx, double my) {
            // Non-finite coordinates never count as a hit.
            if (!Double.isFinite(mx) || !Double.isFinite(my)) return false;
            if (near(x, y, mx, my)) return true;
            for (double[] p : history) {
                if (near(p[0], p[1], mx, my)) return true;
            }
            return false;
        }

        private static boolean near(double x, double y, double mx, double my) {
            // The hit box runs from 3 before to 19 after the stored corner on each axis, 22 wide.
            return mx >= x - 3 && mx <= x + 19 && my >= y - 3 && my <= y + 19;
        }
    }
}
