/*
 * Resolves resource IDs and values by name at run time, using the package name and Resources taken
 * from a Context. Every getter first calls init, which overwrites the two static fields, so each
 * call works against the Context it was given and needs no separate setup call. ID lookups go
 * through Resources.getIdentifier, which returns 0 when no resource of that name and type exists.
 * The value getters then pass that ID to Resources, which throws Resources.NotFoundException for
 * 0.
 */
package com.brasadex.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

/**
 * 通过资源名称获取资源的索引值
 */
public class ResUtil {

	/**
	 * Shared by all getters and replaced by every init call, so the last caller's Context wins.
	 */
	private static String pkgName;
	private static Resources resources;

	/**
	 * Public so callers can prime the fields, though each getter already calls it.
	 */
	public static void init(Context context) {
		pkgName = context.getPackageName();
		resources = context.getResources();
	}

	public static int getLayoutID(Context context, String layoutName) {
		init(context);
		return resources.getIdentifier(layoutName, "layout", pkgName);
	}

	public static int getWidgetID(Context context, String widgetName) {
		init(context);
		return resources.getIdentifier(widgetName, "id", pkgName);
	}

	public static int getAnimID(Context context, String animName) {
		init(context);
		return resources.getIdentifier(animName, "anim", pkgName);
	}

	public static int getXmlID(Context context, String xmlName) {
		init(context);
		return resources.getIdentifier(xmlName, "xml", pkgName);
	}
	
	public static XmlResourceParser getXml(Context context, String xmlName){
		init(context);
		// getXmlID calls init again with the same Context, which changes nothing.
		int xmlId = getXmlID(context, xmlName);
		return resources.getXml(xmlId);
	}

	public static int getRawID(Context context, String rawName) {
		init(context);
		return resources.getIdentifier(rawName, "raw", pkgName);
	}

	public static int getDrawableID(Context context, String drawName) {
		init(context);
		return resources.getIdentifier(drawName, "drawable", pkgName);
	}

	public static Drawable getDrawable(Context context, String drawName) {
		init(context);
		int drawId = getDrawableID(context, drawName);
		return resources.getDrawable(drawId);
	}
	

	public static int getAttrID(Context context, String attrName) {
		init(context);
		return resources.getIdentifier(attrName, "attr", pkgName);
	}

	public static int getDimenID(Context context, String dimenName) {
		init(context);
		return resources.getIdentifier(dimenName, "dimen", pkgName);
	}

	public static int getColorID(Context context, String colorName) {
		init(context);
		return resources.getIdentifier(colorName, "color", pkgName);
	}
	
	public static int getColor(Context context, String colorName){
		init(context);
		// Resources.getColor returns the packed ARGB value, not the resource ID that getColorID
		// gives.
		return resources.getColor(getColorID(context, colorName));
	}

	public static int getStyleID(Context context, String styleName) {
		init(context);
		return resources.getIdentifier(styleName, "style", pkgName);
	}

	public static int getStringID(Context context, String strName) {
		init(context);
		return resources.getIdentifier(strName, "string", pkgName);
	}
	
	public static String getString(Context context, String strName){
		init(context);
		int strId = getStringID(context, strName);
		return resources.getString(strId);
	}

	public static int[] getIntArray(Context context, String arrayName) {
		init(context);
		// Looks up the "array" type; getIntArray then expects an integer-array resource under that
		// name.
		int id = resources.getIdentifier(arrayName, "array", pkgName);
		return resources.getIntArray(id);
	}

	public static int getInteger(Context context, String name) {
		init(context);
		int id = resources.getIdentifier(name, "integer", pkgName);
		return resources.getInteger(id);
	}
}
