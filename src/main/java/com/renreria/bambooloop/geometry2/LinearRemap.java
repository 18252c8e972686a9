package com.renreria.bambooloop.geometry2;

final class LinearRemap extends DecoratedInterpolator
{
    private float scale;
    private float offset;

    public LinearRemap(FloatInterpolator decorated, float inputStart, float inputEnd, float outputStart, float outputEnd)
    {
        super(decorated);
        // Maps inputStart to outputStart and inputEnd to outputEnd; for 0..1 onto 100..300, scale
        // is 200 and offset 100.
        this.scale = (outputStart - outputEnd) / (inputStart - inputEnd);
        this.offset = outputStart - this.scale * inputStart;
    }
    //--------------------------------------------------------------------------
    @Override
    public final float interpolate(float progress)
    {
        // The remap happens before the wrapped interpolator, so with those numbers progress 0.5
        // reaches it as 200.
        progress = scale * progress + offset;
        return decorated.interpolate(progress);
    }
}
