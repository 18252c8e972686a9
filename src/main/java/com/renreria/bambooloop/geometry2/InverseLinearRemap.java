package com.renreria.bambooloop.geometry2;

final class InverseLinearRemap extends DecoratedInterpolator
{
    private float scale;
    private float offset;
    //--------------------------------------------------------------------------
    public InverseLinearRemap(FloatInterpolator decorated, float inputStart, float inputEnd, float outputStart, float outputEnd)
    {
        super(decorated);
        // The line through (inputStart, outputStart) and (inputEnd, outputEnd): for 100..300 onto
        // 0..1, scale is 0.005 and offset -0.5. Equal inputs make this float division infinite or
        // NaN rather than throwing.
        this.scale = (outputStart - outputEnd) / (inputStart - inputEnd);
        this.offset = outputStart - this.scale * inputStart;
    }
    //--------------------------------------------------------------------------
    @Override
    public final float interpolate(float progress)
    {
        // Unlike LinearRemap, the wrapped interpolator runs first and its output is remapped; with
        // the numbers above, 200 becomes 0.5.
        progress = this.decorated.interpolate(progress);
        return scale * progress + offset;
    }
}
