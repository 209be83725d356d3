/*
 * Wraps a banner ad so callers use one type whether plugin mode is on or off. The constructor
 * decides once: with plugin mode on it loads the plugin's banner class and builds it by
 * reflection, otherwise it builds the built-in banner directly. loadAd and destroy forward to
 * whichever object exists, and do nothing if plugin construction failed.
 */
package com.galbetec.plugin;

import android.app.Activity;

import com.vivo.adloadsdk.LightApp;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdPlugin;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.ReflectUtils;
import com.galbetec.PluginManager;

public class BannerAdProxy {
	private Class pluginClass = null;
	private Object pluginInstance=null;
	/**
	 * Set only in built-in mode; every method checks it before the reflective instance.
	 */
	private UnifiedVivoBannerAdPlugin bannerPlugin=null;

	private static final String TAG= "d";
	public BannerAdProxy(Activity context, AdParams adParams, UnifiedVivoBannerAdListener listener){
		if(PluginManager.isPluginEnabled()) {
			pluginClass = LightApp.getInstance().loadPluginClass(context,"com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdPlugin");
			try {
				// Any Throwable while building the instance, including from a class that failed to
				// load, is logged and leaves pluginInstance null.
				pluginInstance = ReflectUtils.newInstance(pluginClass, new Class[]{Activity.class,AdParams.class,UnifiedVivoBannerAdListener.class},new Object[]{context, adParams, listener});
				VADLog.d(TAG,"UnifiedVivoBannerAdPlugin create finish");
			} catch (Throwable e) {
				VADLog.print(e);
			}
		}else{
			bannerPlugin = new UnifiedVivoBannerAdPlugin(context, adParams, listener);
		}
	}
	public void destroy(){
		if(bannerPlugin != null){
			bannerPlugin.destroy();
			return;
		}else if(pluginClass != null && pluginInstance != null){
			try {
				// Calls the plugin's no-argument destroy by name; failures are only logged.
				ReflectUtils.invokeMethod(pluginInstance,"destroy",null,null);
			} catch (Exception e) {
				VADLog.print(e);
			}
		}
	}
	public  void loadAd(){
		if(bannerPlugin != null){
			bannerPlugin.loadAd();
		}else if(pluginClass != null && pluginInstance != null){
			try {
				// Reflective no-argument loadAd; it runs only when both the class and the instance
				// were obtained.
				ReflectUtils.invokeMethod(pluginInstance,"loadAd",null,null);
			} catch (Exception e) {
				VADLog.print(e);
			}
		}
	}
}
