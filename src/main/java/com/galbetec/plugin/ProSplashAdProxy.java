/*
 * Wraps a splash ad so callers use one type whether plugin mode is on or off. There is no
 * constructor logic: createPlugin must be called first, building either a reflective plugin
 * instance or the built-in splash ad. Until then, and after a failed plugin construction, loadAd
 * and destroy do nothing.
 */
package com.galbetec.plugin;

import android.content.Context;

import com.vivo.adloadsdk.LightApp;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.splash.pro.ProVivoSplashAdListener;
import com.vivo.mobilead.unified.splash.pro.ProVivoSplashAdPlugin;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.ReflectUtils;
import com.galbetec.PluginManager;

public class ProSplashAdProxy {
	private static final String TAG= "c";
	private Object pluginInstance=null;
	/**
	 * Set only by createPlugin in built-in mode; it takes precedence over pluginInstance in both
	 * methods.
	 */
	private ProVivoSplashAdPlugin splashPlugin=null;
	public void destroy(){
		if(splashPlugin != null){
			splashPlugin.destroy();
		}else if(pluginInstance != null){
			try {
				ReflectUtils.invokeMethod(pluginInstance, "destroy", null, null);
			} catch (Exception e) {
				VADLog.print(e);
			}
		}
	}

	public void loadAd(){
		if(splashPlugin != null){
			splashPlugin.loadAd();
		}else if(pluginInstance != null){
			try {
				ReflectUtils.invokeMethod(pluginInstance,"loadAd",null,null);
			} catch (Exception e) {
				VADLog.print(e);
			}
		}
	}

	/**
	 * Arguments are passed in the order Context, listener, params, which the reflective
	 * constructor lookup below must match.
	 */
	public void createPlugin(Context activity, ProVivoSplashAdListener listener, AdParams adParams) {
		if(PluginManager.isPluginEnabled()) {
			Class clz = LightApp.getInstance().loadPluginClass(activity, "com.vivo.mobilead.unified.splash.pro.ProVivoSplashAdPlugin");
			try {
				// Any Throwable during creation is logged and leaves pluginInstance unchanged, so
				// a failed first call leaves it null.
				pluginInstance = ReflectUtils.newInstance(clz, new Class[]{Context.class, ProVivoSplashAdListener.class, AdParams.class}, new Object[]{activity, listener, adParams});
				VADLog.d(TAG,"ProVivoSplashAdPlugin create finish");
			} catch (Throwable e) {
				VADLog.print(e);
			}
		}else{
			splashPlugin = new ProVivoSplashAdPlugin(activity, listener, adParams);
		}
	}
}
