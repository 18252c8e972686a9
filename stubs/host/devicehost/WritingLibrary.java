/*
 * Stands in for the native writing library libvw, which writing.core.VectorWritingNative loads and
 * which cannot be had: a Robolectric shadow of VectorWritingNative implementing its native methods
 * with the meaning their callers give them. It renders nothing on screen, but it keeps what the
 * user wrote: strokes per brush (colour, pen, marker, eraser), the undo/redo history (wrapping at
 * maxPoints), zoom, style, and the photo that the GLES20 stand-in hands over from glTexImage2D.
 * It saves and loads the strokes in its own text format ("vw 1", stroke count, then one line per
 * stroke: tool, colour, point count, x y pairs in card units 0..1) and draws background, photo
 * and strokes into the bitmap getBitmap is handed. It is called from the UI, GL and worker
 * threads, so every method is synchronized.
 */
package devicehost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.renreria.bambooloop.writing.core.VectorWritingNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(VectorWritingNative.class)
public class WritingLibrary {

    private static final int ERASER = 2;
    private static final float[] WIDTH = {0.008f, 0.03f, 0.06f}; // pen, marker, eraser; of card width
    private static final AtomicInteger textures = new AtomicInteger(1000);
    private static final Map<Integer, WeakReference<WritingLibrary>> photoTextures = new HashMap<>();

    private static final class Stroke {
        final int tool, color;
        final List<float[]> points = new ArrayList<>();
        Stroke(int tool, int color) { this.tool = tool; this.color = color; }
    }

    private float viewW = 1, viewH = 1;
    private int textureW, textureH, maxPoints = 21;
    private final RectF viewport = new RectF();
    private float cardW, cardH; // the whole card in viewport units: the largest viewport given (zoom reset)
    private int tool, color = Color.BLACK;
    private Stroke current;
    private final List<List<Stroke>> history = new ArrayList<>();
    private int position, firstIndex;
    private float[] strokeMatrix;
    private Bitmap background, photo;
    private boolean photoShown;
    private final RectF photoRect = new RectF(0, 0, 1, 1);
    private int photoTexture;

    {
        reset(new ArrayList<Stroke>());
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no libvw to load
    }

    @Implementation
    protected synchronized void init(float x, float y, float width, float height, float textureWidth, float textureHeight, float factor, int maxPoints) {
        viewW = Math.max(1, width);
        viewH = Math.max(1, height);
        textureW = (int) textureWidth;
        textureH = (int) textureHeight;
        this.maxPoints = maxPoints;
        viewport.set(0, 0, viewW, viewH);
        cardW = cardH = 0;
        loadEmpty();
    }

    /** r, g, b in 0..1 and the tool: 0 pen, 1 marker, 2 eraser. */
    @Implementation
    protected synchronized void setBrush(float r, float g, float b, int tool) {
        this.tool = tool;
        color = Color.rgb(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }

    /** View pixels to card units 0..1 through the viewport; unzoomed, the view shows the whole card. */
    private float[] toCard(float x, float y) {
        if (cardW == 0) {
            return new float[] {x / viewW, y / viewH};
        }
        return new float[] {(viewport.left + x * viewport.width() / viewW) / cardW,
                (viewport.top + y * viewport.height() / viewH) / cardH};
    }

    /** The eraser circle's radius in view pixels. */
    private float radius() {
        return WIDTH[tool] * viewW * (cardW == 0 ? 1 : cardW / viewport.width()) / 2;
    }

    @Implementation
    protected synchronized float strokeBegin(float x, float y, float speed) {
        current = new Stroke(tool, color);
        current.points.add(toCard(x, y));
        return radius();
    }

    @Implementation
    protected synchronized float strokeMove(float x, float y, float speed) {
        if (current != null) {
            current.points.add(toCard(x, y));
        }
        return radius();
    }

    @Implementation
    protected synchronized float strokeEnd(float x, float y, float speed) {
        if (current != null) {
            current.points.add(toCard(x, y));
            List<Stroke> state = new ArrayList<>(strokes());
            state.add(current);
            current = null;
            push(state);
        }
        return radius();
    }

    @Implementation
    protected synchronized void abortStroke() {
        current = null;
    }

    private List<Stroke> strokes() {
        return history.get(position);
    }

    /** A new history step; the redo tail is dropped and the oldest step once maxPoints are kept. */
    private void push(List<Stroke> state) {
        history.subList(position + 1, history.size()).clear();
        history.add(state);
        if (history.size() > maxPoints) {
            history.remove(0);
            firstIndex = (firstIndex + 1) % maxPoints;
        }
        position = history.size() - 1;
    }

    private void reset(List<Stroke> state) {
        current = null;
        history.clear();
        history.add(state);
        position = 0;
        firstIndex = 0;
    }

    @Implementation
    protected synchronized void clearAll() {
        current = null;
        if (!strokes().isEmpty()) {
            push(new ArrayList<Stroke>());
        }
    }

    @Implementation
    protected synchronized void loadEmpty() {
        reset(new ArrayList<Stroke>());
    }

    @Implementation
    protected synchronized int undo() {
        if (position > 0) {
            position--;
        }
        return getUndoRedoHistoryCurrentIndex();
    }

    @Implementation
    protected synchronized int redo() {
        if (position < history.size() - 1) {
            position++;
        }
        return getUndoRedoHistoryCurrentIndex();
    }

    @Implementation
    protected synchronized int getLastStrokeIndex() {
        return strokes().size() - 1;
    }

    @Implementation
    protected synchronized int getUndoRedoHistorySize() {
        return history.size();
    }

    @Implementation
    protected synchronized int getUndoRedoHistoryCurrentIndex() {
        return (firstIndex + position) % maxPoints;
    }

    @Implementation
    protected synchronized int getUndoRedoHistoryFirstIndex() {
        return firstIndex;
    }

    /** The visible part of the card; the app resets the zoom by giving the whole card. */
    @Implementation
    protected synchronized void zoom(float left, float top, float right, float bottom) {
        if (right > left && bottom > top) {
            viewport.set(left, top, right, bottom);
            cardW = Math.max(cardW, right - left);
            cardH = Math.max(cardH, bottom - top);
        }
    }

    @Implementation
    protected synchronized void setStyle(String id, Bitmap lookup, Bitmap background, Bitmap overlay, int overlayBlend, Bitmap vignette, int vignetteBlend, float[] strokeMatrix) {
        this.background = background;
        this.strokeMatrix = strokeMatrix;
    }

    @Implementation
    protected synchronized int getPhotoTextureId() {
        if (photoTexture == 0) {
            photoTexture = textures.incrementAndGet();
            synchronized (photoTextures) {
                photoTextures.put(photoTexture, new WeakReference<>(this));
            }
        }
        return photoTexture;
    }

    /** Called by the GLES20 stand-in when RGBA pixels are uploaded to a texture. */
    static void textureUploaded(int texture, int width, int height, Buffer pixels) {
        WeakReference<WritingLibrary> ref;
        synchronized (photoTextures) {
            ref = photoTextures.get(texture);
        }
        WritingLibrary library = ref != null ? ref.get() : null;
        if (library != null && pixels instanceof ByteBuffer) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(((ByteBuffer) pixels).duplicate());
            synchronized (library) {
                library.photo = bitmap;
            }
        }
    }

    /** Photo rect and drawing rect in card units (l, t, r, b each), then the scale. */
    @Implementation
    protected synchronized void setPhotoDrawingData(float pl, float pt, float pr, float pb, float dl, float dt, float dr, float db, float scale) {
        if (pr > pl && pb > pt) {
            photoRect.set(pl, pt, pr, pb);
        } else {
            photoRect.set(0, 0, 1, 1);
        }
    }

    @Implementation
    protected synchronized void setDisplayedPhotoFlag(boolean displayed) {
        photoShown = displayed;
    }

    @Implementation
    protected void updateBackgroundAndPhoto() {
    }

    @Implementation
    protected void refresh() {
    }

    @Implementation
    protected void drawPaths() {
    }

    @Implementation
    protected synchronized int getTextureWidth() {
        return textureW;
    }

    @Implementation
    protected synchronized int getTextureHeight() {
        return textureH;
    }

    @Implementation
    protected synchronized int getBoundsWidth() {
        return textureW;
    }

    @Implementation
    protected synchronized int getBoundsHeight() {
        return textureH;
    }

    private int strokeColor(int rgb) {
        if (strokeMatrix == null || strokeMatrix.length < 9) {
            return rgb;
        }
        float[] c = {Color.red(rgb) / 255f, Color.green(rgb) / 255f, Color.blue(rgb) / 255f};
        int[] out = new int[3];
        for (int i = 0; i < 3; i++) {
            float v = strokeMatrix[i * 3] * c[0] + strokeMatrix[i * 3 + 1] * c[1] + strokeMatrix[i * 3 + 2] * c[2];
            out[i] = Math.round(Math.max(0, Math.min(1, v)) * 255);
        }
        return Color.rgb(out[0], out[1], out[2]);
    }

    /** Draws background, photo and strokes into the bitmap, width by height pixels. */
    @Implementation
    protected synchronized void getBitmap(Bitmap target, float width, float height, int format) {
        Canvas canvas = new Canvas(target);
        RectF whole = new RectF(0, 0, width, height);
        Paint filter = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawColor(Color.WHITE);
        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, null, whole, filter);
        }
        if (photoShown && photo != null) {
            canvas.drawBitmap(photo, null, new RectF(photoRect.left * width, photoRect.top * height,
                    photoRect.right * width, photoRect.bottom * height), filter);
        }
        Bitmap layer = Bitmap.createBitmap(Math.max(1, (int) width), Math.max(1, (int) height), Bitmap.Config.ARGB_8888);
        Canvas ink = new Canvas(layer);
        for (Stroke stroke : strokes()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(WIDTH[stroke.tool] * width);
            if (stroke.tool == ERASER) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                paint.setColor(strokeColor(stroke.color));
                paint.setAlpha(stroke.tool == 1 ? 0x80 : 0xFF);
            }
            Path path = new Path();
            float[] first = stroke.points.get(0);
            path.moveTo(first[0] * width, first[1] * height);
            for (float[] p : stroke.points) {
                path.lineTo(p[0] * width, p[1] * height);
            }
            if (stroke.points.size() == 1) {
                path.lineTo(first[0] * width + 0.1f, first[1] * height);
            }
            ink.drawPath(path, paint);
        }
        canvas.drawBitmap(layer, 0, 0, null);
        layer.recycle();
    }

    @Implementation
    protected synchronized void save(String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (Writer out = new FileWriter(file)) {
            out.write("vw 1\n" + strokes().size() + "\n");
            for (Stroke stroke : strokes()) {
                StringBuilder line = new StringBuilder();
                line.append(stroke.tool).append(' ').append(Integer.toHexString(stroke.color)).append(' ').append(stroke.points.size());
                for (float[] p : stroke.points) {
                    line.append(' ').append(p[0]).append(' ').append(p[1]);
                }
                out.write(line.append('\n').toString());
            }
        } catch (IOException e) {
            throw new RuntimeException("vw: cannot save " + path, e);
        }
    }

    /** A missing or unreadable file loads as an empty drawing. */
    @Implementation
    protected synchronized void load(String path) {
        List<Stroke> state = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            if (!"vw 1".equals(in.readLine())) {
                throw new IOException("not a vw file");
            }
            int count = Integer.parseInt(in.readLine().trim());
            for (int i = 0; i < count; i++) {
                String[] f = in.readLine().trim().split(" ");
                Stroke stroke = new Stroke(Integer.parseInt(f[0]), (int) Long.parseLong(f[1], 16));
                int n = Integer.parseInt(f[2]);
                for (int j = 0; j < n; j++) {
                    stroke.points.add(new float[] {Float.parseFloat(f[3 + 2 * j]), Float.parseFloat(f[4 + 2 * j])});
                }
                state.add(stroke);
            }
        } catch (IOException | RuntimeException e) {
            state.clear();
        }
        reset(state);
    }
}
