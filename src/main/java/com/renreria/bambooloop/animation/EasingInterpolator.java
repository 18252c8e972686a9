package com.renreria.bambooloop.animation;

import android.view.animation.Interpolator;

/**
 * Interpolator that implements different curve interpolation such Quadratic Bezier curve,
 * Cubic bezier curve, Sinus, Sigmoid etc.
 */
public final class EasingInterpolator implements Interpolator {

    /**
     * Consulted only by the SIN, QUADRATIC, CUBIC, CIRCULAR and EXPONENTIAL curves; LINEAR and
     * SIGMOID ignore it.
     */
    private EaseMode mode;
    private CurveType curve;


    /**
     * Must not get a null timeCurve: switching on a null enum in getInterpolation throws
     * NullPointerException.
     */
    public EasingInterpolator(EaseMode mode, CurveType timeCurve) {
        this.mode = mode;
        this.curve = timeCurve;
    }

    /**
     * Sets CurveType that defines interpolation curve to be used
     *
     * @param timeCurve to be used to interpolate between values, see {@link CurveType}
     */
    public final void setCurve(CurveType timeCurve) {
        this.curve = timeCurve;
    }

    /**
     * Expects input in 0 to 1; outside it CIRCULAR returns NaN, since the square root gets a
     * negative argument.
     */
    @Override
    public final float getInterpolation(float input) {
        switch (curve) {
            case LINEAR:
                return input;
            case SIN: {
                // convert the normalized point in time to a spot on the sine curve
                switch (mode) {
                    case IN:
                        // For input 0.5 this gives about 0.293, OUT gives about 0.707 and INOUT
                        // exactly 0.5.
                        return (float) -Math.cos(input * Math.PI / 2) + 1;
                    case OUT:
                        return (float) Math.sin(input * Math.PI / 2);
                    case INOUT:
                        return -0.5f * ((float) Math.cos(Math.PI * input) - 1);
                }
                break;
            }
            // Maps 0 to 0 and 1 to 1 exactly; 0.75 becomes 0.5, then about 0.689, then about
            // 0.845.
            case SIGMOID: {
                // Sigmoid without logarithm
                float a = 0.82f;
                // need to normalize the value before we multiply it
                input = (input - 0.5f) / 0.5f;
                // The code gives us values in the range -1 - 1
                input = (1 + a) * input / (Math.abs(input) + a);
                // We need to renormalize the value as we assume the range is 0 to 1
                return 0.5f + input * 0.5f;
            }
            case QUADRATIC:
                switch (mode) {
                    case IN:
                        return input * input;
                    case OUT:
                        return -input * (input - 2);
                    default:
                        // Two mirrored halves meeting at 0.5: input 0.25 gives 0.125, input 0.75
                        // gives 0.875.
                        float p = input * 2;
                        if (p < 1) {
                            return 0.5f * p * p;
                        }
                        p--;
                        return -0.5f * ((p * (p - 2)) - 1);
                }
            case CUBIC:
                switch (mode) {
                    case IN:
                        return input * input * input;
                    case OUT:
                        float p = input - 1;
                        return (p * p * p + 1);
                    default:
                        float q = 2 * input;
                        if (q < 1) {
                            return 0.5f * (q * q * q);
                        }

                        q -= 2;
                        return 0.5f * ((q * q * q) + 2);
                }
            case CIRCULAR:
                switch (mode) {
                    case IN:
                        return -((float) Math.sqrt(1 - input * input) - 1);
                    case OUT:
                        float p = input - 1;
                        return (float) Math.sqrt(1 - p * p);
                    default:
                        float q = 2 * input;
                        if (q < 1) {
                            return -0.5f * ((float) Math.sqrt(1 - q * q) - 1);
                        }
                        q -= 2;
                        return 0.5f * ((float) Math.sqrt(1 - q * q) + 1);
                }
            case EXPONENTIAL:
                switch (mode) {
                    case IN:
                        // Never reaches exactly 0: input 0 gives 2^-10, about 0.001. OUT likewise
                        // stops near 0.999 at input 1.
                        return (float) Math.pow(2, (10 * (input - 1)));
                    case OUT:
                        return -(float) Math.pow(2, (-10 * (input)))
                                + 1;
                    default:
                        float p = 2 * input;
                        if (p < 1) {
                            return 0.5f * (float) Math.pow(2, 10 * (p - 1));
                        }
                        p--;
                        return 0.5f * (float) (-Math.pow(2, (-10 * p)) + 2);
                }
        }

        // Reached only when the SIN mode switch matches no case.
        return 0;
    }
}
