/*
 * Wraps a native ad so callers use one type whether plugin mode is on or off. The constructor
 * either builds the plugin's native ad through a public constructor found by reflection or builds
 * the built-in one directly, and loadAd forwards to whichever exists. When plugin construction
 * fails, loadAd does nothing.
 */
package com.galbetec.plugin;

import android.content.Context;

import com.vivo.adloadsdk.LightApp;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.vnative.ProVivoNativeAdListener;
import com.vivo.mobilead.unified.vnative.ProVivoNativeAdPlugin;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.ReflectUtils;
import com.galbetec.PluginManager;

import java.lang.reflect.Constructor;

public class ProNativeAdProxy {
	private Class pluginClass = null;
	private Object pluginInstance=null;
	private ProVivoNativeAdPlugin nativePlugin=null;
	private static final String TAG= "b";
	public ProNativeAdProxy(Context context, AdParams adParams, ProVivoNativeAdListener listener){
		if(PluginManager.isPluginEnabled()) {
			pluginClass = LightApp.getInstance().loadPluginClass(context, "com.vivo.mobilead.unified.vnative.ProVivoNativeAdPlugin");
			try {
				// getConstructor needs an exact public constructor with these parameter types; a
				// null pluginClass throws NullPointerException here, which the Throwable catch
				// logs.
				Constructor con = pluginClass.getConstructor(Context.class, AdParams.class, ProVivoNativeAdListener.class);
				pluginInstance = con.newInstance(context, adParams, listener);
				VADLog.d(TAG,"ProVivoNativeAdPlugin create finish");
			} catch (Throwable e) {
				VADLog.print(e);
			}
		}else{
			nativePlugin = new ProVivoNativeAdPlugin(context, adParams,listener);
		}
	}
	public void loadAd(){
		if(nativePlugin != null){
			nativePlugin.loadAd();
		}else if(pluginClass != null && pluginInstance != null){
			try {
				ReflectUtils.invokeMethod(pluginInstance,"loadAd",null,null);
			} catch (Exception e) {
				VADLog.print(e);
			}
		}
	}
}
