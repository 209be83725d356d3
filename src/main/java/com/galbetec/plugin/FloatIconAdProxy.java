/*
 * Wraps a floating icon ad so callers use one type whether plugin mode is on or off. The
 * constructor chooses once between a plugin instance built by reflection and the built-in icon ad.
 * loadAd, both showAd forms and destroy forward to whichever object exists. If plugin construction
 * failed, every method does nothing.
 */
package com.galbetec.plugin;

import android.app.Activity;

import com.vivo.adloadsdk.LightApp;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdPlugin;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.ReflectUtils;
import com.galbetec.PluginManager;

public class FloatIconAdProxy {
	private Object pluginInstance=null;
	/**
	 * Set only in built-in mode and checked first by every method.
	 */
	private UnifiedVivoFloatIconAdPlugin iconPlugin=null;

	private static final String TAG= "e";
	public FloatIconAdProxy(Activity activity, AdParams adParams, UnifiedVivoFloatIconAdListener listener){
		if(PluginManager.isPluginEnabled()) {
			Class clz = LightApp.getInstance().loadPluginClass(activity,"com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdPlugin");
			try {
				// Any Throwable during construction is logged and leaves pluginInstance null, so
				// later calls become no-ops.
				pluginInstance = ReflectUtils.newInstance(clz,new Class[]{Activity.class,AdParams.class,UnifiedVivoFloatIconAdListener.class},new Object[]{activity, adParams, listener});
				VADLog.d(TAG,"UnifiedVivoFloatIconAdPlugin create finish");
			} catch (Throwable e) {
				VADLog.print(e);
			}
		}else{
			iconPlugin = new UnifiedVivoFloatIconAdPlugin(activity, adParams, listener);
		}
	}

	public void showAd(Activity activity){
		if(iconPlugin != null){
			iconPlugin.showAd(activity);
		}else if(pluginInstance != null){
			try {
				// The parameter types must match the plugin's showAd(Activity) signature for the
				// reflective lookup to find it.
				ReflectUtils.invokeMethod(pluginInstance,"showAd",new Class[]{Activity.class},new Object[]{activity});
			} catch (Exception e) {
				VADLog.print(e);
			}
		}
	}

	public void loadAd(){
		if(iconPlugin != null) {
			iconPlugin.loadAd();
		}else if(pluginInstance != null){
			try {
				ReflectUtils.invokeMethod(pluginInstance,"loadAd",null,null);
			} catch (Exception e) {
				VADLog.print(e);
			}
		}
	}

	/**
	 * Shows the icon at the given x and y, passed through unchanged to the matching three-argument
	 * showAd.
	 */
	public void showAdAtPosition(Activity activity, int x, int y) {
		if(iconPlugin != null) {
			iconPlugin.showAd(activity,x,y);
		}else if(pluginInstance != null){
			try {
				// The int.class types select the plugin's primitive-parameter overload; the boxed
				// x and y are unboxed by reflection.
				ReflectUtils.invokeMethod(pluginInstance,"showAd",new Class[]{Activity.class,int.class,int.class},new Object[]{activity,x,y});
			} catch (Exception e) {
				VADLog.print(e);
			}
		}
	}

	public void destroy(){
		if(iconPlugin != null){
			iconPlugin.destroy();
			return;
		}else if(pluginInstance != null ){
			try {
				// Failures of the reflective destroy are logged, not thrown.
				ReflectUtils.invokeMethod(pluginInstance,"destroy",null,null);
			} catch (Exception e) {
				VADLog.print(e);
			}
		}
	}
}
