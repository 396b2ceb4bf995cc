/*
 * Builds and installs the Universal Image Loader setup for the app and supplies display-option
 * presets for different kinds of images. Callers first get the shared helper through getInstance,
 * which records the context and fixes the disk cache path once. initImageLoader then builds a
 * configuration that uses that directory as its disk cache and initialises the global ImageLoader
 * with it. The create*Options methods are independent factories that build a new
 * DisplayImageOptions on each call.
 */
package com.evleno.cloudsurvey.hybird.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class ImageLoaderHelper {
	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static ImageLoaderHelper instance;
	/**
	 * Replaced on every getInstance call, so it holds the most recent caller's context;
	 * initCachePath and initImageLoader both read it.
	 */
	private static Context appContext;
	/**
	 * Resolved once from AppConfig and kept for the life of the process; getCacheDir cannot build
	 * a File until this is set.
	 */
	private static String cachePath;
	
	private ImageLoaderHelper(){
	}
	
	/**
	 * Updates appContext even when the instance already exists, and resolves the cache path on the
	 * first call, so call this before getCacheDir or initImageLoader.
	 */
	public static ImageLoaderHelper getInstance(Context context){
		if(instance == null){
			instance = new ImageLoaderHelper();
		}
		appContext = context;
		initCachePath();
		return instance;
	}
	
	/**
	 * Only fills an unset or empty path, so later calls with another context keep the first
	 * directory.
	 */
	public static void initCachePath(){
		if(cachePath == null||cachePath.equals("")){
			cachePath = AppConfig.getUniversalCacheDir(appContext);
		}
	}
	
	//获取图标显示参数
	public DisplayImageOptions createDisplayOptions(final int cacheLength) {
		// The argument is handed to RoundedBitmapDisplayer as the corner radius in pixels. RGB_565
		// uses 2 bytes per pixel, so a 480x800 bitmap takes 768,000 bytes instead of 1,536,000
		// with ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.account_icon)
				.cacheInMemory(true)
				.considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(cacheLength))
				.build();
		return options;
	}
	
	//创建图片加载配置
	public ImageLoaderConfiguration createLoaderConfig(Context context) {
		// Creates the directory on the way if storage is mounted.
		File cacheDir = getCacheDir();
		// Three loader threads take tasks in FIFO order; the memory cache holds 2 * 1024 * 1024 =
		// 2,097,152 bytes, decoded images are capped at 480x800, and files on disk are named by
		// the URI hash code.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(3)
				.threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator())
				.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();
		return config;
	}
	
	//获取缓存目录
	public File getCacheDir(){
		// When external storage is not mounted, no directory is created and the returned File may
		// not exist yet.
		File cacheDir = new File(cachePath);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (cacheDir != null && !cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}
		return cacheDir;
	}
	
	//初始化图片加载工具
	public ImageLoaderConfiguration initImageLoader(){
		ImageLoaderConfiguration config = null;
		// getCacheDir builds its File with new, so this check passes and the explicit disk-cache
		// configuration is the one used.
		if(getCacheDir() != null){
			config = createLoaderConfig(appContext);
		} else{
			config = createLoaderConfigNoDisk(appContext);
		}
		// Initialises the process-wide ImageLoader singleton, which image display calls elsewhere
		// depend on.
		ImageLoader.getInstance().init(config);
		return config;
	}
	
	//创建图片加载配置
	public ImageLoaderConfiguration createLoaderConfigNoDisk(Context context) {
		// Same settings as createLoaderConfig but sets no diskCache of its own, so the library
		// supplies its default disk cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(3)
				.threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator())
				.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();
		return config;
	}
	
	//获取相册显示图片参数
	public DisplayImageOptions createAlbumOptions() {
		// Album thumbnails are cached in memory only, never on disk, and the same placeholder
		// shows while loading, for an empty URI and on failure; EXIF orientation is applied.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.albums_no_picture)
				.showImageForEmptyUri(R.drawable.albums_no_picture)
				.showImageOnFail(R.drawable.albums_no_picture)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false).build();
		return options;
	}
	
	//获取默认图片显示参数
	public DisplayImageOptions createDefaultOptions() {
		// Nothing is cached in memory or on disk, so every display loads the image again; only a
		// failed load shows a placeholder.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_launcher).cacheInMemory(false)
				.cacheOnDisk(false).considerExifParams(false)
				.resetViewBeforeLoading(false)
				.build();
		return options;
	}
	
	//创建图片显示参数
	public DisplayImageOptions createNoCacheOptions() {
		// Caches in both memory and disk; resetViewBeforeLoading(true) clears the target view
		// before the new image arrives.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.resetViewBeforeLoading(true).build();
		return options;
	}
	
	//创建大图显示参数
	public DisplayImageOptions createDatuOptions() {
		// Large-image preset: one placeholder for loading, empty URI and failure, caching in
		// memory and on disk, and the view cleared before each load.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.datu).showImageOnFail(R.drawable.datu)
				.showImageForEmptyUri(R.drawable.datu).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
		return options;
	}

}
