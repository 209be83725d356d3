/*
 * Initializes the ad SDK once per process, preferring a manager loaded from the plugin and falling
 * back to the built-in VivoAdHelper. init3 stores the Application, sets up LightApp with an event
 * reporter and plugin resources, triggers an update check, then either calls the plugin manager's
 * init by reflection or runs the local init. A SafeVInitCallback wrapper turns a plugin failure
 * into a local retry, records success, reports the load result and flushes events buffered before
 * init. The class also lazily owns the PluginUpdateChecker whose check time
 * PluginManager.checkUpdateTime reads.
 */
package com.galbetec.plugin;

import android.app.Application;
import android.text.TextUtils;

import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.activity.PluginApplication;
import com.vivo.adloadsdk.manager.entity.PluginEntity;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdHelper;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.ReflectUtils;
import com.vivo.mobilead.utils.SafeVInitCallback;
import com.galbetec.PluginUpdateChecker;
import com.galbetec.PluginManager;
import com.galbetec.PluginReporter;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 广告SDK初始化封装类
 */
public class AdInitHelper {
	/**
	 * volatile because the LightApp reporter callback and later init3 calls read it.
	 */
	private volatile boolean initialized = false;
	/**
	 * Set at the start of init3 and used to compute the load time in reports.
	 */
	private long initStartTime=0;
	private volatile PluginUpdateChecker updateChecker=null;
	/**
	 * Returns 0 until a checker exists, which PluginManager.checkUpdateTime treats as already due.
	 */
	public long getCheckTime(){
		if(updateChecker != null){
			return updateChecker.getCheckTime();
		}else{
			return 0;
		}
	}
	/**
	 * Builds the checker on first use with double-checked locking on this; it takes the stored
	 * application, so init3 should have run first.
	 */
	public void startUpdateCheck(){
		//lazy init
		if(updateChecker==null) {
			synchronized (this) {
				if (updateChecker == null) {
					updateChecker = new PluginUpdateChecker(application);
				}
			}
		}
		PluginManager.checkRemoteUpdate(updateChecker);
	}

	public static AdInitHelper getInstance() {
		// The holder class creates the instance on first getInstance call, with thread safety from
		// class initialization.
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final AdInitHelper INSTANCE = new AdInitHelper();
	}

	private Application application;

	public void init3(final Application application, final VAdConfig config, String testServer, boolean isAgreePrivacyStrategy, final VInitCallback callback) {
		// Already initialized: success is reported at once, any callback exception is ignored, and
		// no second init runs.
		if(initialized){
			if(callback != null ) {
				try {
					callback.suceess();
				} catch (Throwable e) {
				}
			}
			return;
		}
		// Stored before initLightApp so getApplication and the update checker can use it.
		this.application = application;
		// Start time for the loadTime value in plugin load reports.
		initStartTime = System.currentTimeMillis();
		initLightApp(application);
		// Starts the plugin update check when its check time has come.
		PluginManager.checkUpdateTime();

		final SafeVInitCallback safeCallback = new SafeVInitCallback(callback ){
			@Override
			public void failed(VivoAdError error){
				// Cleared so a later init3 call is not short-circuited as already done.
				initialized=false;
				// Plugin init failed while the plugin was still enabled: init again locally through
				// this callback. Plugin mode is off by then, so a second failure goes to the caller
				// and a success completes init.
				if(PluginManager.isPluginEnabled()) {
					fallbackInit(application, config, this, -1, "init plugin error");
					return;
				}
				super.failed(error);
			}
			@Override
			public void suceess(){
				super.suceess();
				// Set after the caller's callback has run; being true, it makes the load report
				// below go out directly. A successful local fallback also lands here, so it yields
				// both the -1 report from fallbackInit and this success report.
				initialized=true;
				PluginReporter.getInstance().reportPluginLoad(application, "", initStartTime, 1, initialized);
				// Sends the "243" events the reporter buffered while initialized was false.
				PluginReporter.getInstance().flushPendingReports(application);
			}
		};
	
		if(PluginManager.isPluginEnabled()) {
			try {
				// The plugin's manager is found by class name, and its static getInstance supplies
				// the object configured below.
				Class clz = LightApp.getInstance().loadPluginClass(application,"com.vivo.mobilead.manager.GalbeTecManagerPlugin");
				if(clz!=null){
					Method m = clz.getMethod("getInstance");
					Object proxyObject = m.invoke(null);
					if(proxyObject != null) {
						// A test server is passed only when the string is non-empty.
						if(!TextUtils.isEmpty(testServer)) {
							ReflectUtils.invokeMethod(proxyObject, "useTestServer", new Class[]{String.class}, new Object[]{testServer});
						}
						ReflectUtils.invokeMethod(proxyObject, "setAgreePrivacyStrategy", new Class[]{boolean.class}, new Object[]{isAgreePrivacyStrategy});
						// The wrapped callback is passed, so the plugin's outcome flows through
						// failed and suceess above.
						ReflectUtils.invokeMethod(proxyObject, "init", new Class[]{Application.class, VAdConfig.class, VInitCallback.class}, new Object[]{application, config, safeCallback });
					}else{
						VADLog.e("AdInitHelper","Failed to get plugin instance");
						fallbackInit(application, config, safeCallback, -1, "Plugin instance is null");
					}
				}else{
					PluginManager.setPluginEnabled(false);
					fallbackInit(application, config, safeCallback, -1, "loadPluginClass com.vivo.mobilead.manager.GalbeTecManagerPlugin error");
				}
			} catch (Exception e) {
				VADLog.print(e);
				// Any exception, including one from the reflective calls, leads to the local init
				// with the exception message as the reported reason.
				fallbackInit(application, config, safeCallback, -1, e.getMessage());
			}
		}else{
			VivoAdHelper.from().applicationInit(application, config, safeCallback );
		}
	}

	private void fallbackInit(Application application, VAdConfig config, VInitCallback callback, int loadResult, String reason) {
		// Turning plugin mode off here also makes the ad proxies created later use the built-in
		// classes.
		PluginManager.setPluginEnabled(false);
		VivoAdHelper.from().applicationInit(application, config, callback);
		// The load failure is always sent directly, never buffered.
		PluginReporter.getInstance().reportPluginLoad(application, reason, initStartTime, loadResult, true);
	}

	private void initLightApp(final Application application){
		LightApp.getInstance().setOpenSafetyCheck(true);
		LightApp.getInstance().init(application,new com.vivo.adloadsdk.datareporter.DataReporter() {
			@Override
			public void report(String eventName, HashMap<String, String> map) {
				VADLog.d("App", eventName + "  " + map);
				// Only event "243" is forwarded, sent now after init or buffered before it; other
				// events are just logged.
				if(TextUtils.equals(eventName,"243")){
					if (initialized) {
						PluginReporter.getInstance().reportPluginEvent(application, eventName, map);
					} else {
						PluginReporter.getInstance().cachePendingReport(eventName, map);
					}
				}
			}
		});
		// With no ready plugin, or no in-memory Application for its version, resource registration
		// is skipped.
		PluginEntity pluginEntity= LightApp.getInstance().getReadyPlugin();
		if(pluginEntity !=null) {
			PluginApplication pluginApp = LightApp.getInstance().getApplication(pluginEntity.pluginSv);
			if(pluginApp !=null){
				PluginManager.registerPluginResources(application, pluginApp);
			}
		}
	}

	public Application getApplication(){
		return application;
	}
}
