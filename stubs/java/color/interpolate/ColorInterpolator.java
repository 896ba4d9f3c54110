/* Stand-in for a colour-interpolation helper: ARGB colours on a straight line between two colours,
 * split into a given number of steps. */
package color.interpolate;

public class ColorInterpolator {
    private final int startColor;
    private final int endColor;
    private final int steps;

    public ColorInterpolator(int startColor, int endColor, int steps) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.steps = steps;
    }

    /** Step 0 gives the start colour, step n the end colour; steps outside 0..n are clamped. */
    public int interpolate(int step) {
        float t = steps <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) step / steps));
        int color = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            int from = (startColor >>> shift) & 0xff;
            int to = (endColor >>> shift) & 0xff;
            color |= Math.round(from + (to - from) * t) << shift;
        }
        return color;
    }
}
