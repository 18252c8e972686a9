package com.renreria.bambooloop.geometry2;

import com.renreria.bambooloop.callbacks.Decorator;

/**
 * Base for interpolators that wrap another FloatInterpolator, holding it in a package-visible
 * field that subclasses call directly and exposing it through getDecorated.
 */
abstract class DecoratedInterpolator implements Decorator, FloatInterpolator
{
    FloatInterpolator decorated;
    //--------------------------------------------------------------------------
    @Override
    public Object getDecorated()
    {
        return decorated;
    }
    //--------------------------------------------------------------------------
    public DecoratedInterpolator(FloatInterpolator decorated)
    {
        this.decorated = decorated;
    }
}
