package com.renreria.bambooloop.geometry;

import android.graphics.PointF;

/**
 * Basic 2D Vertex: [x, y]
 */
public class Vertex2f extends PointF {
}
