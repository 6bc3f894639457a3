package com.obvevex.model.mini.base;

import com.obvevex.model.mini.bean.MediaBean;
import com.obvevex.model.mini.bean.SourceBean;
import com.obvevex.model.mini.bean.VideoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings and the state shared by the screens: the template server, the analytics names, the
 * template being edited, its slots and the picks.
 */
public class AppConfig {
    /** The template server; a run on this machine points it at 127.0.0.1. */
    public static String baseUrl = "http://127.0.0.1:8350";
    /** Put before the template's short code in the shared text. */
    public static final String shareLinkPrefix = "https://videoapp.example/";

    // analytics events and their parameters
    public static final String eventVideoPrepared = "video_prepared";
    /**
     * These strings are the names the analytics reports are keyed by. Renaming one splits its
     * counts.
     */
    public static final String eventOpenApp = "open_app";
    public static final String shareEvent = "share_video";
    public static final String moreAppsEvent = "more_apps";
    public static final String paramTemplateId = "template_id";
    public static final String paramSource = "source";
    public static final String paramInstalled = "installed";
    public static final String eventParam = "action";
    public static final String sourceUse = "use";
    public static final String sourceShare = "share";
    /**
     * This is the same text as sourceShare but a separate constant. Changing one leaves the other.
     */
    public static final String shareValue = "share";
    public static final String moreAppsValue = "more";

    /** The folder where the template is unpacked for editing and the slot images are saved. */
    public static String storageDir;
    /** The unpacked template download, ending in "/". */
    public static String templateDir;
    /** The template's resource folder inside templateDir (config.v1.json's cpiResources). */
    public static String resourceDir;

    /** The template's video length and size. */
    public static long duration;
    /**
     * These are mutable statics, so every screen sees the last value written. The frame is 720 x
     * 1280 until something sets them.
     */
    public static int videoWidth = 720;
    public static int videoHeight = 1280;

    /** The template's replaceable slots, in order. */
    public static List<VideoBean> videoBeans = new ArrayList<>();
    /** The pick for each slot, by slot index. */
    public static Map<Integer, SourceBean> selectedSources = new HashMap<>();
    /** The device's photos by folder name, and all of them under "all". */
    public static HashMap<String, List<MediaBean>> mediaGroups = new LinkedHashMap<>();
    /** The device's photos by path. */
    public static HashMap<String, MediaBean> mediaByPath = new HashMap<>();
}
