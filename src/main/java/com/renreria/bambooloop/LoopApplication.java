/*
 * Application object that serves as a lookup point for shared app-wide services through
 * getSystemService, keyed by fixed name strings. Each service except the performance manager is
 * created on its first request, cached in a field and returned on every later request, so all
 * callers share one instance for the life of the process. Unknown names fall through to the
 * platform lookup. onCreate prepares the performance manager, the configuration and the activity
 * lifecycle listener.
 */
package com.renreria.bambooloop;

import android.app.Application;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renreria.bambooloop.binding.BindingManager;
import com.renreria.bambooloop.binding2.CameraPreviewBindingsProvider;
import com.renreria.bambooloop.binding2.ConversationStackBindingsProvider;
import com.renreria.bambooloop.binding2.GenericLayoutBindingsProvider;
import com.renreria.bambooloop.binding2.HorizontalListViewBinder;
import com.renreria.bambooloop.binding2.ImageViewBindingsProvider;
import com.renreria.bambooloop.binding2.MaskingLayoutBinder;
import com.renreria.bambooloop.binding2.PrettyImageViewBinder;
import com.renreria.bambooloop.binding2.ProgressBarBinder;
import com.renreria.bambooloop.binding2.StyleScrollerBinder;
import com.renreria.bambooloop.binding2.SwapTextsViewBinder;
import com.renreria.bambooloop.binding2.TextInputBinder;
import com.renreria.bambooloop.binding2.TextViewBinder;
import com.renreria.bambooloop.binding2.ViewAttributeBinder;
import com.renreria.bambooloop.binding2.WritingViewBindingsProvider;
import com.renreria.bambooloop.config.Configuration2;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.data.gson.adapter.LoopTypeAdapterFactory;
import com.renreria.bambooloop.dispatch.AppLifecycleListener;
import com.renreria.bambooloop.dispatch.LoopDispatcher;
import com.renreria.bambooloop.imageloading.BitmapCache;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.imageloading.OrmDataStore;
import com.renreria.bambooloop.popup.BitmapRefCounter;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.rest.RestClient;
import com.renreria.bambooloop.sound.SoundPlayer;
import com.renreria.bambooloop.util.FacebookHelper;
import com.renreria.bambooloop.views.ConversationStack;
import com.renreria.bambooloop.views.GenericLayout;
import com.renreria.bambooloop.views.HorizontalListView;
import com.renreria.bambooloop.views.MaskingLayout;
import com.renreria.bambooloop.views.PrettyImageView;
import com.renreria.bambooloop.views.SwapTextsView;
import com.renreria.bambooloop.views.TextInputView;
import com.renreria.bambooloop.views.creationmode.CameraPreview;
import com.renreria.bambooloop.views.creationmode.StyleScroller;
import com.renreria.bambooloop.writing.core.OpenGLView;

public class LoopApplication extends Application {

	private static final String TAG = LoopApplication.class.getSimpleName();

	private AnimationFactory animationFactory;

	private BindingManager bindingManager;

	private SoundPlayer soundPlayer;

	private BitmapCache bitmapCache;

	private BitmapRefCounter bitmapRefCounter;

	private FileUriResolver pathResolver;

	private RestClient restClient;

	private OrmDataStore dataStore;

	private LoopDispatcher dispatcher;

	private UserPreferences userPreferences;

	private PerformanceManager performanceManager;

	private FacebookHelper facebookHelper;

	// created lazily by MainThreadPoster
	Handler mainHandler;

	@Override
	public void onCreate()
	{
		// Created before super.onCreate, and unlike the other services it is never built lazily,
		// so a lookup before onCreate would return null.
		performanceManager = new PerformanceManager();

		super.onCreate();

		// Initialized with the application context during process start, before any activity is
		// created.
		Configuration2.initialize(getApplicationContext());

		registerActivityLifecycleCallbacks(new AppLifecycleListener());
	}

	/**
	 * Lookup is a chain of exact string comparisons; a name matches only if spelled exactly as
	 * below, and fields are checked and assigned without any locking.
	 */
	@Override
	public Object getSystemService(String name)
	{
		Object result;
		if ("loop_app_resources".equals(name))
		{
			if (animationFactory == null)
			{
				animationFactory = new AnimationFactory(this);
			}
			result = animationFactory;
		}
		else
			if ("loop_app_binding_man".equals(name))
			{
				// The binding manager is filled on first request with binders keyed by view class,
				// covering the platform View, TextView, ImageView and ProgressBar as well as the
				// app's custom views.
				if (bindingManager == null)
				{
					this.bindingManager = new BindingManager();

					this.bindingManager.registerBinding(View.class, new ViewAttributeBinder());

					this.bindingManager.registerBinding(TextView.class, new TextViewBinder());

					this.bindingManager.registerBinding(ImageView.class, new ImageViewBindingsProvider());

					this.bindingManager.registerBinding(HorizontalListView.class, new HorizontalListViewBinder());

					this.bindingManager.registerBinding(ConversationStack.class, new ConversationStackBindingsProvider());

					this.bindingManager.registerBinding(CameraPreview.class, new CameraPreviewBindingsProvider());

					this.bindingManager.registerBinding(OpenGLView.class, new WritingViewBindingsProvider());

					this.bindingManager.registerBinding(TextInputView.class, new TextInputBinder());

					this.bindingManager.registerBinding(PrettyImageView.class, new PrettyImageViewBinder());

					this.bindingManager.registerBinding(ProgressBar.class, new ProgressBarBinder());

					this.bindingManager.registerBinding(StyleScroller.class, new StyleScrollerBinder());

					this.bindingManager.registerBinding(GenericLayout.class, new GenericLayoutBindingsProvider());
					
					this.bindingManager.registerBinding(SwapTextsView.class, new SwapTextsViewBinder());
					
					this.bindingManager.registerBinding(MaskingLayout.class, new MaskingLayoutBinder());
				}
				result = bindingManager;
			}
			else
				if ("loop_app_sound_man".equals(name))
				{
					if (soundPlayer == null)
					{
						soundPlayer = new SoundPlayer(getApplicationContext());
					}
					result = soundPlayer;
				}
				else
					if ("loop_image_loader".equals(name))
					{
						if (bitmapCache == null)
						{
							bitmapCache = new BitmapCache(this);
						}
						result = bitmapCache;
					}
					else
						if ("loop_bitmap_man".equals(name))
						{
							if (bitmapRefCounter == null)
							{
								// The ref counter receives a poster bound to this application, so
								// work it submits runs on the main looper through the shared
								// handler.
								bitmapRefCounter = new BitmapRefCounter(new MainThreadPoster(this));
							}
							result = bitmapRefCounter;
						}
						else
							if ("loop_rest_executor".equals(name))
							{
								if (restClient == null)
								{
									restClient = new RestClient(this);
									// The adapter factory is added once, when the client is first
									// created, so every later caller gets a client that already
									// has it.
									restClient.addFactory(new LoopTypeAdapterFactory());
								}
								result = restClient;
							}
							else
								if ("com.renreria.bambooloop.datapersistamceman".equals(name))
								{
									if (dataStore == null)
									{
										dataStore = new OrmDataStore(getApplicationContext());
									}
									result = dataStore;
								}
								else
									if ("com.renreria.bambooloop.dispatch.LoopDispatcher!".equals(name))
									{
										if (dispatcher == null)
										{
											dispatcher = new LoopDispatcher();
										}
										result = dispatcher;
									}
									else
										if ("loop_path_resolver".equals(name))
										{
											if (pathResolver == null)
											{
												pathResolver = new FileUriResolver(this);
											}
											result = pathResolver;
										}
										else
											if ("loop_user_preferences".equals(name))
											{
												if (userPreferences == null)
												{
													userPreferences = new UserPreferences(this);
												}
												result = userPreferences;
											}
											else
												if ("com.renreria.bambooloop.PerformanceManager".equals(name))
												{
													// Returned directly because it was already built in
													// onCreate.
													result = performanceManager;
												}
												else
													if ("facebookHelper".equals(name))
													{
														if (facebookHelper == null)
														{
															facebookHelper = new FacebookHelper(getApplicationContext());
														}
														result = facebookHelper;
													}
													else
													{
														// Names not handled here go to the standard
														// Application lookup, so platform services keep
														// working through this override.
														result = super.getSystemService(name);
													}

		return result;
	}
}
