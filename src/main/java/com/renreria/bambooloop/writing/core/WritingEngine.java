/*
 * Drives a native vector drawing engine by wrapping each GL operation in a RenderTask and blocking
 * the caller until the GL thread finishes it. runTask hands a task either to the view's on-screen
 * queue or to its off-screen renderer, then waits on lock until the task clears waiting and calls
 * notifyAll. Because busy stays set for the whole wait, only one task is in flight, and a
 * concurrent caller gets false at once. initialize sets layout, the style manager, the native
 * setup and the default tool and colour that later calls read, and attachView must supply the view
 * before runTask is used.
 */
package com.renreria.bambooloop.writing.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.data.Style;
import com.renreria.bambooloop.data.StylePackManager;

import java.nio.ByteBuffer;

public final class WritingEngine implements Disposable {
	private OpenGLView view;
	private StylePackManager stylePacks;

	private boolean viewAttached = false;

	private ToolType tool;
	private PenColor color;

	private int width;
	private int height;

	String drawingPath;

	/**
	 * Filled on the GL thread by renderBitmap's task and read back by the caller after the wait.
	 */
	Bitmap result;

	/**
	 * Monitor shared by callers and the GL thread; waiting is true while a queued task has not
	 * finished, and busy is true while any runTask call is in progress.
	 */
	Object lock = new Object();
	boolean waiting = false;
	boolean busy = false;

	public final void applyBrush() {
		// A null colour falls back to 0,0,0, but tool has no fallback and must be set before this
		// runs.
		float r = color != null ? color.getRed() : 0;
		float g = color != null ? color.getGreen() : 0;
		float b = color != null ? color.getBlue() : 0;
		getNativeEngine().setBrush(r, g, b, tool.getValue());
	}

	public final void setColor(PenColor col) {
		color = col;
	}

	public final void setTool(ToolType t) {
		tool = t;
	}

	public final ToolType getTool() {
		return tool;
	}

	// Intentionally empty.
	public static void setUpStatics() {
	}

	// Hands the task to the GL thread and blocks until the task signals completion.
	private boolean runTask(final RenderTask renderTask) {
		synchronized(lock) {
			if(waiting || busy) {
				return false;
			}
			busy = true;
			// Off-screen path: spins in 1 ms sleeps until the view has created its off-screen
			// renderer, then queues the task there.
			if(!view.isOnscreenRendererActive()) {
				final String msg = "ZEGL | OFFSCREEN renderTask[" + renderTask.getTag() + "]";
				while(view.getOffscreenRenderer() == null) {
					try {
						Thread.sleep(1);
					} catch(final InterruptedException e) {
						e.printStackTrace();
					}
				}
				// waiting is set before queueing because every task body starts with if(waiting)
				// and does nothing when it sees false.
				waiting = true;
					view.getOffscreenRenderer().queueTask(renderTask);
				// lock.wait releases the monitor while parked, so the GL thread can enter
				// synchronized(lock) to clear waiting; the loop also absorbs spurious wakeups.
				while(waiting) {
					try {
						lock.wait();
					} catch(final InterruptedException e) {
						Log.e("VecEngine", msg + " monitor wait interrupted!!!");
					}
				}
			}
			else {
				// On-screen path: queues the task on the view and asks it to render, so the task
				// runs on the view's render thread.
				waiting = true;
					view.queueEvent(renderTask);
					view.renderRequest();
				while(waiting) {
					try {
						lock.wait();
					} catch(final InterruptedException e) {
					}
				}
			}
			// Reached only after the task has cleared waiting, which frees the engine for the next
			// caller.
			busy = false;
		}
		return true;
	}

	public final boolean loadPhoto(final Bitmap bitmap) {
		return loadPhotoInRects(bitmap, null, null);
	}

	/**
	 * Null rects fall back to layout's rects, so initialize must have created layout first.
	 */
	public final boolean loadPhotoInRects(final Bitmap bitmap, RectF photoRect, RectF drawingRect) {
		if(photoRect == null) photoRect = layout.getPhotoRect();
		if(drawingRect == null) drawingRect = layout.getDrawingRect();
		final RectF finalPhotoRect = photoRect;
		final RectF finalDrawingRect = drawingRect;
		runTask(new RenderTask() {
			@Override
			public void run() {
				// A null bitmap hides the photo; otherwise its pixels are uploaded to the photo
				// texture, and the rects and layout scale are passed to the native side.
				if(waiting) {
					if(bitmap == null) {
						nativeEngine.setDisplayedPhotoFlag(false);
						nativeEngine.updateBackgroundAndPhoto();
					}
					else {
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, nativeEngine.getPhotoTextureId());
						OpenGLUtils.checkGlError("GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, openGLTextureId);");
						// Four bytes per pixel, and * binds tighter than <<, so a 100x50 bitmap
						// needs 100*50<<2 = 20000 bytes.
						ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() << 2);
						bitmap.copyPixelsToBuffer(buffer);
						// copyPixelsToBuffer advances the buffer position, so it is rewound before
						// GL reads from it.
						buffer.position(0);
						GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
						OpenGLUtils.checkGlError("GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);");
						nativeEngine.setPhotoDrawingData(
								finalPhotoRect.left, finalPhotoRect.top, finalPhotoRect.right, finalPhotoRect.bottom,
								finalDrawingRect.left, finalDrawingRect.top, finalDrawingRect.right, finalDrawingRect.bottom,
								layout.getScale());
						nativeEngine.setDisplayedPhotoFlag(true);
						nativeEngine.updateBackgroundAndPhoto();
					}
					if(waiting) {
						// Clearing waiting under lock and notifying wakes the caller parked in
						// runTask; without this step that caller would wait forever.
						synchronized(lock) {
							waiting = false;
							lock.notifyAll();
						}
					}
				}
			}
			@Override
			public Object getTag() {return "taskLoadPhoto";}
			@Override
			public Object getResult() {return null;}
		});
		return true;
	}

	/**
	 * Runs on whichever thread calls it: the GL thread through setStyleNow's task, or the caller's
	 * own thread when runNow is true.
	 */
	final void applyStyle(final String name) {
		final Style style = stylePacks.getStyle(name);
		final Resources resources = view.getResources();
		nativeEngine.setStyle(style.getId(), stylePacks.loadBitmap(resources, style.getLookupImage(), 0),
			stylePacks.loadBitmap(resources, style.getBackgroundImage(), 3),
			stylePacks.loadBitmap(resources, style.getOverlayImage(), 2),
			style.getOverlayBlendmode(),
			stylePacks.loadBitmap(resources, style.getVignetteImage(), 1),
			style.getVignetteBlendmode(),
			style.getStrokeColorTranformMatrix());
	}

	public final boolean setStyle(final String name) {
		return setStyleNow(name, false);
	}

	public final Bitmap.Config getBitmapConfig() {
		return nativeEngine.getBitmapConfig();
	}

	private String currentStyle;

	public final boolean setStyleNow(final String name, boolean runNow) {
		// Returns early only when name is the same reference as currentStyle; an equal but
		// distinct String reapplies the style.
		if(currentStyle == name) {
			return true;
		}
		// currentStyle is recorded before the task runs and reset to null when runTask refuses the
		// task, so a later call with the same name tries again.
		currentStyle = name;
		RenderTask task = new RenderTask() {
			@Override
			public void run() {
				if(waiting) {
					applyStyle(name);
					if(waiting) {
						synchronized(lock) {
							waiting = false;
							lock.notifyAll();
						}
					}
				}
			}
			@Override
			public Object getTag() {return "taskSetStyle";}
			@Override
			public Object getResult() {return null;}
		};
		// runNow skips runTask and its busy check, calling applyStyle directly on the current
		// thread.
		if(runNow) {
			applyStyle(name);
		}
		else if(!runTask(task)) {
			currentStyle = null;
		}
		return true;
	}

	public final boolean loadDrawing(final String path) {
		// The path is kept in a field that the task reads; null loads an empty drawing, and in
		// both cases the paths are redrawn afterwards.
		this.drawingPath = path;
		runTask(new RenderTask() {
			@Override
			public void run() {
				if(waiting) {
					if(drawingPath != null) {
						nativeEngine.load(drawingPath);
					}
					else {
						nativeEngine.loadEmpty();
					}
					getNativeEngine().drawPaths();
					if(waiting) {
						synchronized(lock) {
							waiting = false;
							lock.notifyAll();
						}
					}
				}
			}
			@Override
			public Object getTag() {return "taskLoadDrawing";}
			@Override
			public Object getResult() {return null;}
		});
		return true;
	}

	public final boolean loadDrawingWithPhoto(final String drawingPath, final Bitmap photo, final RectF photoRect, final RectF drawingRect) {
		// Two blocking tasks run in order: drawing first, then photo. The photo uses the given
		// rects, or the layout's defaults when they are null.
		loadDrawing(drawingPath);
		loadPhotoInRects(photo, photoRect, drawingRect);
		return true;
	}

	public final void clearDrawing() {
		// All nulls: loads an empty drawing, then hides the photo using the layout's rects.
		loadDrawingWithPhoto(null, null, null, null);
	}

	public final boolean saveDrawing(final String path) {
		// Runs on the calling thread, not through runTask.
		nativeEngine.save(path);
		return true;
	}

	public final Bitmap getBitmap(int width, int height) {
		return renderBitmap(width, height, null, null);
	}

	public final Bitmap getBitmapWithConfig(int width, int height, final Bitmap.Config bitmapConfig) {
		return renderBitmap(width, height, null, bitmapConfig);
	}

	private Bitmap renderBitmap(final int finalWidth, final int finalHeight, final Bitmap finalBitmap, final Bitmap.Config finalConfig) {
		// result is cleared first; when runTask refuses the task null is returned, otherwise
		// whatever toBitmap produced.
		result = null;
		boolean run = runTask(new RenderTask() {
			@Override
			public void run() {
				if(waiting) {
					result = nativeEngine.toBitmap(finalWidth, finalHeight, finalBitmap, finalConfig);
					if(waiting) {
						synchronized(lock) {
							waiting = false;
							lock.notifyAll();
						}
					}
				}
			}
			@Override
			public Object getTag() {return "getBitmap";}
			@Override
			public Object getResult() {return null;}
		});
		return run ? result : null;
	}

	public final void initialize(final LoopHost loopHost, int width, int height) {
		layout = new PhotoDrawingData(this);
		stylePacks = loopHost.getStylePackManager();
		// Crop size comes from integer resources, and both values are passed to setup together
		// with the view size.
		float wid = loopHost.asContext().getResources().getInteger(R.integer.cropped_image_width);
		float hei = loopHost.asContext().getResources().getInteger(R.integer.cropped_image_height);
		getNativeEngine().setup(0, 0, width, height, wid, hei, 60);
		tool = loopHost.getDataModel().getDefaultTool();
		color = loopHost.getDataModel().getDefaultColor();
		// Pushes the default tool and colour to the native brush at once.
		applyBrush();
	}

	public final Bitmap getBitmapInto(Bitmap bitmapIn) {
		// Uses the size from setSize, which stays 0 until setSize is called.
		return renderBitmap(width, height, bitmapIn, null);
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final int getLastStrokeIndex() {return nativeEngine.getLastStrokeIndex();}
	public final int getUndoRedoHistorySize() {return nativeEngine.getUndoRedoHistorySize();}
	/**
	 * Counts steps from first to cur in a ring of max slots: first 8, cur 3, max 10 gives 3 + (10
	 * - 8) = 5, while first 2, cur 5 gives 3.
	 */
	public final int getUndoRedoCount() {
		int cur = nativeEngine.getUndoRedoHistoryCurrentIndex();
		int first = nativeEngine.getUndoRedoHistoryFirstIndex();
		int max = nativeEngine.getMaxPoints();
		return first <= cur ? cur - first : cur + (max - first);
	}

	public final int redo() {
		final RenderTask task = new RenderTask() {
			// Starts at -1, so getResult returns -1 when runTask refused the task and it never
			// ran.
			private int index = -1;

			@Override
			public void run() {
				if(waiting) {
					index = nativeEngine.redo();
					if(waiting) {
						synchronized (lock) {
							waiting = false;
							lock.notifyAll();
						}
					}
				}
			}

			@Override
			public Object getTag() {
				return "taskUndo";
			}

			@Override
			public Object getResult() {
				return index;
			}
		};
		// Blocks until the GL thread has run redo, then unboxes the index the task stored.
		runTask(task);
		return (Integer) task.getResult();
	}

	public final void cancelStroke() {
		// Drops queued input points before aborting the native stroke, both on the calling thread.
		view.clearPointsQueue();
		nativeEngine.abortStroke();
	}

	public final int undo() {
		final RenderTask task = new RenderTask() {
			private int index = -1;

			@Override
			public void run() {
				if(waiting) {
					index = nativeEngine.undo();
					if(waiting) {
						synchronized (lock) {
							waiting = false;
							lock.notifyAll();
						}
					}
				}
			}
			@Override
			public Object getTag() {
				return "taskUndo";
			}
			@Override
			public Object getResult() {
				return index;
			}
		};
		// Blocks until the GL thread has run undo; the result is -1 if the task was refused.
		runTask(task);
		return (Integer) task.getResult();
	}

	public final void zoom(final Rect rect) {
		runTask(new RenderTask() {
			@Override
			public void run() {
				if(waiting) {
					nativeEngine.zoom(rect.left, rect.top, rect.right, rect.bottom);
					if(waiting) {
						synchronized (lock) {
							waiting = false;
							lock.notifyAll();
						}
					}
				}
			}
			@Override
			public Object getTag() {
				return "zoom";
			}
			@Override
			public Object getResult() {
				return null;
			}
		});
	}

	public final void clearStrokes() {
		runTask(new RenderTask() {
			@Override
			public void run() {
				if(waiting) {
					nativeEngine.clearAll();
					if(waiting) {
						synchronized(lock) {
							waiting = false;
							lock.notifyAll();
						}
					}
				}
			}
			@Override
			public Object getTag() {
				return "taskUndo";
			}
			@Override
			public Object getResult() {
				return null;
			}
		});
	}

	// Intentionally empty.
	public static void release() {
	}

	public final void attachView(OpenGLView view) {
		// Stores the view used by runTask and cancelStroke; dispose clears the view but leaves
		// viewAttached true.
		this.view = view;
		viewAttached = true;
	}

	public final boolean isViewAttached() {
		return viewAttached;
	}

	VectorWritingNative nativeEngine;

	/**
	 * Created lazily on first use; initialize reaches it through this getter, while most other
	 * methods read the nativeEngine field directly and so rely on it already existing.
	 */
	public final VectorWritingNative getNativeEngine() {
		if(nativeEngine == null) {
			nativeEngine = new VectorWritingNative();
		}
		return nativeEngine;
	}

	PhotoDrawingData layout;

	public final PhotoDrawingData getLayout() {
		return layout;
	}

	@Override
	public final void dispose() {
		view = null;
	}

	private static float[] identityMatrix = new float[] {
		1,0,0,
		0,1,0,
		0,0,1
    };
}
